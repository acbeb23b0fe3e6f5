package com.rentafen.android.broker;

import static com.rentafen.android.broker.JobsTest.enterPrice;
import static com.rentafen.android.broker.JobsTest.openPriceDialog;
import static com.rentafen.android.broker.JobsTest.openedGallery;
import static com.rentafen.android.broker.JobsTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.rentafen.android.broker.data.PropertyDetailData;
import com.rentafen.android.broker.data.PropertyHolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AppTestBase {

	@Test
	public void salePriceChecks() {
		PropertyDetail detail = openDetail(launch(), 0);
		assertEquals("请输入价格", refused(detail, ""));
		assertEquals("请填写真实的“买卖双方税费自理价”，违者严肃处理。", refused(detail, "4"));
		assertEquals("请填写真实的“买卖双方税费自理价”，违者严肃处理。", refused(detail, "50001"));
	}

	@Test
	public void rentPriceChecks() {
		PropertyListTab tabs = launch();
		tabs.getTabWidget().getChildAt(1).performClick();
		PropertyDetail detail = openDetail(tabs, 0);
		AlertDialog dialog = openPriceDialog(detail);
		assertEquals("元/月", text(dialog.getWindow().getDecorView(), R.id.unit));
		assertEquals("请填入正确的租金。", refused(detail, "199"));
		assertEquals("请填入正确的租金。", refused(detail, "200001"));
	}

	private static String refused(PropertyDetail detail, String price) {
		return enterPrice(openPriceDialog(detail), price)[1];
	}

	@Test
	public void priceChangeFailuresShowTheServersMessageOrAGenericOne() throws Exception {
		PropertyDetailData gone = new PropertyDetailData();
		gone.setId("1001");
		gone.setTradeType("1");
		gone.setPrice("1000000");
		PropertyHolder.setDetail("9999", gone);
		PropertyDetail detail = start(PropertyDetail.class, "9999", "1");
		waitUntil("the detail", () -> detail.findViewById(R.id.mainui).getVisibility() == View.VISIBLE);
		assertEquals("修改成功。", enterPrice(openPriceDialog(detail), "110")[1]);
		gone.setId("9999");
		assertEquals("房源不存在", enterPrice(openPriceDialog(detail), "120")[1]);

		server.stop();
		assertEquals("未知错误，修改失败。", enterPrice(openPriceDialog(detail), "130")[1]);
		server = ApiServer.start();
		assertEquals("1100000", text(detail.getWindow().getDecorView(), R.id.price));
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("refresh", shadowOf(detail.getApplication()).getNextStartedActivity()
				.getBundleExtra("propertyBaseInfo").getString("refresh"));
	}

	@Test
	public void uploadRefusedAtTenPhotos() {
		PropertyListTab tabs = launch();
		tabs.getTabWidget().getChildAt(1).performClick();
		PropertyDetail detail = openDetail(tabs, 2);
		detail.findViewById(R.id.upload_photo).performClick();
		assertEquals("你不能再上传更多的室内图照片。", latestMessage());
		assertNull(shadowOf(detail.getApplication()).getNextStartedActivity());
	}

	@Test
	public void uploadNeedsAPhotoAndTheNetwork() {
		UploadPhoto upload = start(UploadPhoto.class, "1003", "1");
		upload.findViewById(R.id.upload).performClick();
		assertEquals("请先选择照片！", latestMessage());

		noNetwork();
		upload.findViewById(R.id.upload).performClick();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		upload.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		follow(upload, PropertyDetail.class);
	}

	@Test
	public void aFailedDetailIsNotKeptAndNoNetworkSaysSo() {
		PropertyDetail missing = start(PropertyDetail.class, "9999", "1");
		waitUntil("the answer", () -> missing.findViewById(R.id.mainui).getVisibility() == View.VISIBLE);
		assertNull(PropertyHolder.getDetail("9999"));
		noNetwork();
		start(PropertyDetail.class, "1001", "1");
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraNeedsStorageAndAFailedUploadSaysSo() throws Exception {
		UploadPhoto upload = start(UploadPhoto.class, "1003", "1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		upload.findViewById(R.id.capture_photo).performClick();
		assertEquals(upload.getString(R.string.sdcard_not_exist), latestMessage());
		assertNull(shadowOf(upload.getApplication()).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		upload.findViewById(R.id.capture_photo).performClick();
		Intent capture = shadowOf(upload.getApplication()).getNextStartedActivity();
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "rentafenUpload/photo.jpg"), photo);
		Files.copy(Paths.get("stubs/img/red.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, upload.findViewById(R.id.upload).getVisibility());

		server.stop();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		upload.findViewById(R.id.upload).performClick();
		assertEquals("上传失败", nextMessage(before));
		server = ApiServer.start();
	}

	@Test
	public void photosWrapAtBothEndsAndAFailedRequestSaysSo() {
		Gallery gallery = openedGallery(start(ShowPhoto.class, "1001", "1"), 3);
		ShowPhoto photos = (ShowPhoto) gallery.getContext();
		swipe(photos, 100, 300);
		assertEquals(2, gallery.getSelectedItemPosition());
		swipe(photos, 300, 100);
		assertEquals(0, gallery.getSelectedItemPosition());

		ShowPhoto none = start(ShowPhoto.class, "9999", "1");
		waitUntil("the answer", () -> none.findViewById(R.id.mainui).getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aListThatFailsToLoadSaysSo() throws Exception {
		server.stop();
		ListView list = (ListView) launch().getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.property_list_view);
		waitUntil("the answer", () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(list.getAdapter());
		server = ApiServer.start();
	}

	@Test
	public void aShortListHasNoMoreFooter() {
		PropertyListTab tabs = launch();
		tabs.getTabWidget().getChildAt(1).performClick();
		waitUntil("the rent list", () -> tabs.getTabHost().getCurrentTab() == 1
				&& loadedList(tabs).getAdapter().getCount() == 5);
		assertEquals(0, loadedList(tabs).getFooterViewsCount());
	}

	private static void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Opens a screen with the bundle that the screens hand on. */
	private static <T extends Activity> T start(Class<T> screen, String id, String tradeType) {
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("tradeType", tradeType);
		b.putString("imgUrl", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("propertyBaseInfo", b);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
