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
	private String price;
	private String skuLogoUrl;
	private String forever;
	private int year;
	private int month;
	private int day;

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSkuLogoUrl() {
		return skuLogoUrl;
	}

	public void setSkuLogoUrl(String skuLogoUrl) {
		this.skuLogoUrl = skuLogoUrl;
	}

	public String getForever() {
		return forever;
	}

	public void setForever(String forever) {
		this.forever = forever;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
}
