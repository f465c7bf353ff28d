/*
 * Serializable value object for a membership card, filled through setters and read through
 * getters. Because it is Serializable, it can go into a Bundle with putSerializable, as the tests
 * do under the key vipcard. Every field is a string except the enable flag, including the card
 * number and its length.
 */
package dordevia.huidian.list_pojo;

import java.io.Serializable;

/**
 * @Description: 会员卡
 */
public class VipCard implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized cards readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -2608130576204493021L;

	/**
	 * 会员卡id
	 */
	private String id;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 副标题
	 */
	private String subtitle;
	/**
	 * 说明
	 */
	private String description;
	/**
	 * 使用规则
	 */
	private String rules;
	/**
	 * 图片地址
	 */
	private String imageURL;
	/**
	 * 卡面模板（"0"-"8"）
	 */
	private String template;
	/**
	 * 商家地址
	 */
	private String company_address;
	/**
	 * 商家id
	 */
	private String company_id;
	/**
	 * 卡号
	 */
	private String cardNum;
	/**
	 * 卡号长度
	 */
	private String cardNumLength;
	/**
	 * 是否可用
	 */
	private boolean enable;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRules() {
		return rules;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getCompany_address() {
		return company_address;
	}

	public void setCompany_address(String company_address) {
		this.company_address = company_address;
	}

	/**
	 * company_id, cardNumLength and enable have setters but no getters here, so this class only
	 * writes them.
	 */
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public void setCardNumLength(String cardNumLength) {
		this.cardNumLength = cardNumLength;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
