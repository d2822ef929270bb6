/*
 * Plain pair of a title and its details, filled through the setters, one per row of the cost list.
 */
package com.pelsabex.entity;

/**
 * One row of the cost list: its title and details.
 */
public class InformationMap {
	private String title;
	private String details;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
