package com.rentafen.android.broker.data;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The state the screens share: cached details by property id, the images the list loaded by
 * URL, the cached list of each tab and where the list was left.
 */
public class PropertyHolder {

	public static HashMap<String, PropertyDetailData> propertyDetailData = new HashMap<String, PropertyDetailData>();

	/** Filled by the list's image threads, read by the detail. */
	public static Map<String, Bitmap> imageCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());

	public static PropertyListData saleList = null;

	public static PropertyListData rentList = null;

	public static int list_showNumber = 0;

	public static String list_tradeType = null;

	public static PropertyDetailData getDetail(String id) {
		return propertyDetailData.get(id);
	}

	public static void setDetail(String id, PropertyDetailData data) {
		propertyDetailData.put(id, data);
	}
}
