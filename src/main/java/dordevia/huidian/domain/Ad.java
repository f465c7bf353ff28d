/*
 * Plain serializable holder for one advertisement: its order code, display time in seconds, link
 * and Base64 image text, with no parsing of its own.
 */
package dordevia.huidian.domain;

import java.io.Serializable;

/**
 * @Description: 广告
 */
public class Ad implements Serializable {
	private static final long serialVersionUID = 2815895805608346386L;

	/**
	 * 广告顺序编码
	 */
	private String orderNum;
	/**
	 * 放示时间（秒）<br>
	 * 默认10秒
	 */
	private int duration=10;
	/**
	 * 广告地址
	 */
	private String adUrl;
	/**
	 * 广告图片的 Base64
	 */
	private String imageBASE64;

	/**
	 * Keeps the field default, so duration starts at 10 seconds.
	 */
	public Ad() {
	}

	/**
	 * Overwrites the 10-second default with whatever is passed, including 0 or a negative number,
	 * since no check is made.
	 */
	public Ad(String orderNum, int duration, String adUrl, String imageBASE64) {
		super();
		this.orderNum = orderNum;
		this.duration = duration;
		this.adUrl = adUrl;
		this.imageBASE64 = imageBASE64;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getImageBASE64() {
		return imageBASE64;
	}

	public void setImageBASE64(String imageBASE64) {
		this.imageBASE64 = imageBASE64;
	}
}
