/*
 * Holds the data of one takeout company in plain mutable fields, filled by one of two constructors
 * and then read or changed through getters and setters. The shorter constructor takes list-level
 * data plus a distance. It leaves the city, subtypes, phones, address, intro, menus and time type
 * unset. The longer one takes those details but no distance. Prices, rules, times and range are
 * kept as the strings given, with no parsing. No method here checks its input, so null or empty
 * values are stored as they come.
 */
package dordevia.huidian.domain;

import java.util.List;

public class TakeoutCompany {
	private String id;
	private String name;
	private String[] foodTypes;
	private String picURL;
	private String[] subType;
	private String cityName;
	/**
	 * There is no setter for this field, so only the longer constructor sets it and it stays 0
	 * otherwise.
	 */
	private int cityId;
	private double gpsLong;
	private double gpsLat;
	private String[] tels;
	private String addr;
	private String intro;
	/**
	 * Each list element is an array of dishes; the constructor and setMenus store the list
	 * reference without copying it.
	 */
	private List<DishEntity[]> menus;

	private String takeoutPrice; //起送价格
	private String rulesType; //优惠
	private String rulesPrice;// 优惠额度
	private String rulesText; // 优惠内容
	private String timeType; // 营业时间类型
	private String takeoutTime; // 送餐耗时
	private String range; // 送餐范围
	private String distance;

	/**
	 * Objects built here keep cityId at 0 and null for subType, tels, addr, intro, menus, timeType
	 * and cityName until the matching setters are called.
	 */
	public TakeoutCompany(String id, String name, String[] foodTypes,
			String picURL, double gpsLong, double gpsLat,
			String takeoutPrice, String rulesType, String rulesPrice, String rulesText, String takeoutTime, String range,String distance) {
		this.id = id;
		this.name = name;
		this.foodTypes = foodTypes;
		this.picURL = picURL;
		this.gpsLong = gpsLong;
		this.gpsLat = gpsLat;
		this.takeoutPrice = takeoutPrice;
		this.rulesType = rulesType;
		this.rulesPrice = rulesPrice;
		this.rulesText = rulesText;
		this.takeoutTime = takeoutTime;
		this.range = range;
		this.distance = distance;
	}
	
	/**
	 * Objects built here keep distance null, so getDistance returns null unless setDistance is
	 * called.
	 */
	public TakeoutCompany(String id, String name, String[] foodTypes,
			String picURL, int cityId, String[] subTypes, double gpsLong, double gpsLat, String[] tels,
			String addr, String intro, List<DishEntity[]> menus, 
			String takeoutPrice, String rulesType, String rulesPrice, String rulesText, String timeType, String takeoutTime, String range ) {
		// This is the only step that stores the subTypes argument; the later assignment of subType
		// reads the field itself, so it keeps this value.
		this.subType = subTypes;
		this.id = id;
		this.name = name;
		this.foodTypes = foodTypes;
		this.picURL = picURL;
		this.subType = subType;
		// cityName stays null unless setCityName is called; the city is kept by its id.
		this.cityName = cityName;
		this.cityId = cityId;
		this.gpsLong = gpsLong;
		this.gpsLat = gpsLat;
		this.tels = tels;
		this.addr = addr;
		this.intro = intro;
		this.menus = menus;
		this.takeoutPrice = takeoutPrice;
		this.rulesType = rulesType;
		this.rulesPrice = rulesPrice;
		this.rulesText = rulesText;
		this.timeType = timeType;
		this.takeoutTime = takeoutTime;
		this.range = range;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes to its elements show up in this
	 * object; getSubType and getTels do the same.
	 */
	public String[] getFoodTypes() {
		return foodTypes;
	}

	public void setFoodTypes(String[] foodTypes) {
		this.foodTypes = foodTypes;
	}

	public String getPicURL() {
		return picURL;
	}

	public void setPicURL(String picURL) {
		this.picURL = picURL;
	}

	public String[] getSubType() {
		return subType;
	}

	public void setSubType(String[] subType) {
		this.subType = subType;
	}

	public int getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public double getGpsLong() {
		return gpsLong;
	}

	public void setGpsLong(double gpsLong) {
		this.gpsLong = gpsLong;
	}

	public double getGpsLat() {
		return gpsLat;
	}

	public void setGpsLat(double gpsLat) {
		this.gpsLat = gpsLat;
	}

	public String[] getTels() {
		return tels;
	}

	public void setTels(String[] tels) {
		this.tels = tels;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public List<DishEntity[]> getMenus() {
		return menus;
	}

	public void setMenus(List<DishEntity[]> menus) {
		this.menus = menus;
	}

	public String getTakeoutPrice() {
		return takeoutPrice;
	}

	public void setTakeoutPrice(String takeoutPrice) {
		this.takeoutPrice = takeoutPrice;
	}

	public String getRulesPrice() {
		return rulesPrice;
	}

	public void setRulesPrice(String rulesPrice) {
		this.rulesPrice = rulesPrice;
	}

	public String getTakeoutTime() {
		return takeoutTime;
	}

	public void setTakeoutTime(String takeoutTime) {
		this.takeoutTime = takeoutTime;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	/**
	 * Only the shorter constructor or setDistance fills this value.
	 */
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getRulesType() {
		return rulesType;
	}

	public void setRulesType(String rulesType) {
		this.rulesType = rulesType;
	}

	public String getRulesText() {
		return rulesText;
	}

	public void setRulesText(String rulesText) {
		this.rulesText = rulesText;
	}

	public String getTimeType() {
		return timeType;
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}

}
