/*
 * Immutable branch-store record with name, address, route, phone and location. distance and both
 * coordinates are strings, so a caller must parse gpsLat and gpsLong before using them as numbers.
 */
package dordevia.huidian.domain;

import java.io.Serializable;

/**
 * @Description: 分店
 */
public class Store implements Serializable {

	private static final long serialVersionUID = 7406718224683505172L;

	/**
	 * 分店名
	 */
	private String name;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 乘车路线
	 */
	private String route;
	/**
	 * 距离（公里）
	 */
	private String distance;
	/**
	 * 电话
	 */
	private String tels;
	/**
	 * 纬度
	 */
	private String gpsLat;
	/**
	 * 经度
	 */
	private String gpsLong;

	/**
	 * Argument order matters because every parameter is a String: latitude comes before longitude.
	 */
	public Store(String name, String address, String route, String distance, String tels, String gpsLat,
			String gpsLong) {
		this.name = name;
		this.address = address;
		this.route = route;
		this.distance = distance;
		this.tels = tels;
		this.gpsLat = gpsLat;
		this.gpsLong = gpsLong;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getRoute() {
		return route;
	}

	public String getDistance() {
		return distance;
	}

	public String getTels() {
		return tels;
	}

	public String getGpsLat() {
		return gpsLat;
	}

	public String getGpsLong() {
		return gpsLong;
	}
}
