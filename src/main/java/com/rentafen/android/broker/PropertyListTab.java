/*
 * Hosts two PropertyList tabs, sale ("1") and rent ("2"), each started with a bundle holding its
 * trade type and a list position. When the incoming bundle has a "refresh" entry, the tab recorded
 * in PropertyHolder.list_tradeType is reopened. Otherwise PropertyHolder's list state is reset and
 * the tab comes from the "tradeType" extra. The tab indicators are then styled, and their title
 * colours follow the current tab.
 */
package com.rentafen.android.broker;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.rentafen.android.broker.data.PropertyHolder;

/**
 * Tabs, like "Sale" or "rent"
 */
public class PropertyListTab extends TabActivity {

	private TabHost tabHost;

	private Bundle bundleInfo = null;

	/**
	 * Only whether this is non-null matters, not its value.
	 */
	private String refresh = null;
	
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);		
		setContentView(R.layout.property_tab);

		tabHost = getTabHost();

		Intent intent = getIntent();

		bundleInfo = intent.getBundleExtra("propertyBaseInfo");
		
		if(bundleInfo != null){
			refresh = bundleInfo.getString("refresh");
		}else{
			bundleInfo = new Bundle();
		}
		
		
		// getInt gives 0 for a missing key, so this check passes then, and position falls back to
		// 0 when "listPosition" is also missing; both tabs get the same position.
		if(bundleInfo.getInt("position") >=0)
			position = bundleInfo.getInt("listPosition");
		
		addTab("出售管理", "1",position);
		addTab("出租管理", "2",position);
		
		if(refresh != null){
			// Maps trade type to tab index: "1" gives tab 0, "2" gives tab 1.
			tabHost.setCurrentTab(Integer.parseInt(PropertyHolder.list_tradeType) - 1);
		}else{
			
			// With list_showNumber at 0, PropertyList starts its task directly, so cached lists
			// are reused and five rows are shown.
			PropertyHolder.list_showNumber = 0;
			PropertyHolder.list_tradeType = null;
			
			String tradeTypeValue = bundleInfo.getString("tradeType");
			if(tradeTypeValue != null)
				tabHost.setCurrentTab(Integer.parseInt(tradeTypeValue) - 1);
		}
		

		TabWidget tabWidget = tabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			// 设置tab背景
			RelativeLayout rl = (RelativeLayout) tabWidget.getChildAt(i);
			rl.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tmp_ic_tab_ajkbroker));
			// 设置tab高度
			rl.getLayoutParams().height = 60;
			// 设置tab标题样式
			TextView tv = (TextView) rl.getChildAt(0);
			tv.setTextSize(18);
			tv.getPaint().setFakeBoldText(true);
			// Initial colours are set here because the listener below runs only when the tab
			// changes.
			if (tabHost.getCurrentTab() == i) {
				tv.setTextColor(this.getResources().getColorStateList(
						R.color.tab_selected));
			} else {
				tv.setTextColor(this.getResources().getColorStateList(
						R.color.tab_unselected));
			}
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				for (int i = 0; i < tabWidget.getChildCount(); i++) {

					// 设置tab标题样式
					TextView tv = (TextView) ((RelativeLayout) tabWidget
							.getChildAt(i)).getChildAt(0);

					if (tabHost.getCurrentTab() == i) {
						tv.setTextColor(PropertyListTab.this.getResources()
								.getColorStateList(R.color.tab_selected));
					} else {
						tv.setTextColor(PropertyListTab.this.getResources()
								.getColorStateList(R.color.tab_unselected));
					}
				}
			}
		});

	}

	private void addTab(String label, String tradeType, int position) {

		Intent intent = new Intent(this, PropertyList.class);

		Bundle b = new Bundle();

		// Any other value leaves "tradeType" unset in the tab's bundle.
		if (tradeType.equals("1")) {
			b.putString("tradeType", "1");
		} else if (tradeType.equals("2")) {
			b.putString("tradeType", "2");
		}

		b.putInt("listPosition", position);
		intent.putExtra("propertyBaseInfo", b);

		// The label also serves as the tab's tag.
		TabHost.TabSpec spec = tabHost.newTabSpec(label);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_style, getTabWidget(), false);

		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(label);

		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

}
