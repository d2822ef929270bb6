/*
 * Stand-in for the xUtils library (com.lidroid.xutils), which no registry serves:
 * a query over one entity table with an optional ordering.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** columnName must be a field of the entity; desc orders from the largest value down. */
	public Selector orderBy(String columnName, boolean desc) {
		// Each call replaces the earlier ordering, unlike xUtils, which keeps several.
		this.orderBy = columnName + (desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String getOrderBy() {
		return orderBy;
	}
}
