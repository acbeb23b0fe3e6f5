/*
 * Holds one property's detail as strings and derives display texts from them: the room layout, the
 * area with its unit, and the price in the unit the change-price dialog uses. Every field is a raw
 * string as the caller set it; only getInputPrice parses one. roomType is shared with
 * PropertyItemData, so list rows and the detail format the layout the same way.
 */
package com.rentafen.android.broker.data;

/**
 * One property's detail, as the detail, click and photo APIs give it. Prices are in 元.
 */
public class PropertyDetailData {

	private String id;
	/**
	 * "1" selects the sale unit in getInputPrice; any other value is treated as rent.
	 */
	private String tradeType;
	private String name;
	private String price;
	private String unitprice;
	private String hallNum;
	private String roomNum;
	private String toiletNum;
	private String area;
	private String title;
	private String floorNum;
	private String proFloor;
	private String fitment;
	private String orientation;
	private String description;
	private String imgUrl;
	/**
	 * Starts at "0" rather than null, so a year that is never set reads back as "0".
	 */
	private String buildYear = "0";
	private String yesterdayViews;
	private String lastMonthViews;
	private String currentMonthViews;
	private String photoNum;

	/** The room layout, as 3室2厅1卫. */
	static String roomType(String roomNum, String hallNum, String toiletNum) {
		// Joins the three counts with their units, for example "3", "2", "1" gives 3室2厅1卫; null
		// parts are joined as the text "null".
		return roomNum + "室" + hallNum + "厅" + toiletNum + "卫";
	}

	public String getDetailType() {
		return roomType(roomNum, hallNum, toiletNum);
	}

	public String getDetailArea() {
		// For example "65" gives 65平米.
		return area + "平米";
	}

	/**
	 * The price in the unit the change-price dialog asks for: 万元 for a sale ("1"), else
	 * 元/月.
	 */
	public String getInputPrice() {
		if ("1".equals(tradeType)) {
			// The sale price is held in 元 and divided by 10000 with long division, which drops the
			// remainder: "2500000" gives "250" and "2555000" gives "255". The price must be a
			// whole-number string; null or anything else makes Long.parseLong throw
			// NumberFormatException.
			return String.valueOf(Long.parseLong(price) / 10000);
		}
		// A rent price is returned unchanged, for example "9800".
		return price;
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUnitprice() {
		return unitprice;
	}

	public void setUnitprice(String unitprice) {
		this.unitprice = unitprice;
	}

	public void setHallNum(String hallNum) {
		this.hallNum = hallNum;
	}

	public void setRoomNum(String roomNum) {
		this.roomNum = roomNum;
	}

	public void setToiletNum(String toiletNum) {
		this.toiletNum = toiletNum;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFloorNum() {
		return floorNum;
	}

	public void setFloorNum(String floorNum) {
		this.floorNum = floorNum;
	}

	public String getProFloor() {
		return proFloor;
	}

	public void setProFloor(String proFloor) {
		this.proFloor = proFloor;
	}

	public String getFitment() {
		return fitment;
	}

	public void setFitment(String fitment) {
		this.fitment = fitment;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getBuildYear() {
		return buildYear;
	}

	public void setBuildYear(String buildYear) {
		this.buildYear = buildYear;
	}

	public String getYesterdayViews() {
		return yesterdayViews;
	}

	public void setYesterdayViews(String yesterdayViews) {
		this.yesterdayViews = yesterdayViews;
	}

	public String getLastMonthViews() {
		return lastMonthViews;
	}

	public void setLastMonthViews(String lastMonthViews) {
		this.lastMonthViews = lastMonthViews;
	}

	public String getCurrentMonthViews() {
		return currentMonthViews;
	}

	public void setCurrentMonthViews(String currentMonthViews) {
		this.currentMonthViews = currentMonthViews;
	}

	public String getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(String photoNum) {
		this.photoNum = photoNum;
	}
}
