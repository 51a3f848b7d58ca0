/*
 * Plain holder for three counts, with getters and setters and no logic; nothing ties total to the
 * other two, so success plus error need not equal total.
 */
package com.syverio.updatefields.response;

/**
 * Counts of an update call's entries: total, succeeded and failed.
 */
public class UpdateSummary {
	private int total_count;
	private int success_count;
	private int error_count;

	public int getTotal_count() {
		return total_count;
	}
	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}
	public int getSuccess_count() {
		return success_count;
	}
	public void setSuccess_count(int success_count) {
		this.success_count = success_count;
	}
	public int getError_count() {
		return error_count;
	}
	public void setError_count(int error_count) {
		this.error_count = error_count;
	}
}
