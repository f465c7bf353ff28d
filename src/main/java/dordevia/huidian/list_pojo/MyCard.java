/*
 * Plain data holder for one card's number, ids and display fields, with a getter and setter for
 * each and no other logic. Nothing is validated or derived: every String starts null and
 * card_enable starts false until it is set.
 */
package dordevia.huidian.list_pojo;

public class MyCard {
	private String cardNum;
	/**
	 * Kept apart from card_id; this class never links the two.
	 */
	private String id;
	private String card_description;
	private boolean card_enable;
	private String card_id;
	private String card_imageURL;
	private String card_rules;
	private String card_subtitle;
	private String card_template;
	private String card_title;
	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCard_description() {
		return card_description;
	}
	public void setCard_description(String card_description) {
		this.card_description = card_description;
	}
	/**
	 * The getter for the boolean uses the is prefix, as bean conventions do for boolean
	 * properties.
	 */
	public boolean isCard_enable() {
		return card_enable;
	}
	public void setCard_enable(boolean card_enable) {
		this.card_enable = card_enable;
	}
	public String getCard_id() {
		return card_id;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	public String getCard_imageURL() {
		return card_imageURL;
	}
	public void setCard_imageURL(String card_imageURL) {
		this.card_imageURL = card_imageURL;
	}
	public String getCard_rules() {
		return card_rules;
	}
	public void setCard_rules(String card_rules) {
		this.card_rules = card_rules;
	}
	public String getCard_subtitle() {
		return card_subtitle;
	}
	public void setCard_subtitle(String card_subtitle) {
		this.card_subtitle = card_subtitle;
	}
	public String getCard_template() {
		return card_template;
	}
	public void setCard_template(String card_template) {
		this.card_template = card_template;
	}
	public String getCard_title() {
		return card_title;
	}
	public void setCard_title(String card_title) {
		this.card_title = card_title;
	}

}
