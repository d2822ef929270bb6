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
	private String remainderAmount;
	private String maxCreditAmount;
	private String skuLogoUrl;
	private Map<String, String> userCostUnitMap;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRemainderAmount() {
		return remainderAmount;
	}

	public void setRemainderAmount(String remainderAmount) {
		this.remainderAmount = remainderAmount;
	}

	public String getMaxCreditAmount() {
		return maxCreditAmount;
	}

	public void setMaxCreditAmount(String maxCreditAmount) {
		this.maxCreditAmount = maxCreditAmount;
	}

	public String getSkuLogoUrl() {
		return skuLogoUrl;
	}

	public void setSkuLogoUrl(String skuLogoUrl) {
		this.skuLogoUrl = skuLogoUrl;
	}

	public Map<String, String> getUserCostUnitMap() {
		return userCostUnitMap;
	}

	public void setUserCostUnitMap(Map<String, String> userCostUnitMap) {
		this.userCostUnitMap = userCostUnitMap;
	}
}
