/*
 * Key names read from attcron.properties; NAMA_URL, CLIENT_ID, CLIENT_SECRET and the config file
 * code are required before the cron starts.
 */
package com.alrito.erp.attcron.common;

public interface AttCronPropertiesNames {

	// the properties names needed in the configuration file

	public static final String NAMA_URL = "nama_url";
	public static final String CLIENT_ID = "client_id";
	public static final String CLIENT_SECRET = "client_secret";
	public static final String NAMA_ATTENDANCE_MACHINE_CONFIG_FILE_CODE = "config_file_code";

	/**
	 * Optional; written back into the file after each scheduled fetch pass.
	 */
	public static final String LAST_FETCHING_DATE = "last_fetching_transaction_date";
}
