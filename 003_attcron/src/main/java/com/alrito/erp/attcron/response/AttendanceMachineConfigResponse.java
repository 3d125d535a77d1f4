/*
 * Mutable bean that carries one attendance machine's settings: connection address and login, cron
 * schedule, transaction fetch date range, database connection details, queries and field mapping
 * lines. Every value is kept exactly as set, and no setter checks, parses or converts anything.
 * Only isAnyDataEmpty applies a rule across fields.
 */
package com.alrito.erp.attcron.response;

import com.alrito.common.attcron.NamaAttCronResponseMapping;
import com.alrito.common.utilities.ObjectChecker;

import java.util.List;

public class AttendanceMachineConfigResponse {
	private String machineUrl;
	private String username;
	private String password;
	private String cronExpression;
	/**
	 * Start and end dates are held as raw strings, and their format is left to whoever reads them.
	 */
	private String fetchingTransactionStartDate;
	private String fetchingTransactionEndDate;
	/**
	 * Defaults to false. The getter uses the get prefix instead of is.
	 */
	private boolean onlyWorkManually;
	private String machineConnectionType;
	private String databasePort;
	private String databaseName;
	private String sqlQuery;
	private String readForPeriodQuery;
	/**
	 * The list reference is stored and returned as given, so changes made by a caller show up in
	 * this object.
	 */
	private List<NamaAttCronResponseMapping> mappingLines;

	public String getMachineUrl() {
		return machineUrl;
	}

	public void setMachineUrl(String machineUrl) {
		this.machineUrl = machineUrl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	/**
	 * Checks only the URL, username, password and cron expression through
	 * ObjectChecker.isAnyEmptyOrNull. The date range, connection type, database fields, queries
	 * and mapping lines are not tested, so those can still be null when this returns false.
	 */
	public boolean isAnyDataEmpty() {
		return ObjectChecker.isAnyEmptyOrNull(getMachineUrl(), getUsername(), getPassword(), getCronExpression());
	}

	public String getFetchingTransactionStartDate() {
		return fetchingTransactionStartDate;
	}

	public boolean getOnlyWorkManually() {
		return onlyWorkManually;
	}

	public void setFetchingTransactionStartDate(String fetchingTransactionStartDate) {
		this.fetchingTransactionStartDate = fetchingTransactionStartDate;
	}

	public void setOnlyWorkManually(boolean onlyWorkManually) {
		this.onlyWorkManually = onlyWorkManually;
	}

	public String getMachineConnectionType() {
		return machineConnectionType;
	}

	public void setMachineConnectionType(String machineConnectionType) {
		this.machineConnectionType = machineConnectionType;
	}

	public String getDatabasePort() {
		return databasePort;
	}

	public void setDatabasePort(String databasePort) {
		this.databasePort = databasePort;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	public String getSqlQuery() {
		return sqlQuery;
	}

	public void setSqlQuery(String sqlQuery) {
		this.sqlQuery = sqlQuery;
	}

	public List<NamaAttCronResponseMapping> getMappingLines() {
		return mappingLines;
	}

	public void setMappingLines(List<NamaAttCronResponseMapping> mappingLines) {
		this.mappingLines = mappingLines;
	}

	public String getFetchingTransactionEndDate() {
		return fetchingTransactionEndDate;
	}

	public void setFetchingTransactionEndDate(String fetchingTransactionEndDate) {
		this.fetchingTransactionEndDate = fetchingTransactionEndDate;
	}

	public String getReadForPeriodQuery() {
		return readForPeriodQuery;
	}

	public void setReadForPeriodQuery(String readForPeriodQuery) {
		this.readForPeriodQuery = readForPeriodQuery;
	}
}
