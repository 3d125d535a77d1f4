/*
 * Holds one send record: when a batch went out, as a string, and how many records it held.
 */
package com.alrito.erp.attcron.common;

public class SentRecordStats {

	private String sentOnDate;
	private Integer records;

	public SentRecordStats() {
	}

	public SentRecordStats(String dateTime, Integer records) {
		this.sentOnDate = dateTime;
		this.records = records;
	}

	/**
	 * Named getDate rather than getSentOnDate, so bean-based serializers expose the field as
	 * "date".
	 */
	public String getDate() {
		return sentOnDate;
	}

	public void setDate(String dateTime) {
		this.sentOnDate = dateTime;
	}

	public Integer getRecords() {
		return records;
	}

	public void setRecords(Integer records) {
		this.records = records;
	}
}
