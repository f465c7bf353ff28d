package dordevia.huidian.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品
 */
public class Product implements Serializable {
	/**
	 * Serializing a Product also serializes its non-null company and comments, so those types must
	 * be Serializable as well.
	 */
	private static final long serialVersionUID = 6215563706232912660L;
	private String id;
	private String productName;
	private String catalogName;// 商品类别名称
	private String countDownTimeString;
	private String startTimeFormat;
	private String endTimeFormat;
	private String imageBASE64;// 商品图片的base64字符串
	private String imageUrl;
	private Company company;
	private String discount;
	private String priceOrigin;
	private String price;
	private String rules;// 优惠券使用规则
	private String intro;
	private String favType;
	private Integer ownersCount;
	private Integer starScore;
	private Integer starTimes;
	private Integer commentsCount;
	/**
	 * Starts as an empty list so addComment works on an object whose JSON has no comments; setting
	 * it to null would make addComment throw.
	 */
	private List<Comment> lastest2Comments = new ArrayList<Comment>();// 最近评论（2条）
	private Boolean typeGood; // 折扣优惠券
	private Boolean typeCard; // 通用会员卡
	private Boolean typeStore; // 订座优惠券
	private Boolean needPrint; // 优惠券是否需要打印
	private Integer maxCount;
	/**
	 * Never read from JSON; it stays 0 until a caller sets it.
	 */
	private int position; // 保存product对象在列表中的位置

	/**
	 * Keys that are absent or JSON null leave their field at its default (null, or the empty
	 * comment list), so every getter except getPosition may return null.
	 */
	public Product(JSONObject jsonProduct) throws JSONException {
		if(!jsonProduct.isNull("id")) {
			id = jsonProduct.getString("id");
		}
		if(!jsonProduct.isNull("productName")) {
			productName = jsonProduct.getString("productName");
		}
		if(!jsonProduct.isNull("catalogName")) {
			catalogName = jsonProduct.getString("catalogName");
		}
		if(!jsonProduct.isNull("startTimeFormat")) {
			startTimeFormat = jsonProduct.getString("startTimeFormat");
		}
		if(!jsonProduct.isNull("endTimeFormat")) {
			endTimeFormat = jsonProduct.getString("endTimeFormat");
		}
		if(!jsonProduct.isNull("imageBASE64")) {
			imageBASE64 = jsonProduct.getString("imageBASE64");
		}
		// The JSON key is spelled "imageURL" while the field is imageUrl; renaming either side
		// breaks the mapping.
		if(!jsonProduct.isNull("imageURL")) {
			imageUrl = jsonProduct.getString("imageURL");
		}
		if(!jsonProduct.isNull("company")) {
			company = new Company(jsonProduct.getJSONObject("company"));
		}
		if(!jsonProduct.isNull("lastest2Comments")) { // 最近2条评价
			lastest2Comments = Comment.convert(jsonProduct.getJSONArray("lastest2Comments"));
		}
		if(!jsonProduct.isNull("countDownTimeString")) {
			countDownTimeString = jsonProduct.getString("countDownTimeString");
		}
		if(!jsonProduct.isNull("discount")) {
			discount = jsonProduct.getString("discount");
		}
		if(!jsonProduct.isNull("priceOrigin")) {
			priceOrigin = jsonProduct.getString("priceOrigin");
		}
		if(!jsonProduct.isNull("price")) {
			price = jsonProduct.getString("price");
		}
		if(!jsonProduct.isNull("rules")) {
			rules = jsonProduct.getString("rules");
		}
		if(!jsonProduct.isNull("intro")) {
			setIntro(jsonProduct.getString("intro"));
		}
		// A value that is neither a number nor a numeric string makes getInt throw JSONException,
		// and construction fails.
		if(!jsonProduct.isNull("ownersCount")) {
			setOwnersCount(jsonProduct.getInt("ownersCount"));
		}
		if(!jsonProduct.isNull("starScore")) {
			setStarScore(jsonProduct.getInt("starScore"));
		}
		if(!jsonProduct.isNull("starTimes")) {
			setStarTimes(jsonProduct.getInt("starTimes"));
		}
		if(!jsonProduct.isNull("commentsCount")) {
			setCommentsCount(jsonProduct.getInt("commentsCount"));
		}
		// These keys are checked with has() rather than isNull(), so when present they must hold a
		// boolean or number of the right kind, or the constructor throws JSONException.
		if(jsonProduct.has("typeGood")){
			setTypeGood(jsonProduct.getBoolean("typeGood"));
		}
		if(jsonProduct.has("typeCard")){
			setTypeCard(jsonProduct.getBoolean("typeCard"));
		}
		if(jsonProduct.has("typeStore")){
			setTypeStore(jsonProduct.getBoolean("typeStore"));
		}
		if(jsonProduct.has("maxCount")){
			setMaxCount(jsonProduct.getInt("maxCount"));
		}
		// This reads ownersCount a second time; when the key holds a value the result matches the
		// earlier read.
		if(!jsonProduct.isNull("ownersCount")){
			setOwnersCount(jsonProduct.getInt("ownersCount"));
		}
		if(jsonProduct.has("needPrint")){
    		setNeedPrint(jsonProduct.getBoolean("needPrint"));
		}
	}

	public String getFavType() {
		return favType;
	}

	public void setFavType(String favType) {
		this.favType = favType;
	}

	/**
	 * @return the discount
	 */
	public String getDiscount() {
		return discount;
	}

	/**
	 * @param discount the discount to set
	 */
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	
	/**
	 * @return the startTimeFormat
	 */
	public String getStartTimeFormat() {
		return startTimeFormat;
	}

	/**
	 * @param startTimeFormat the startTimeFormat to set
	 */
	public void setStartTimeFormat(String startTimeFormat) {
		this.startTimeFormat = startTimeFormat;
	}

	public Boolean getNeedPrint() {
		return needPrint;
	}

	public void setNeedPrint(Boolean needPrint) {
		this.needPrint = needPrint;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	/**
	 * @return the endTimeFormat
	 */
	public String getEndTimeFormat() {
		return endTimeFormat;
	}

	/**
	 * @param endTimeFormat the endTimeFormat to set
	 */
	public void setEndTimeFormat(String endTimeFormat) {
		this.endTimeFormat = endTimeFormat;
	}

	/**
	 * @return the countDownTimeString
	 */
	public String getCountDownTimeString() {
		return countDownTimeString;
	}

	/**
	 * @param countDownTimeString the countDownTimeString to set
	 */
	public void setCountDownTimeString(String countDownTimeString) {
		this.countDownTimeString = countDownTimeString;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @return the intro
	 */
	public String getIntro() {
		return intro;
	}

	/**
	 * @return the imageBASE64
	 */
	public String getImageBASE64() {
		return imageBASE64;
	}

	/**
	 * @param imageBASE64 the imageBASE64 to set
	 */
	public void setImageBASE64(String imageBASE64) {
		this.imageBASE64 = imageBASE64;
	}

	/**
	 * @return the productName
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * @param productName the productName to set
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * @param intro the intro to set
	 */
	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * @return the ownersCount
	 */
	public Integer getOwnersCount() {
		return ownersCount;
	}

	/**
	 * @param ownersCount the ownersCount to set
	 */
	public void setOwnersCount(Integer ownersCount) {
		this.ownersCount = ownersCount;
	}

	/**
	 * @return the starScore
	 */
	public Integer getStarScore() {
		return starScore;
	}

	/**
	 * @param starScore the starScore to set
	 */
	public void setStarScore(Integer starScore) {
		this.starScore = starScore;
	}

	/**
	 * @return the starTimes
	 */
	public Integer getStarTimes() {
		return starTimes;
	}

	/**
	 * @param starTimes the starTimes to set
	 */
	public void setStarTimes(Integer starTimes) {
		this.starTimes = starTimes;
	}

	/**
	 * @return the commentsCount
	 */
	public Integer getCommentsCount() {
		return commentsCount;
	}

	/**
	 * @param commentsCount the commentsCount to set
	 */
	public void setCommentsCount(Integer commentsCount) {
		this.commentsCount = commentsCount;
	}

	/**
	 * @return the company
	 */
	public Company getCompany() {
		return company;
	}

	/**
	 * @param company the company to set
	 */
	public void setCompany(Company company) {
		this.company = company;
	}

	/**
	 * @return the lastest2Comments
	 */
	public List<Comment> getLastest2Comments() {
		return lastest2Comments;
	}

	/**
	 * @param lastest2Comments the lastest2Comments to set
	 */
	public void setLastest2Comments(List<Comment> lastest2Comments) {
		this.lastest2Comments = lastest2Comments;
	}
	
	/**
	 * @param comment the comment to be added
	 */
	public void addComment(Comment comment) {
		this.lastest2Comments.add(comment);
	}

	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * @param price the price to set
	 */
	public void setPrice(String price) {
		this.price = price;
	}
	
	/**
	 * @return the priceOrigin
	 */
	public String getPriceOrigin() {
		return priceOrigin;
	}

	/**
	 * @param priceOrigin the priceOrigin to set
	 */
	public void setPriceOrigin(String priceOrigin) {
		this.priceOrigin = priceOrigin;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the rules
	 */
	public String getRules() {
		return rules;
	}

	/**
	 * @param rules the rules to set
	 */
	public void setRules(String rules) {
		this.rules = rules;
	}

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

	/**
	 * @return the maxCount
	 */
	public Integer getMaxCount() {
		return maxCount;
	}

	/**
	 * @param maxCount the maxCount to set
	 */
	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * @param jsonProducts the JSONArray to be converted
	 * @return the [List] Product array
	 * @throws JSONException 
	 */
	public static ArrayList<Product> convert(JSONArray jsonProducts) throws JSONException {
		ArrayList<Product> products = new ArrayList<Product>();
		int size = jsonProducts.length();
    	for(int i = 0; i < size; i++){
    		// A single element that is not an object, or that fails to parse, throws and no
    		// partial list is returned.
    		products.add(new Product(jsonProducts.getJSONObject(i)));
    	}
		return products;
	}
}
