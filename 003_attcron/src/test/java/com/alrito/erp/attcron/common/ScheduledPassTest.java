package com.alrito.erp.attcron.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrito.erp.attcron.StandIns;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

/**
 * The cron of the ERP's config (here every second) repeats the pass: new punches reach the ERP
 * and the last fetch date is saved again.
 */
class ScheduledPassTest {

	private static String savedDate() {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(TaskExecutorHolder.FILE_NAME)) {
			properties.load(in);
		} catch (Exception e) {
			// read again while a pass writes the file
		}
		return properties.getProperty("last_fetching_transaction_date", "");
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void scheduledPassesSendNewPunchesAndSaveTheDate() throws Exception {
		StandIns.start("* * * * * *");
		Properties properties = StandIns.properties("ZK-01");
		TaskExecutorHolder.createPropertiesFile(properties);
		TaskExecutorHolder.startCron(properties);
		String first = savedDate();
		StandIns.punch("E-900");
		waitFor(() -> StandIns.receivedCodes("ZK-01").contains("E-900"));
		waitFor(() -> savedDate().compareTo(first) > 0);
		TaskExecutorHolder.cancelTasks();
	}
}
