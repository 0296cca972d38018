package com.dorverix.geonlinelearning.entity;

/**
 * One tile of the home grid, built on the client: id, name, the drawable name of its icon and a
 * short description.
 */
public class HomeCategoryEntity {
	private int id;
	private String name;
	/**
	 * This is a drawable name, not a resource id. It is resolved by name, so renaming the drawable
	 * breaks the tile.
	 */
	private String icon;
	private String desc;

	public HomeCategoryEntity(int id, String name, String icon, String desc) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.desc = desc;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
