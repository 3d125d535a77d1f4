/*
 * Points the settings at a file that does not exist, so no server is configured. It opens a fresh
 * outbox in a temporary folder and enqueues four rows that have already made 0, 3, 6 and 9
 * attempts. It then starts the worker and polls listAll for up to 20 seconds, until every row
 * carries an error. Finally it checks each row's attempts, status and next-attempt time.
 */
package com.alrito.erp.weightscale.outbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrito.erp.weightscale.utils.WeightScaleGeneralSettings;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The worker's retry rules when the server cannot be reached (no server is configured): each
 * failed send waits longer, and the tenth marks the row FAILED.
 */
class WeightScaleOutboxWorkerTest {

	@AfterAll
	static void stopWorker() {
		// Stops the singleton worker so it does not keep running after this class.
		WeightScaleOutboxWorker.getInstance().stop();
	}

	@Test
	void unreachableServerBacksOffAndFailsAfterTenAttempts() throws Exception {
		Path dir = Files.createTempDirectory("worker");
		WeightScaleGeneralSettings.setSettingsFilePath(dir.resolve("none.properties").toString());
		WeightScaleOutbox outbox = WeightScaleOutbox.getInstance();
		outbox.init(dir.resolve("outbox.db").toString());
		long before = System.currentTimeMillis();
		// attempts already made -> expected backoff in seconds (5 * 2^(n-1), at most 300)
		long[][] cases = { { 0, 5 }, { 3, 40 }, { 6, 300 } };
		for (long[] c : cases) {
			PendingSave save = PendingSave.create("REQ", "L" + c[0], "I", BigDecimal.TEN, null, "op", true, before);
			save.setAttempts((int) c[0]);
			outbox.enqueue(save);
		}
		// This row already has nine attempts, so its tenth failure turns it FAILED.
		PendingSave last = PendingSave.create("REQ", "L9", "I", BigDecimal.TEN, null, "op", true, before);
		last.setAttempts(9);
		outbox.enqueue(last);

		WeightScaleOutboxWorker.getInstance().start();
		Map<String, PendingSave> rows = new HashMap<>();
		// At most 200 rounds of 100 ms, about 20 seconds, before the assertions run on whatever
		// has been collected.
		for (int i = 0; i < 200 && !(rows.size() == 4 && rows.values().stream().allMatch(s -> s.getLastError() != null)); i++) {
			Thread.sleep(100);
			outbox.listAll().forEach(s -> rows.put(s.getLineCode(), s));
		}
		long after = System.currentTimeMillis();

		for (long[] c : cases) {
			PendingSave s = rows.get("L" + c[0]);
			assertEquals(PendingSaveStatus.PENDING, s.getStatus());
			assertEquals(c[0] + 1, s.getAttempts());
			assertEquals("Can not connect to server", s.getLastError());
			long wait = s.getNextAttemptAt() - before;
			// The wait is measured from before the rows were queued, so the upper bound allows for
			// the time that passed until the send failed.
			assertTrue(wait >= c[1] * 1000 && wait <= c[1] * 1000 + (after - before), "L" + c[0] + " waits " + wait);
		}
		assertEquals(PendingSaveStatus.FAILED, rows.get("L9").getStatus());
		assertEquals(10, rows.get("L9").getAttempts());
		assertEquals(1, outbox.failedCountProperty().get());
	}
}
