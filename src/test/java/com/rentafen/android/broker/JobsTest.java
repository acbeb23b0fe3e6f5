/*
 * Drives the app end to end from its launcher against the local API server on port 18089, one test
 * per job. AppTestBase supplies the waits on the main looper, the following of started activities
 * and the reading of dialogs. Several tests change server data, either through changePriceOnServer
 * or the change-price dialog, before they check what the screens show. Before each test
 * AppTestBase starts a new server and clears PropertyHolder. The helpers at the end handle swipes,
 * the price dialog, a slow hand-written HTTP answer and the photo gallery.
 */
package com.rentafen.android.broker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentafen.android.broker.data.PropertyHolder;
import com.rentafen.android.broker.util.HttpUtils;
import com.rentafen.android.broker.util.LoadImage;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

/** One test a job of shared/JOBS.md, each run from the launcher. */
public class JobsTest extends AppTestBase {

	@Test
	public void startAndList() {
		PropertyListTab tabs = launch();
		assertEquals("出售管理", tabTitle(tabs, 0));
		assertEquals("出租管理", tabTitle(tabs, 1));
		// The tab widget gets its width only after layout, so the test waits for that before it
		// checks that each tab has a nonzero width.
		waitUntil("the tabs laid out", () -> tabs.getTabWidget().getWidth() > 0);
		assertTrue(tabs.getTabWidget().getChildAt(0).getWidth() > 0 && tabs.getTabWidget().getChildAt(1).getWidth() > 0);
		ListView sale = loadedList(tabs);
		// row joins title, price, room type and yesterday's views with spaces.
		assertEquals("阳光花园 2500000 2室1厅1卫 12", row(sale, 0));
		String image = "http://localhost:18089/img/red.png";
		waitUntil("the thumbnail", () -> PropertyHolder.imageCache.containsKey(image));
		// red.png is 160 pixels wide; the default drawable is 80 wide, so this proves the
		// downloaded image was cached.
		assertEquals(160, PropertyHolder.imageCache.get(image).getWidth());

		tabs.getTabWidget().getChildAt(1).performClick();
		// loadedList gives the current tab's list, which differs from sale once the rent tab's
		// activity has built its own list.
		waitUntil("the rent list", () -> loadedList(tabs) != sale);
		assertEquals("静安新城 4500 1室1厅1卫 8", row(loadedList(tabs), 0));
	}

	@Test
	public void moreShowsFiveRowsAtATime() {
		ListView list = loadedList(launch());
		// The footer is left out of the count. Five data rows show first, and clicking the footer
		// at position 5 shows five more: 5, then 10. The data has 12 rows, so the second click
		// shows all 12 and removes the footer.
		assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
		View footer = list.getAdapter().getView(5, null, list);
		footer.performClick();
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		footer.performClick();
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void listMenuRefreshesQuitsAndOpensAbout() {
		PropertyListTab tabs = launch();
		ListView list = loadedList(tabs);
		Activity child = tabs.getLocalActivityManager().getCurrentActivity();
		// The price is changed on the server first, so the row can show 2700000 only if the
		// refresh fetched the list again.
		changePriceOnServer("1001", "2700000");
		shadowOf(child).clickMenuItem(R.id.refresh);
		waitUntil("the refreshed list", () -> row(list, 0).contains("2700000"));

		shadowOf(child).clickMenuItem(R.id.about);
		// Child 1 of About's content view must show the aboutus1 string.
		ViewGroup about = (ViewGroup) shadowOf(follow(tabs, About.class)).getContentView();
		assertEquals(tabs.getString(R.string.aboutus1), ((TextView) about.getChildAt(1)).getText().toString());

		// A stored user id is set so the test can see quit clear it to an empty string and finish
		// the tab host.
		child.getSharedPreferences("shared_login_tag", 0).edit().putString("shared_userid", "7").commit();
		shadowOf(child).clickMenuItem(R.id.quit);
		assertEquals("", child.getSharedPreferences("shared_login_tag", 0).getString("shared_userid", null));
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void detailShowsTheProperty() {
		PropertyListTab tabs = launch();
		PropertyDetail detail = openDetail(tabs, 1);
		View v = detail.getWindow().getDecorView();
		assertEquals("绿地小区 1800000 27692 1室1厅1卫 65平米 3/6 暂无信息 简装修 东南 绿地小区一室一厅 小区安静，交通方便。",
				text(v, R.id.name) + " " + text(v, R.id.price) + " " + text(v, R.id.perprice) + " " + text(v, R.id.type)
						+ " " + text(v, R.id.area) + " " + text(v, R.id.floor_text) + " " + text(v, R.id.year_text)
						+ " " + text(v, R.id.fitment_text) + " " + text(v, R.id.orientation_text) + " "
						+ text(v, R.id.title) + " " + text(v, R.id.description));
		assertEquals("昨日浏览：3 次 本月浏览：40 次 上月浏览：51 次 查看共1张图", text(v, R.id.views_content_lastday) + " "
				+ text(v, R.id.views_content_week) + " " + text(v, R.id.views_content_month) + " "
				+ text(v, R.id.imagecount));
		// assertSame shows the detail reuses the bitmap the list cached instead of downloading the
		// image again.
		assertSame(PropertyHolder.imageCache.get("http://localhost:18089/img/green.png"),
				((BitmapDrawable) ((ImageView) v.findViewById(R.id.photo)).getDrawable()).getBitmap());
		// A sale detail's top bar uses detail_sale_background.
		assertEquals(detail.getResources().getColor(R.color.detail_sale_background),
				((ColorDrawable) v.findViewById(R.id.top_layout).getBackground()).getColor());

		changePriceOnServer("1002", "1900000");
		shadowOf((Activity) detail).clickMenuItem(R.id.refresh);
		// The new price appears only if the refresh item loaded the detail from the server again.
		waitUntil("the reloaded detail", () -> text(v, R.id.price).equals("1900000"));
	}

	@Test
	public void changePricePostsTheSalePriceInYuan() {
		PropertyDetail detail = openDetail(launch(), 0);
		AlertDialog dialog = openPriceDialog(detail);
		// For a sale the dialog shows 万元 and offers 250, which is 2500000 / 10000. Entering 260
		// must store 2600000 元, both on the detail and on the server.
		assertEquals("万元", text(dialog.getWindow().getDecorView(), R.id.unit));
		assertArrayEquals(new String[] { "250", "修改成功。" }, enterPrice(dialog, "260"));
		assertEquals("2600000", text(detail.getWindow().getDecorView(), R.id.price));
		// The view API is asked by api_property_view, then the id, then "?json".
		assertTrue(new HttpUtils(detail.getString(R.string.api_property_view) + "1001?json").runGet()
				.contains("\"price\":\"2600000\""));
	}

	@Test
	public void backReturnsToTheTabAndRefetchesAfterAPriceChange() {
		PropertyListTab tabs = launch();
		tabs.getTabWidget().getChildAt(1).performClick();
		PropertyDetail detail = openDetail(tabs, 1);
		// A rent detail uses the rent colour, and its dialog offers the rent price 9800 unchanged.
		assertEquals(detail.getResources().getColor(R.color.detail_rent_background),
				((ColorDrawable) detail.findViewById(R.id.top_layout).getBackground()).getColor());
		assertEquals("9800", enterPrice(openPriceDialog(detail), "9900")[0]);
		// Back starts PropertyListTab again. It must reopen tab 1, fetch the rows again so row 1
		// shows 9900, and then scroll to the tapped row 1.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		PropertyListTab back = follow(detail, PropertyListTab.class);
		assertEquals(1, back.getTabHost().getCurrentTab());
		ListView list = loadedList(back);
		assertEquals("海上名庭 9900 3室2厅2卫 4", row(list, 1));
		waitUntil("the row that was tapped", () -> list.getFirstVisiblePosition() == 1);
	}

	@Test
	public void photosSwipeAndTapKeepsThePhoto() {
		PropertyDetail detail = openDetail(launch(), 0);
		detail.findViewById(R.id.photo).performClick();
		ShowPhoto photos = follow(detail, ShowPhoto.class);
		Gallery gallery = openedGallery(photos, 3);
		// A 200-pixel move from x 300 to x 100 leaves photo 1 selected. The 10-pixel move that
		// follows also leaves it at 1, as a tap does.
		swipe(photos, 300, 100);
		assertEquals(1, gallery.getSelectedItemPosition());
		swipe(photos, 150, 160);
		assertEquals(1, gallery.getSelectedItemPosition());
		// Back from ShowPhoto must start PropertyDetail again.
		photos.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		follow(photos, PropertyDetail.class);
	}

	@Test
	public void uploadAPhotoFromTheGallery() throws Exception {
		PropertyDetail detail = openDetail(launch(), 2);
		detail.findViewById(R.id.upload_photo).performClick();
		UploadPhoto upload = follow(detail, UploadPhoto.class);
		upload.findViewById(R.id.sdcard_photo).performClick();
		// sdcard_photo starts an ACTION_GET_CONTENT pick, and the test answers that pick itself.
		Intent pick = shadowOf(upload.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picked = File.createTempFile("picked", ".png");
		Files.copy(Paths.get("stubs/img/yellow.png"), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Uri uri = Uri.parse("content://gallery/images/1");
		// The cursor maps the DATA column to index 3, which gives the file's path; any other
		// column maps to index 1, which gives the file's name.
		shadowOf(upload.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndexOrThrow(String column) {
				return column.equals(MediaStore.Images.Media.DATA) ? 3 : 1;
			}

			public String getString(int column) {
				return column == 3 ? picked.getPath() : picked.getName();
			}

			public void close() {
			}
		});
		// Delivering the picked URI must show the upload button and a 160-wide preview of
		// yellow.png.
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(View.VISIBLE, upload.findViewById(R.id.upload).getVisibility());
		assertEquals(160, ((BitmapDrawable) ((ImageView) upload.findViewById(R.id.preview_photo)).getDrawable())
				.getBitmap().getWidth());

		upload.findViewById(R.id.upload).performClick();
		// The upload finishes asynchronously; the next started activity marks its end. The
		// thumbnail must then exist under rentafenUpload, and ShowPhoto must open with one photo.
		waitUntil("the upload", () -> shadowOf(upload.getApplication()).peekNextStartedActivity() != null);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "rentafenUpload/thumbnail_photo.jpg").exists());
		openedGallery(follow(upload, ShowPhoto.class), 1);
	}

	@Test
	public void loadImageShowsTheLatestImageOrTheDefault() throws Exception {
		LoadImage view = new LoadImage(RuntimeEnvironment.getApplication(), null);
		Bitmap[] loaded = new Bitmap[1];
		// The slow socket accepts the request but answers nothing until answerLate runs, so the
		// first load stays pending.
		try (ServerSocket slow = new ServerSocket(0)) {
			view.setUrl("http://localhost:" + slow.getLocalPort() + "/red.png", R.drawable.nopic);
			// The second setUrl replaces the pending one: blue.png shows at 160 pixels and is the
			// same bitmap the callback received.
			view.setUrl("http://localhost:18089/img/blue.png", R.drawable.nopic, (bitmap, url) -> loaded[0] = bitmap);
			assertEquals(160, shownBitmap(view).getWidth());
			assertSame(loaded[0], shownBitmap(view));
			answerLate(slow, "stubs/img/red.png");
			// The late red answer must not replace blue, so the view keeps the image of the latest
			// URL.
			assertSame(loaded[0], shownBitmap(view));
		}
		// A missing image with a default shows the 80-wide default. Without a default the view
		// becomes GONE, and a later good image makes it VISIBLE again.
		view.setUrl("http://localhost:18089/img/none.png", R.drawable.nopic);
		assertEquals(80, shownBitmap(view).getWidth());
		view.setUrl("http://localhost:18089/img/none.png");
		waitUntil("the view hidden", () -> view.getVisibility() == View.GONE);
		view.setUrl("http://localhost:18089/img/blue.png");
		assertEquals(160, shownBitmap(view).getWidth());
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	/** Answers the request waiting on the socket with the image, then gives the app time to use it. */
	private static void answerLate(ServerSocket server, String image) throws Exception {
		// accept waits at most 10 seconds for the app's request.
		server.setSoTimeout(10000);
		try (Socket late = server.accept()) {
			byte[] body = Files.readAllBytes(Paths.get(image));
			// A minimal HTTP/1.0 response: a status line, a Content-Length header, and then the
			// image bytes.
			late.getOutputStream().write(("HTTP/1.0 200 OK\r\nConnection: close\r\nContent-Length: " + body.length
					+ "\r\n\r\n").getBytes("UTF-8"));
			late.getOutputStream().write(body);
			late.shutdownOutput();
			// Reads and discards whatever the client sends until it closes its side.
			late.getInputStream().transferTo(OutputStream.nullOutputStream());
		}
		// Gives the app 300 ms to handle the late image before the caller asserts.
		Thread.sleep(300);
	}

	private static Bitmap shownBitmap(LoadImage view) {
		// A loaded LoadImage holds exactly one ImageView child.
		waitUntil("the image", () -> view.getChildCount() == 1 && view.getChildAt(0) instanceof ImageView);
		return ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap();
	}

	static Gallery openedGallery(ShowPhoto photos, int count) {
		waitUntil("the photos", () -> photos.findViewById(R.id.mainui).getVisibility() == View.VISIBLE);
		Gallery gallery = (Gallery) photos.findViewById(R.id.gallery);
		assertEquals(count, gallery.getCount());
		return gallery;
	}

	static void swipe(ShowPhoto photos, int fromX, int toX) {
		View switcher = photos.findViewById(R.id.switcher);
		// A down event and an up event at the same height but different x; idling the looper then
		// runs any work they posted.
		switcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		switcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 100, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static AlertDialog openPriceDialog(PropertyDetail detail) {
		// Tapping trade_type_icon opens the price dialog, which is then the latest alert dialog.
		detail.findViewById(R.id.trade_type_icon).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Enters a price and confirms it; gives the price the dialog offered and the answer. */
	static String[] enterPrice(AlertDialog dialog, String price) {
		EditText input = (EditText) dialog.findViewById(R.id.input_price);
		// The offered price is read before setText overwrites it.
		String offered = input.getText().toString();
		input.setText(price);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// nextMessage waits past any progress dialog for the server's answer.
		return new String[] { offered, nextMessage(dialog) };
	}

	static void changePriceOnServer(String id, String price) {
		HttpUtils http = new HttpUtils(RuntimeEnvironment.getApplication().getString(R.string.api_change_prop));
		http.addParam("proid", id);
		http.addParam("price", price);
		// The change API's answer contains "ok" when the change succeeds.
		assertTrue(http.runPost().contains("ok"));
	}
}
