package com.rentafen.android.broker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rentafen.android.broker.data.PropertyHolder;
import com.rentafen.android.broker.data.PropertyDetailData;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.ApiServer;

/**
 * Runs the app from its launcher against the stand-in API server, fresh for each test, and
 * follows the screens it opens as the device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		PropertyHolder.propertyDetailData = new HashMap<String, PropertyDetailData>();
		PropertyHolder.imageCache.clear();
		PropertyHolder.saleList = null;
		PropertyHolder.rentList = null;
		PropertyHolder.list_showNumber = 0;
		PropertyHolder.list_tradeType = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(HostShadows.MediaScanner.class, "media");
		server = ApiServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most 10 seconds. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the launcher. */
	protected static PropertyListTab launch() {
		return Robolectric.buildActivity(PropertyListTab.class).setup().get();
	}

	/** The current tab's list, once it has loaded. */
	protected static ListView loadedList(PropertyListTab tabs) {
		waitUntil("the list", () -> {
			Activity child = tabs.getLocalActivityManager().getCurrentActivity();
			ListView list = child == null ? null : (ListView) child.findViewById(R.id.property_list_view);
			return list != null && list.getAdapter() != null;
		});
		return (ListView) tabs.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.property_list_view);
	}

	/** Starts the activity that the app asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		if (!intent.getComponent().getClassName().equals(expected.getName())) {
			fail("started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Waits for the dialog after the given one, past any progress dialog, and gives its message. */
	protected static String nextMessage(AlertDialog before) {
		waitUntil("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return latestMessage();
	}

	protected static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of a list row, as shown. */
	protected static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return text(row, R.id.title) + " " + text(row, R.id.price) + " " + text(row, R.id.type) + " "
				+ text(row, R.id.views);
	}

	/** Taps a row of the current tab once its thumbnail is in, and opens the detail it starts. */
	protected static PropertyDetail openDetail(PropertyListTab tabs, int position) {
		ListView list = loadedList(tabs);
		String image = (String) ((java.util.Map<?, ?>) list.getAdapter().getItem(position)).get("image");
		waitUntil("the thumbnail", () -> PropertyHolder.imageCache.containsKey(image));
		list.performItemClick(list.getChildAt(position), position, position);
		PropertyDetail detail = follow(tabs, PropertyDetail.class);
		waitUntil("the detail", () -> detail.findViewById(R.id.mainui).getVisibility() == View.VISIBLE);
		return detail;
	}

	protected static String tabTitle(PropertyListTab tabs, int index) {
		return ((TextView) ((ViewGroup) tabs.getTabWidget().getChildAt(index)).getChildAt(0)).getText()
				.toString();
	}
}
