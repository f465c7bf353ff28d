/*
 * Immutable view of one product of a merchant. type holds one of four string codes that select the
 * product kind. discount and countDownTimeString are display text kept as received, not parsed
 * numbers or times.
 */
package dordevia.huidian.domain;

import java.io.Serializable;

/**
 * @Description: 商家的产品
 */
public class NewProduct implements Serializable {

	private static final long serialVersionUID = -7286452071150377369L;

	/**
	 * 产品id
	 */
	private String id;
	/**
	 * 产品图片地址
	 */
	private String imageURL;
	/**
	 * 类型：typeCard、typeGood、typeTese、typeTuangou
	 */
	private String type;
	/**
	 * 产品名
	 */
	private String productName;
	/**
	 * 折扣
	 */
	private String discount;
	/**
	 * 剩余时间
	 */
	private String countDownTimeString;

	/**
	 * All six values are stored as given; nothing is parsed or checked.
	 */
	public NewProduct(String id, String imageURL, String type, String productName, String discount,
			String countDownTimeString) {
		this.id = id;
		this.imageURL = imageURL;
		this.type = type;
		this.productName = productName;
		this.discount = discount;
		this.countDownTimeString = countDownTimeString;
	}

	public String getId() {
		return id;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getType() {
		return type;
	}

	public String getProductName() {
		return productName;
	}

	public String getDiscount() {
		return discount;
	}

	public String getCountDownTimeString() {
		return countDownTimeString;
	}
}
