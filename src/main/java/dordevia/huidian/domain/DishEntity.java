/*
 * Immutable takeout dish holding a name, a price and a menu category. Price is a boxed Double, so
 * it can be null and needs a check before unboxing.
 */
package dordevia.huidian.domain;

import java.io.Serializable;

/**
 * @Description: 外卖菜品
 */
public class DishEntity implements Serializable {

	private static final long serialVersionUID = -3390530127786920351L;

	/**
	 * 菜名
	 */
	private String name;
	/**
	 * 价格
	 */
	private Double price;
	/**
	 * 所属菜单分类
	 */
	private String menuType;

	public DishEntity(String name, Double price, String menuType) {
		this.name = name;
		this.price = price;
		this.menuType = menuType;
	}

	public String getName() {
		return name;
	}

	public Double getPrice() {
		return price;
	}

	public String getMenuType() {
		return menuType;
	}
}
