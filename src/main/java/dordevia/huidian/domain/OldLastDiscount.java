/*
 * Serializable bean for a discounted product with online flags, price text, rules and quantity
 * counts, filled only through its setters since it has no constructor or JSON parsing of its own.
 * All fields start null. Fields have package access, so other classes in this package can read and
 * write them without the accessors.
 */
package dordevia.huidian.domain;

import java.io.Serializable;

/**
 * @Description: 最新优惠
 */
public class OldLastDiscount implements Serializable {

	private static final long serialVersionUID = -6084491633894868104L;
	/**
	 * 商品是否上线
	 */
	Boolean typeGood;
	/**
	 * 会员卡是否上线
	 */
	Boolean typeCard;
	/**
	 * 门店是否上线
	 */
	Boolean typeStore;
	/**
	 * 产品展示图地址
	 */
	String imageURL;
	/**
	 * 剩余时间
	 */
	String countDownTimeString;
	/**
	 * 折扣
	 */
	String discount;
	/**
	 * id
	 */
	String id;
	/**
	 * 产品展示图base64
	 */
	String imageBASE64;
	/**
	 * 优惠价
	 */
	String price;
	/**
	 * 原价
	 */
	String priceOrigin;
	/**
	 * 产品名
	 */
	String productName;
	/**
	 * 产品规则
	 */
	String productRules;
	/**
	 * 最大产品数量
	 */
	Integer maxCount;
	/**
	 * 持有人数
	 */
	Integer ownersCount;

	/**
	 * The three type flags are boxed Booleans, so an unset flag is null, and using it directly in
	 * an if statement throws NullPointerException.
	 */
	public Boolean getTypeGood() {
		return typeGood;
	}

	public void setTypeGood(Boolean typeGood) {
		this.typeGood = typeGood;
	}

	public Boolean getTypeCard() {
		return typeCard;
	}

	public void setTypeCard(Boolean typeCard) {
		this.typeCard = typeCard;
	}

	public Boolean getTypeStore() {
		return typeStore;
	}

	public void setTypeStore(Boolean typeStore) {
		this.typeStore = typeStore;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getCountDownTimeString() {
		return countDownTimeString;
	}

	public void setCountDownTimeString(String countDownTimeString) {
		this.countDownTimeString = countDownTimeString;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Holds the image as Base64 text, separate from imageURL; either may be set or null
	 * independently.
	 */
	public String getImageBASE64() {
		return imageBASE64;
	}

	public void setImageBASE64(String imageBASE64) {
		this.imageBASE64 = imageBASE64;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceOrigin() {
		return priceOrigin;
	}

	public void setPriceOrigin(String priceOrigin) {
		this.priceOrigin = priceOrigin;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * maxCount and ownersCount are boxed and null until set, so arithmetic such as maxCount -
	 * ownersCount fails with NullPointerException before both are assigned.
	 */
	public Integer getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount;
	}

	public Integer getOwnersCount() {
		return ownersCount;
	}

	public void setOwnersCount(Integer ownersCount) {
		this.ownersCount = ownersCount;
	}

	/**
	 * productRules is free text; nothing here parses or checks it.
	 */
	public String getProductRules() {
		return productRules;
	}

	public void setProductRules(String productRules) {
		this.productRules = productRules;
	}

}
