/*
 * Immutable product-category node. pid links categories into a tree, and iconIndex selects an
 * entry of an icon array, so it has to stay within that array's bounds.
 */
package dordevia.huidian.domain;

import java.io.Serializable;

/**
 * @Description: 商品分类
 */
public class GoodsType implements Serializable {

	/**
	 * Kept fixed so serialized categories written earlier still read back after compatible
	 * changes.
	 */
	private static final long serialVersionUID = -5618395726061804133L;

	/**
	 * id，"-1"为"全部"
	 */
	private String id;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 上级分类的id，一级分类为"0"
	 */
	private String pid;
	/**
	 * 图标下标（Constant.typesImgIds）
	 */
	private int iconIndex;

	public GoodsType(String id, String name, String pid, int iconIndex) {
		this.id = id;
		this.name = name;
		this.pid = pid;
		this.iconIndex = iconIndex;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPid() {
		return pid;
	}

	public int getIconIndex() {
		return iconIndex;
	}
}
