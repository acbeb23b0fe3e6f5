/*
 * Adapts list rows for a ListView but reports only the first count rows, so the list can grow a
 * page at a time while getTotalCount still gives every row. Its view binder passes each value
 * bound to a LoadImage to setUrl with a fallback drawable, and puts each bitmap it reports into
 * PropertyHolder.imageCache under its URL. Other views fall through to SimpleAdapter's own
 * binding. getView colours every row by the trade type last set on the adapter.
 */
package com.rentafen.android.broker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.rentafen.android.broker.R;
import com.rentafen.android.broker.data.PropertyHolder;
import com.rentafen.android.broker.util.LoadImage;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter that shows only the first count rows, colours them by trade type and loads
 * the "image" URL into the row's LoadImage, keeping the loaded bitmap for the detail screen.
 */
public class PropertyListAdapter extends SimpleAdapter {

	/**
	 * Rows reported to the list. It starts at the full data size, and setCount lowers or raises
	 * it.
	 */
	private int count;

	private String tradeType = null;

	public PropertyListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		count = data.size();
		// Returning false for any view that is not a LoadImage lets SimpleAdapter bind that view
		// itself.
		setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data, String text) {
				if (!(view instanceof LoadImage)) {
					return false;
				}
				((LoadImage) view).setUrl(text, R.drawable.nopic, new LoadImage.ImageCallback() {
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						PropertyHolder.imageCache.put(imageUrl, bitmap);
					}
				});
				return true;
			}
		});
	}

	/**
	 * super.getCount is the size of the data, whatever count is set to.
	 */
	public int getTotalCount() {
		return super.getCount();
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int getCount() {
		return count;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Only "1" gives the sale colour; null, which is the value before setTradeType is called,
		// or any other value gives the rent colour.
		view.setBackgroundResource("1".equals(tradeType) ? R.color.sale_background
				: R.color.rent_background);
		return view;
	}
}
