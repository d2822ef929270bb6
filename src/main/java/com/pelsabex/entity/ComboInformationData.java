/*
 * Getter-only holder of the user's current product as parsed from JSON. Times and amounts are kept
 * exactly as the strings received.
 */
package com.pelsabex.entity;

import java.util.Map;

/**
 * The user's current product: times as "yyyy-MM-dd hh:mm:ss", amounts, logo and the cost of each unit.
 */
public class ComboInformationData {
	private String productId;
	private String productName;
	private String productDesc;
	private String startTime;
	private String endTime;
	/**
	 * Both amounts are strings, so they must be parsed before any comparison or arithmetic.
	 */
	private String remainderAmount;
	private String maxCreditAmount;
	private String skuLogoUrl;
	/**
	 * Maps each unit name to its cost text; Gson leaves it null when the reply has no such key.
	 */
	private Map<String, String> userCostUnitMap;

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getRemainderAmount() {
		return remainderAmount;
	}

	public String getMaxCreditAmount() {
		return maxCreditAmount;
	}

	public String getSkuLogoUrl() {
		return skuLogoUrl;
	}

	public Map<String, String> getUserCostUnitMap() {
		return userCostUnitMap;
	}
}
