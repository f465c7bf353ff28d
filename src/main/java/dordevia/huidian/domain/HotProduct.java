/*
 * Immutable pair linking a hot product's id to its image path; both are kept as strings exactly as
 * received.
 */
package dordevia.huidian.domain;

import java.io.Serializable;

/**
 * @Description: 热门产品
 */
public class HotProduct implements Serializable {

	private static final long serialVersionUID = 2936708415307743386L;

	/**
	 * 产品id
	 */
	private String productId;
	/**
	 * 图片地址（相对于图片上传目录）
	 */
	private String imageUrl;

	public HotProduct(String productId, String imageUrl) {
		this.productId = productId;
		this.imageUrl = imageUrl;
	}

	public String getProductId() {
		return productId;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
