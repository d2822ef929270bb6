/*
 * Plain holder of a contact's id, name and number, plus enlishg and alpha. ContactPerson sorts its
 * list by alpha and groups rows under it.
 */
package com.pelsabex.entity;

/**
 * 联系人: a phone contact with its name in pinyin and its section letter ("#" when not a
 * Latin letter).
 */
public class PersonData {
	private int id;
	private String name;
	private String number;
	private String enlishg;
	/**
	 * ContactPerson calls equals on the previous row's alpha, so a stored contact must never have
	 * a null alpha.
	 */
	private String alpha;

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

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getEnlishg() {
		return enlishg;
	}

	public void setEnlishg(String enlishg) {
		this.enlishg = enlishg;
	}

	public String getAlpha() {
		return alpha;
	}

	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}
}
