/*
 * Immutable id and name pair for a city or province. It is serializable, so it can be written with
 * SerizlizationUtil.
 */
package dordevia.huidian.domain;

import java.io.Serializable;

/**
 * @Description: 城市（一级为省份）
 */
public class City implements Serializable {

	private static final long serialVersionUID = -2270931185573408857L;

	/**
	 * id
	 */
	private String id;
	/**
	 * 名称
	 */
	private String name;

	public City(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
