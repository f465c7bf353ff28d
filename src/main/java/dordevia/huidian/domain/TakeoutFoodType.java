/*
 * Immutable takeout category built from four strings. Only the name can be read back; id, orderNum
 * and type stay inside the object and its serialized form.
 */
package dordevia.huidian.domain;

import java.io.Serializable;

/**
 * @Description: 外卖分类
 */
public class TakeoutFoodType implements Serializable {

	private static final long serialVersionUID = 8852016403945577713L;

	/**
	 * id
	 */
	private String id;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 排序号
	 */
	private String orderNum;
	/**
	 * 类型
	 */
	private String type;

	public TakeoutFoodType(String id, String name, String orderNum, String type) {
		this.id = id;
		this.name = name;
		this.orderNum = orderNum;
		this.type = type;
	}

	public String getName() {
		return name;
	}
}
