/*
 * Serializable record of one discounted product near the user, built only from JSON: the
 * constructor copies each present, non-null key and parses the nested company object through
 * Company's JSON constructor. convert takes a JSON array as text and returns one record per
 * element in array order. Prices, discount and countdown are kept as strings exactly as received.
 */
package dordevia.huidian.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 附近优惠
 */
public class NearbyDiscount implements Serializable {

	private static final long serialVersionUID = -6084491633894868104L;

	private String id;

	private String productName;

	private String catalogName;

	private String imageURL;
	/**
	 * 产品展示图base64
	 */
	private String imageBASE64;

	/**
	 * Null when the JSON has no company or it is JSON null; otherwise a fully parsed Company,
	 * including its products.
	 */
	private Company company;

	/**
	 * Remaining time as display text; nothing here counts it down.
	 */
	private String countDownTimeString;

	private String discount;

	/**
	 * Original price as text; neither this nor price is parsed into a number in this class.
	 */
	private String priceOrigin;

	private String price;

	public String getImageBASE64() {
		return imageBASE64;
	}

	public void setImageBASE64(String imageBASE64) {
		this.imageBASE64 = imageBASE64;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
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

	public String getPriceOrigin() {
		return priceOrigin;
	}

	public void setPriceOrigin(String priceOrigin) {
		this.priceOrigin = priceOrigin;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * There is no no-argument constructor, so every instance comes from JSON; a JSONException from
	 * the nested company aborts the whole record.
	 */
	public NearbyDiscount(JSONObject nearbyJsonObj) throws JSONException {
		super();
		if (!nearbyJsonObj.isNull("id")) {
			this.id = nearbyJsonObj.getString("id");
		}
		if (!nearbyJsonObj.isNull("productName")) {
			this.productName = nearbyJsonObj.getString("productName");
		}
		if (!nearbyJsonObj.isNull("catalogName")) {
			this.catalogName = nearbyJsonObj.getString("catalogName");
		}

		if (!nearbyJsonObj.isNull("imageURL")) {
			this.imageURL = nearbyJsonObj.getString("imageURL");
		}
		
		if (!nearbyJsonObj.isNull("imageBASE64")) {
			this.imageBASE64 = nearbyJsonObj.getString("imageBASE64");
		}
		if (!nearbyJsonObj.isNull("company")) {
			this.company = new Company(nearbyJsonObj.getJSONObject("company"));
		}

		if (!nearbyJsonObj.isNull("countDownTimeString")) {
			this.countDownTimeString = nearbyJsonObj
					.getString("countDownTimeString");
		}
		if (!nearbyJsonObj.isNull("discount")) {
			this.discount = nearbyJsonObj.getString("discount");
		}
		if (!nearbyJsonObj.isNull("priceOrigin")) {
			this.priceOrigin = nearbyJsonObj.getString("priceOrigin");
		}
		if (!nearbyJsonObj.isNull("price")) {
			this.price = nearbyJsonObj.getString("price");
		}

	}

	public static List<NearbyDiscount> convert(String jsonString)
			throws JSONException {
		List<NearbyDiscount> nearbyDiscounts = new ArrayList<NearbyDiscount>();
		// Text that is not a JSON array, such as an object or malformed input, makes this throw
		// JSONException before any record is made.
		JSONArray jsonArray = new JSONArray(jsonString);
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			// One element that is not an object or fails to parse throws and discards the records
			// already built; "[]" gives an empty list.
			nearbyDiscounts.add(new NearbyDiscount(jsonArray.getJSONObject(i)));
		}
		return nearbyDiscounts;
	}

}
