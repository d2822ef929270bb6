/*
 * Holds one product offer. It has only getters and no setters or constructor arguments, so its
 * fields can be filled only by reflection, as Gson does when JSONUtil.json2Obj parses a reply.
 */
package com.pelsabex.entity;

import java.io.Serializable;

/**
 * 套餐: one product on sale; forever is "false" for a product that lasts year/month/day.
 */
public class ComboBuyData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String skuId;
	private String skuName;
	private String desc;
	/**
	 * The price is kept as the text received, not as a number, so any arithmetic needs parsing
	 * first.
	 */
	private String price;
	private String skuLogoUrl;
	/**
	 * forever is a string, so compare it as text rather than as a boolean.
	 */
	private String forever;
	/**
	 * year, month and day give the length of a product whose forever is "false".
	 */
	private int year;
	private int month;
	private int day;

	public String getSkuId() {
		return skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public String getDesc() {
		return desc;
	}

	public String getPrice() {
		return price;
	}

	public String getSkuLogoUrl() {
		return skuLogoUrl;
	}

	public String getForever() {
		return forever;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
