/*
 * Immutable business-district record. pid points at the parent's id, so districts form a tree that
 * is looked up by id.
 */
package dordevia.huidian.domain;

import java.io.Serializable;

/**
 * @Description: 商圈
 */
public class Cbd implements Serializable {

	/**
	 * Kept fixed so serialized districts still read back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 3517280619840263412L;

	/**
	 * id，"-1"为"全部"
	 */
	private String id;
	/**
	 * 名称
	 */
	private String name;
	/**
	 * 上级商圈的id，一级商圈为"0"
	 */
	private String pid;

	public Cbd(String id, String name, String pid) {
		this.id = id;
		this.name = name;
		this.pid = pid;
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
}
