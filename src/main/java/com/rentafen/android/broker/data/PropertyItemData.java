/*
 * Holds one list row's fields as strings set from the list API. The package-private getters feed
 * PropertyListData, which turns the rows into the list view's maps. The room layout goes through
 * PropertyDetailData.roomType, so rows and the detail show it alike.
 */
package com.rentafen.android.broker.data;

/**
 * One row of a property list, as the list API gives it.
 */
public class PropertyItemData {

	private String id;
	private String tradeType;
	private String title;
	private String price;
	private String area;
	private String roomNum;
	private String hallNum;
	private String toiletNum;
	private String imgUrl;
	private String fitment;
	/**
	 * Yesterday's click count, shown as the row's "yesterdayClick" value.
	 */
	private String yesterdayClick;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTradeType() {
		return tradeType;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}

	public void setHallNum(String hallNum) {
		this.hallNum = hallNum;
	}

	public void setToiletNum(String toiletNum) {
		this.toiletNum = toiletNum;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setFitment(String fitment) {
		this.fitment = fitment;
	}

	public void setYesterdayClick(String yesterdayClick) {
		this.yesterdayClick = yesterdayClick;
	}

	/**
	 * Package-private, like getRoomType and getYesterdayClick, so within this package only
	 * PropertyListData reads these for rows.
	 */
	String getPrice() {
		return price;
	}

	String getRoomType() {
		// For example, roomNum "1", hallNum "1" and toiletNum "1" give 1室1厅1卫.
		return PropertyDetailData.roomType(roomNum, hallNum, toiletNum);
	}

	String getYesterdayClick() {
		return yesterdayClick;
	}
}
