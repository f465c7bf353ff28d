/*
 * Serializable record of a merchant, filled either from ten plain values or from a JSON object
 * that may nest a product array. The JSON constructor copies each key only when it is present and
 * not JSON null, so missing keys leave fields null and products as the empty list set at
 * declaration. Coordinates are boxed Doubles, so they are null rather than 0 when unknown.
 */
package dordevia.huidian.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 公司
 */
public class Company implements Serializable {

	private static final long serialVersionUID = -4966748300607962798L;

	/**
	 * 地址
	 */
	private String address;
	/**
	 * 展示图地址
	 */
	private String companyImageURL;
	/**
	 * 名字
	 */
	private String companyName;
	/**
	 * 联系人
	 */
	private String contract;
	/**
	 * 当前会员卡标识
	 */
	private String currentMemberCardId;
	/**
	 * 经度
	 */
	private Double gpsLong;
	/**
	 * 纬度
	 */
	private Double gpsLat;
	/**
	 * 公司介绍
	 */
	private String intro;
	/**
	 * 交通路线
	 */
	private String route;
	/**
	 * 联系方式
	 */
	private String tel;
	/**
	 * 距离
	 */
	private String distanceFromUser;
	/**
	 * 公司id
	 */
	private String id;
	/**
	 * logo
	 */
	private String logoURL;
	/**
	 * 帐号消费时，是否打印条形码
	 */
	private Boolean needPrint;
	/**
	 * 公司商品
	 */
	List<Product> products = new ArrayList<Product>();

	/**
	 * Leaves every field null except products, which starts as an empty list.
	 */
	public Company() {
	}

	/**
	 * id, distanceFromUser, logoURL and needPrint are not parameters here, so they stay null, and
	 * products stays the empty list.
	 */
	public Company(String address, String companyImageURL, String companyName,
			String contract, String currentMemberCardId, Double gpsLong,
			Double gpsLat, String intro, String route, String tel) {
		super();
		this.address = address;
		this.companyImageURL = companyImageURL;
		this.companyName = companyName;
		this.contract = contract;
		this.currentMemberCardId = currentMemberCardId;
		this.gpsLong = gpsLong;
		this.gpsLat = gpsLat;
		this.intro = intro;
		this.route = route;
		this.tel = tel;
	}

	/**
	 * getDouble and getJSONArray throw JSONException when a value cannot be read as a number or an
	 * array, and the constructor then returns no object.
	 */
	public Company(JSONObject companyJsonObj) throws JSONException {
		if (!companyJsonObj.isNull("id")) {
			this.id = companyJsonObj.getString("id");
		}
		if (!companyJsonObj.isNull("companyName")) {
			this.companyName = companyJsonObj.getString("companyName");
		}
		if (!companyJsonObj.isNull("distanceFromUser")) {
			this.distanceFromUser = companyJsonObj
					.getString("distanceFromUser");
		}
		if (!companyJsonObj.isNull("address")) {
			this.address = companyJsonObj.getString("address");
		}
		if (!companyJsonObj.isNull("companyImageURL")) {
			this.companyImageURL = companyJsonObj.getString("companyImageURL");
		}
		if (!companyJsonObj.isNull("contract")) {
			this.contract = companyJsonObj.getString("contract");
		}
		if (!companyJsonObj.isNull("currentMemberCardId")) {
			this.currentMemberCardId = companyJsonObj
					.getString("currentMemberCardId");
		}
		if (!companyJsonObj.isNull("intro")) {
			this.intro = companyJsonObj.getString("intro");
		}
		if (!companyJsonObj.isNull("route")) {
			this.route = companyJsonObj.getString("route");
		}
		if (!companyJsonObj.isNull("tel")) {
			this.tel = companyJsonObj.getString("tel");
		}
		// A company object without gpsLat keeps gpsLat null, so callers must check for null before
		// unboxing it to a double.
		if (!companyJsonObj.isNull("gpsLat")) {
			this.gpsLat = companyJsonObj.getDouble("gpsLat");
		}
		if (!companyJsonObj.isNull("gpsLong")) {
			this.gpsLong = companyJsonObj.getDouble("gpsLong");
		}
		// The list from Product.convert replaces the initial empty list; a products key that is
		// present but JSON null keeps the empty list.
		if (!companyJsonObj.isNull("products")) {
			this.products = Product.convert(companyJsonObj
					.getJSONArray("products"));
		}
		if (!companyJsonObj.isNull("logoURL")) {
			this.logoURL = companyJsonObj.getString("logoURL");
		}

	}

	/**
	 * Returns the held list itself, so changes a caller makes to it show up in this company.
	 */
	public List<Product> getProducts() {
		return products;
	}

	/**
	 * Accepts null, after which getProducts returns null instead of an empty list.
	 */
	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompanyImageURL() {
		return companyImageURL;
	}

	public void setCompanyImageURL(String companyImageURL) {
		this.companyImageURL = companyImageURL;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public String getCurrentMemberCardId() {
		return currentMemberCardId;
	}

	public void setCurrentMemberCardId(String currentMemberCardId) {
		this.currentMemberCardId = currentMemberCardId;
	}

	public Double getGpsLong() {
		return gpsLong;
	}

	public void setGpsLong(Double gpsLong) {
		this.gpsLong = gpsLong;
	}

	public Double getGpsLat() {
		return gpsLat;
	}

	public void setGpsLat(Double gpsLat) {
		this.gpsLat = gpsLat;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * Distance is kept as the server's text, not a number, so no unit conversion happens here.
	 */
	public String getDistanceFromUser() {
		return distanceFromUser;
	}

	public void setDistanceFromUser(String distanceFromUser) {
		this.distanceFromUser = distanceFromUser;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	/**
	 * needPrint is never read by the JSON constructor, so it is null until setNeedPrint is called,
	 * and unboxing it then throws NullPointerException.
	 */
	public Boolean getNeedPrint() {
		return needPrint;
	}

	public void setNeedPrint(Boolean needPrint) {
		this.needPrint = needPrint;
	}

}
