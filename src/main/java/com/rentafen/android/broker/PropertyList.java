/*
 * Shows one broker's properties for a single trade type ("1" for sale, anything else for rent) as
 * a list that grows in steps of five rows. onCreate reads the trade type and scroll position from
 * the "propertyBaseInfo" bundle and either calls refresh() or starts a PropListTask directly. The
 * task takes the list from PropertyHolder's static cache or downloads it as JSON, stores it in the
 * shared data field, and binds a PropertyListAdapter. Tapping a row records showNumber and
 * tradeType in PropertyHolder, opens PropertyDetail and finishes this screen; the options menu
 * refreshes, logs out or opens About.
 */
package com.rentafen.android.broker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rentafen.android.broker.adapter.PropertyListAdapter;
import com.rentafen.android.broker.data.PropertyHolder;
import com.rentafen.android.broker.data.PropertyItemData;
import com.rentafen.android.broker.data.PropertyListData;
import com.rentafen.android.broker.util.HttpUtils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyList extends Activity implements
		AdapterView.OnItemClickListener {

	/**
	 * Chooses the PropertyHolder cache slot and is sent to the server as the tradeType query
	 * value.
	 */
	private String tradeType = null;

	/**
	 * Written by the background task and read by onItemClick, so a list row position is used
	 * directly as an index into it.
	 */
	private PropertyListData data = null;

	/**
	 * Number of rows shown: 5 at first, 5 more per footer click, and restored from
	 * PropertyHolder.list_showNumber when the screen is rebuilt.
	 */
	private int showNumber = 5;

	private LinearLayout footView;

	private PropertyListAdapter propertyListAdapter = null;

	private ListView property_list;
	
	/**
	 * Row to scroll to once the list is bound.
	 */
	private int listPosition = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.property_list);

		Intent intent = getIntent();
		Bundle bundleInfo = intent.getBundleExtra("propertyBaseInfo");
		tradeType = bundleInfo.getString("tradeType");
		listPosition = bundleInfo.getInt("listPosition",0);
		
		// A positive list_showNumber was saved by onItemClick, so the earlier row count is kept;
		// refresh() empties both caches, so the list is downloaded again rather than reused.
		if (PropertyHolder.list_showNumber > 0) {
			showNumber = PropertyHolder.list_showNumber;
			refresh();
		} else {
			PropListTask propListTask = new PropListTask();

			propListTask.execute(tradeType);
		}

	}

	/**
	 * Clearing both static lists makes the next task fetch from the network for either trade type.
	 */
	private void clearDataCache() {

		PropertyHolder.saleList = null;
		PropertyHolder.rentList = null;
		this.data = null;
	}

	private class PropListTask extends
			AsyncTask<String, Void, PropertyListData> {

		private String prop_Type = null;

		@Override
		protected PropertyListData doInBackground(String... strings) {
			// Only the first argument is used.
			prop_Type = strings[0];

			if (prop_Type.equals("1")) {
				data = PropertyHolder.saleList;
			} else {
				data = PropertyHolder.rentList;
			}

			// A cached list is returned as is, with no request.
			if (data != null) {

				return data;
			} else {
				// The new list goes into PropertyHolder only after a reply whose status is "ok".
				data = new PropertyListData();
			}

			try {

				HttpUtils http = new HttpUtils(get_api_url(prop_Type));

				String result = http.runGet();

				JSONObject json = new JSONObject(result);

				// Any other status returns the empty list, not null, so onPostExecute binds zero
				// rows instead of showing the toast, and nothing is cached.
				if (json.getString("status").equals("ok")) {

					JSONArray properties = json.getJSONArray("property");

					// Each field is read with getString, so a missing key throws and the catch
					// below turns the whole load into null.
					for (int i = 0; i < properties.length(); i++) {

						JSONObject property = properties.getJSONObject(i);

						PropertyItemData propertyItemData = new PropertyItemData();
						propertyItemData.setTradeType(property.getString("type"));
						propertyItemData.setArea(property.getString("area"));
						propertyItemData.setPrice(property.getString("price"));
						propertyItemData.setId(property.getString("id"));
						propertyItemData.setTitle(property
								.getString("commName"));
						propertyItemData
								.setRoomNum(property.getString("roomNum"));
						propertyItemData
								.setHallNum(property.getString("hallNum"));
						propertyItemData.setToiletNum(property
								.getString("toiletNum"));
						propertyItemData
								.setImgUrl(property.getString("defImage"));
						propertyItemData
								.setFitment(property.getString("fitment"));
						propertyItemData.setYesterdayClick(property
								.getString("yesterdayClick"));

						data.addProperty(propertyItemData);

					}

					if (prop_Type.equals("1")) {
						PropertyHolder.saleList = data;
					} else {
						PropertyHolder.rentList = data;
					}

				}

				
			} catch (Exception e) {
				// Network, JSON or parse errors all end here; onPostExecute turns null into a "no
				// data" toast.
				return null;
			}

			return data;
		}

		/**
		 * Get Property List API Url
		 * 
		 * @param tradeType
		 * @return url
		 */
		private String get_api_url(String tradeType) {
			// Builds a GET URL: the stored broker id is appended to the base path, and the query
			// carries limit, trade type, password, device IDs and app version.
			String mobile = android.os.Build.MODEL;
			String system = android.os.Build.VERSION.RELEASE;
			PackageManager pm = PropertyList.this.getPackageManager();
			PackageInfo info = null;
			try {
				info = pm.getPackageInfo(PropertyList.this.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			int versionCode = info.versionCode;
			String versionName = info.versionName;

			TelephonyManager mTelephonyMgr = (TelephonyManager) PropertyList.this
					.getSystemService(Context.TELEPHONY_SERVICE);
			String myIMSI = mTelephonyMgr.getSubscriberId();
			String myIMEI = mTelephonyMgr.getDeviceId();

			SharedPreferences sharedPreferences = PropertyList.this
					.getSharedPreferences("shared_login_tag", 0);
			String userid = sharedPreferences.getString("shared_userid", "0");
			String password = sharedPreferences.getString("shared_password", "0");

			// The stored id defaults to "0"; a non-numeric value throws here, and the caller's try
			// turns that into a null result.
			int broker_id = Integer.parseInt(userid);

			Resources res = PropertyList.this.getResources();

			String api_property_list_url_tmp = res
					.getString(R.string.api_property_list);
			String api_property_list_limit = res
					.getString(R.string.api_property_list_limit);

			// password, system, mobile and versionName are URL-encoded; tradeType, IMSI and IMEI
			// are appended unencoded.
			String api_property_list_url = api_property_list_url_tmp + broker_id
					+ "?limit=" + api_property_list_limit + "&tradeType="
					+ tradeType + "&password=" + URLEncoder.encode(password) + "&json" + "&imsi="
					+ myIMSI + "&imei=" + myIMEI + "&system="
					+ URLEncoder.encode(system) + "&mobile="
					+ URLEncoder.encode(mobile) + "&versionName="
					+ URLEncoder.encode(versionName) + "&versionCode="
					+ versionCode
					+ "&apikey=YOUR_API_KEY&sign=YOUR_API_SIGN";

			return api_property_list_url;
		}

		@Override
		protected void onPostExecute(PropertyListData listData) {

			LinearLayout mLoadingLayout;
			LinearLayout mUi;
			mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
			mUi = (LinearLayout) findViewById(R.id.mainui);

			// The loading indicator is hidden whatever the result, reversing what refresh()
			// showed.
			mLoadingLayout.setVisibility(View.GONE);
			mUi.setVisibility(View.VISIBLE);

			if (listData != null) {

				property_list = (ListView) findViewById(R.id.property_list_view);

				propertyListAdapter = new PropertyListAdapter(
						PropertyList.this,
						listData.getPropertyListForListView(),
						R.layout.property_item,
						new String[] { "title", "price", "image", "roomtype",
								"id", "yesterdayClick" }, new int[] {
								R.id.title, R.id.price, R.id.photo, R.id.type,
								R.id.id, R.id.views });

				propertyListAdapter.setTradeType(prop_Type);

				// With 12 items and showNumber 5, five rows and a "more" footer are shown; with 3
				// items, all 3 and no footer.
				if (propertyListAdapter.getTotalCount() > showNumber) {

					propertyListAdapter.setCount(showNumber);

					addMoreFooter();
				} else {

					propertyListAdapter.setCount(propertyListAdapter
							.getTotalCount());
				}
				property_list.setAdapter(propertyListAdapter);
				property_list.setOnItemClickListener(PropertyList.this);
				// Scrolls back to the row passed in through the bundle.
				property_list.setSelection(listPosition);	
			} else {
				Toast.makeText(PropertyList.this, "暂无数据", Toast.LENGTH_LONG).show();
			}

		}

		private void addMoreFooter() {

			// The check stops a second footer being added when the task runs again after a
			// refresh.
			if (property_list.getFooterViewsCount() <= 0) {

				footView = (LinearLayout) LayoutInflater.from(
						PropertyList.this).inflate(R.layout.property_footer,
						null);

				property_list.addFooterView(footView);

				footView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// From 5 shown of 12: showNumber 10, footer kept; from 10: showNumber 15 >
						// 12, so all 12 rows are shown and the footer removed. If the total equals
						// the new showNumber, the footer stays and the next click removes it.
						showNumber = propertyListAdapter.getCount() + 5;

						if (propertyListAdapter.getTotalCount() >= showNumber) {

							propertyListAdapter.setCount(showNumber);

							propertyListAdapter.notifyDataSetChanged();

						} else {

							propertyListAdapter
									.setCount(propertyListAdapter
											.getTotalCount());
							propertyListAdapter.notifyDataSetChanged();
							property_list.removeFooterView(footView);

						}

					}

				});
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		
		// Read back by this class's onCreate and by PropertyListTab when the list is reopened.
		PropertyHolder.list_showNumber = showNumber;
		PropertyHolder.list_tradeType = tradeType;
		
		
		Intent itemintent = new Intent(PropertyList.this, PropertyDetail.class);
		Bundle b = new Bundle();
		
		// Footer rows come after the data rows, so a tapped data row's position matches its index
		// in data.
		b.putString("title", data.getProperty(position).getTitle());
		b.putString("id", data.getProperty(position).getId());
		b.putString("imgUrl", data.getProperty(position).getImgUrl());
		b.putString("tradeType", data.getProperty(position).getTradeType());
		// The tapped position goes to PropertyDetail together with the item's title, id, image and
		// trade type.
		b.putInt("listPosition", position);

		itemintent.putExtra("propertyBaseInfo", b);

		startActivity(itemintent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.listmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			refresh();
			break;
		case R.id.quit:
			logout();
			break;
		case R.id.about:
			about();
			break;
		default:
			// Items this menu does not define go to the superclass.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Clears both caches, shows the full-screen loading view, and starts a new task; onPostExecute
	 * switches the views back.
	 */
	public void refresh() {

		this.clearDataCache();

		LinearLayout mLoadingLayout;
		LinearLayout mUi;
		mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
		mUi = (LinearLayout) findViewById(R.id.mainui);

		mLoadingLayout.setVisibility(View.VISIBLE);
		mUi.setVisibility(View.GONE);

		PropListTask propListTask = new PropListTask();

		propListTask.execute(tradeType);

	}

	/**
	 * Blanks the stored username, password and user id, drops the cached lists, and closes the
	 * screen.
	 */
	public void logout() {
		SharedPreferences settings = getSharedPreferences("shared_login_tag", 0);
		settings.edit().putString("shared_username", "").putString(
				"shared_password", "").putString("shared_userid", "").commit();

		clearDataCache();

		finish();
	}

	public void about() {
		Intent intent = new Intent(PropertyList.this, About.class);
		startActivity(intent);
	}
}
