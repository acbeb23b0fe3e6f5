/*
 * Keeps one tab's rows in the order they were added and turns them into the key-to-value maps that
 * a SimpleAdapter binds by key.
 */
package com.rentafen.android.broker.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of one tab's property list.
 */
public class PropertyListData {

	private List<PropertyItemData> properties = new ArrayList<PropertyItemData>();

	public void addProperty(PropertyItemData property) {
		properties.add(property);
	}

	public PropertyItemData getProperty(int position) {
		// position is zero-based in the order rows were added; a position out of range throws
		// IndexOutOfBoundsException.
		return properties.get(position);
	}

	/**
	 * The rows as the list view binds them.
	 */
	public List<Map<String, Object>> getPropertyListForListView() {
		// Each call builds new maps, so changing the returned rows does not change properties.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (PropertyItemData property : properties) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("title", property.getTitle());
			row.put("price", property.getPrice());
			// "image" holds the thumbnail URL.
			row.put("image", property.getImgUrl());
			row.put("roomtype", property.getRoomType());
			row.put("id", property.getId());
			row.put("yesterdayClick", property.getYesterdayClick());
			rows.add(row);
		}
		return rows;
	}
}
