/*
 * Mutable bean for one merchant in the latest-discounts list, filled field by field through
 * setters. Values such as branches, avg and clickCount are kept as strings. The four per-kind
 * counts are ints that stay 0 until set. productName, productId and type carry data only when the
 * merchant has a single product; otherwise they stay null unless set.
 */
package dordevia.huidian.domain;

import java.io.Serializable;

/**
 * @Description: 最新优惠（按商家）
 */
public class LastDiscount implements Serializable {

	private static final long serialVersionUID = 4105583128364911027L;

	/**
	 * 商家名
	 */
	private String companyName;
	/**
	 * 商家id
	 */
	private String companyId;
	/**
	 * 分店数
	 */
	private String branches;
	/**
	 * 最近分店所在商圈
	 */
	private String near;
	/**
	 * 商家图片地址
	 */
	private String imageURL;
	/**
	 * 人均消费，"-1"为暂无
	 */
	private String avg;
	/**
	 * 浏览次数
	 */
	private String clickCount;
	/**
	 * 产品名（只有一个产品时）
	 */
	private String productName;
	/**
	 * 产品id（只有一个产品时）
	 */
	private String productId;
	/**
	 * 产品类型（只有一个产品时）："0"优惠券，"1"信用卡，"2"团购，"3"特色
	 */
	private String type;
	/**
	 * 优惠券数
	 */
	private int goodCount;
	/**
	 * 信用卡折扣数
	 */
	private int cardCount;
	/**
	 * 团购标记
	 */
	private int groupCount;
	/**
	 * 特色标记
	 */
	private int specialCount;

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getBranches() {
		return branches;
	}

	public void setBranches(String branches) {
		this.branches = branches;
	}

	public String getNear() {
		return near;
	}

	public void setNear(String near) {
		this.near = near;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	/**
	 * A string, so the "-1" marker has to be compared with equals, not as a number.
	 */
	public String getAvg() {
		return avg;
	}

	public void setAvg(String avg) {
		this.avg = avg;
	}

	public String getClickCount() {
		return clickCount;
	}

	public void setClickCount(String clickCount) {
		this.clickCount = clickCount;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * Type codes are strings such as "0" to "3"; compare them with equals rather than ==.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns 0 when setGoodCount was never called.
	 */
	public int getGoodCount() {
		return goodCount;
	}

	public void setGoodCount(int goodCount) {
		this.goodCount = goodCount;
	}

	public int getCardCount() {
		return cardCount;
	}

	public void setCardCount(int cardCount) {
		this.cardCount = cardCount;
	}

	/**
	 * Like specialCount, this is used as a marker, so any nonzero value means the merchant has
	 * one.
	 */
	public int getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	public int getSpecialCount() {
		return specialCount;
	}

	public void setSpecialCount(int specialCount) {
		this.specialCount = specialCount;
	}
}
