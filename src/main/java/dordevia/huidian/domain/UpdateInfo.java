/*
 * Immutable description of the version offered by the server: its version name, the notes to show,
 * and the address of the installation package.
 */
package dordevia.huidian.domain;

import java.io.Serializable;

/**
 * @Description: 服务器上的版本信息
 */
public class UpdateInfo implements Serializable {

	private static final long serialVersionUID = -1164930734626584720L;

	/**
	 * 版本名
	 */
	private String version;
	/**
	 * 更新说明
	 */
	private String description;
	/**
	 * 安装包地址
	 */
	private String url;

	public UpdateInfo(String version, String description, String url) {
		this.version = version;
		this.description = description;
		this.url = url;
	}

	/**
	 * A version name string; comparing it with the installed version is left to the caller.
	 */
	public String getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}
}
