/*
 * Builds a SQLite file with the older table layout and one row left in SENDING, then opens the
 * singleton outbox on it with init. The cases run in order on that shared state. They first check
 * that the interrupted row is due again after startup, and then the order rows are claimed in,
 * rescheduling, failing and retrying. Times passed to claimNextDue and the other calls are plain
 * millisecond numbers, so they can be compared with the created and next-attempt values the test
 * sets.
 */
package com.alrito.erp.weightscale.outbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The queue on a SQLite file that an earlier version left with a row still SENDING and no
 * sent_by_device column. The outbox is a singleton opened once, so the cases run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WeightScaleOutboxTest {

	/**
	 * getInstance gives the same outbox to both cases. It is opened only once, in openOlderFile.
	 */
	private static final WeightScaleOutbox outbox = WeightScaleOutbox.getInstance();

	@BeforeAll
	static void openOlderFile() throws Exception {
		String file = Files.createTempDirectory("outbox").resolve("outbox.db").toString();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file)) {
			// This table has no sent_by_device column, so init has to open a file without it.
			c.createStatement().execute("CREATE TABLE pending_save (id TEXT PRIMARY KEY, request_entity_type TEXT,"
					+ " line_code TEXT, item_code TEXT, net_qty TEXT, package_qty TEXT, operator TEXT, status TEXT,"
					+ " attempts INTEGER, last_error TEXT, created_at INTEGER, next_attempt_at INTEGER)");
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO pending_save (id, line_code, net_qty, status,"
					+ " attempts, created_at, next_attempt_at) VALUES (?,?,?,?,?,?,?)")) {
				// The row has attempts 2, and both its created and next-attempt times are 1, so
				// any later time finds it due.
				ps.setString(1, "interrupted");
				ps.setString(2, "L0");
				ps.setString(3, "2.5");
				ps.setString(4, "SENDING");
				ps.setInt(5, 2);
				ps.setLong(6, 1);
				ps.setLong(7, 1);
				ps.executeUpdate();
			}
		}
		outbox.init(file);
	}

	@Test
	@Order(1)
	void rowsLeftSendingAreDueAgainAfterStartup() {
		assertEquals(1, outbox.pendingCountProperty().get());
		// At time 2 the row, due at 1, is claimed with its attempts kept. Without the column,
		// sentByDevice reads as true, and the text "2.5" comes back as a BigDecimal.
		PendingSave save = outbox.claimNextDue(2);
		assertEquals("interrupted", save.getId());
		assertEquals(2, save.getAttempts());
		assertTrue(save.isSentByDevice());
		assertEquals(new BigDecimal("2.5"), save.getNetQty());
		// a claimed row still counts as waiting until it is deleted
		assertEquals(1, outbox.countPending());
		outbox.delete(save.getId());
		assertEquals(0, outbox.pendingCountProperty().get());
	}

	@Test
	@Order(2)
	void claimRescheduleFailAndRetry() {
		PendingSave manual = PendingSave.create("REQ", "L1", "I1", new BigDecimal("1E+3"), new BigDecimal("0.250"), "op",
				false, 100);
		// The older row was created at 50 but is held back until 500.
		PendingSave older = PendingSave.create("REQ", "L2", "I2", BigDecimal.ONE, null, "op", true, 50);
		older.setNextAttemptAt(500);
		outbox.enqueue(manual);
		outbox.enqueue(older);
		assertEquals(2, outbox.pendingCountProperty().get());

		// the older row is not due yet, so the newer one comes first
		PendingSave claimed = outbox.claimNextDue(200);
		assertEquals("L1", claimed.getLineCode());
		assertEquals(PendingSaveStatus.SENDING, claimed.getStatus());
		// The net quantity, entered as 1E+3, comes back as "1000", while the package quantity
		// keeps its trailing zero as "0.250".
		assertEquals("1000", claimed.getNetQty().toString());
		assertEquals("0.250", claimed.getPackageQty().toString());
		assertFalse(claimed.isSentByDevice());
		assertNull(outbox.claimNextDue(200));

		outbox.reschedule(manual.getId(), 1, 300, "timeout");
		// At 600 both rows are due (L1 was rescheduled to 300), and L2 is the one claimed.
		assertEquals("L2", outbox.claimNextDue(600).getLineCode());
		// The 600-character error is stored cut to 500. L1 still counts as pending, and L2 counts
		// as failed.
		outbox.markFailed(older.getId(), 10, "x".repeat(600));
		assertEquals(1, outbox.pendingCountProperty().get());
		assertEquals(1, outbox.failedCountProperty().get());
		PendingSave failed = outbox.listAll().get(0);
		assertEquals(PendingSaveStatus.FAILED, failed.getStatus());
		assertEquals(500, failed.getLastError().length());

		outbox.retryFailed();
		assertEquals(0, outbox.failedCountProperty().get());
		// After retryFailed, L2 is due again even at time 1 with 0 attempts. L1, rescheduled to
		// 300, is not due yet.
		PendingSave retried = outbox.claimNextDue(1);
		assertEquals("L2", retried.getLineCode());
		assertEquals(0, retried.getAttempts());
	}
}
