/*
 * Drains the outbox on a background thread. Three seconds after each pass ends, it claims due rows
 * one by one and sends each to the server. A successful send deletes the row and hands sticker
 * printing to a second single thread, so slow printing does not hold up the queue. A send that
 * throws, is refused, or returns no print id is retried with growing delays and marked FAILED on
 * the tenth try. A reply flagged as weighted before is deleted without a retry.
 */
package com.alrito.erp.weightscale.outbox;

import com.alrito.common.Pair;
import com.alrito.common.constants.NaMaErrors;
import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.erp.weightscale.utils.ServiceProvider;
import com.alrito.erp.weightscale.utils.WeightScaleResult;
import com.alrito.erp.weightscale.utils.WeightScaleUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WeightScaleOutboxWorker {
	private static final int TICK_SECONDS = 3;
	private static final int MAX_ATTEMPTS = 10;
	private static final long BASE_BACKOFF_SECONDS = 5;
	private static final long MAX_BACKOFF_SECONDS = 300;
	private static final long SLOW_SEND_SECONDS = 30;

	private static WeightScaleOutboxWorker instance;

	/**
	 * A single thread, so claims and sends never run in parallel; it is null while the worker is
	 * stopped.
	 */
	private ScheduledExecutorService executor;
	private ExecutorService printer;

	private WeightScaleOutboxWorker() {
	}

	public static WeightScaleOutboxWorker getInstance() {
		if (instance == null) {
			instance = new WeightScaleOutboxWorker();
		}
		return instance;
	}

	public synchronized void start() {
		// Returns at once if already started. Both threads are daemons, so they do not keep the
		// JVM running.
		if (executor != null)
			return;
		executor = Executors.newSingleThreadScheduledExecutor((r) -> {
			Thread t = new Thread(r, "weight-scale-outbox-worker");
			t.setDaemon(true);
			t.setUncaughtExceptionHandler((thread, e) -> NaMaLogger.error(e));
			return t;
		});
		printer = Executors.newSingleThreadExecutor((r) -> {
			Thread t = new Thread(r, "weight-scale-sticker-printer");
			t.setDaemon(true);
			t.setUncaughtExceptionHandler((thread, e) -> NaMaLogger.error(e));
			return t;
		});
		// The delay counts from the end of each pass, so a long drain never overlaps the next one;
		// the first pass runs 3 seconds after start.
		executor.scheduleWithFixedDelay(this::safeDrain, TICK_SECONDS, TICK_SECONDS, TimeUnit.SECONDS);
	}

	/**
	 * shutdownNow interrupts both threads. A row whose send does not complete stays SENDING until
	 * the outbox's init puts it back to PENDING.
	 */
	public synchronized void stop() {
		if (executor != null)
			executor.shutdownNow();
		executor = null;
		if (printer != null)
			printer.shutdownNow();
		printer = null;
	}

	/**
	 * Catching every Throwable matters here, because an exception escaping a
	 * scheduleWithFixedDelay task cancels all later runs.
	 */
	private void safeDrain() {
		try {
			drain();
		} catch (Throwable t) {
			NaMaLogger.error(t);
		}
	}

	private void drain() {
		WeightScaleOutbox outbox = WeightScaleOutbox.getInstance();
		PendingSave save;
		// Loops until no row is due, so a backlog is cleared in one pass rather than one row per
		// tick.
		while ((save = outbox.claimNextDue(System.currentTimeMillis())) != null) {
			process(outbox, save);
		}
	}

	private void process(WeightScaleOutbox outbox, PendingSave save) {
		WeightScaleResult writeResult = new WeightScaleResult();
		long startedAt = System.currentTimeMillis();
		String tempPrintId;
		try {
			tempPrintId = ServiceProvider.getInstance().writePreparationDoc(save.getRequestEntityType(),
					save.getLineCode(), save.getNetQty(), save.getPackageQty(), save.isSentByDevice(), writeResult);
		} catch (Exception e) {
			NaMaLogger.error(e);
			logOutcome(outbox, save, startedAt, "failed with " + ObjectChecker.toStringOrEmpty(e.getMessage()));
			retryOrFail(outbox, save, ObjectChecker.toStringOrEmpty(e.getMessage()));
			return;
		}

		// This check comes before the failure check, so a row the server already holds is removed
		// instead of retried.
		if (writeResult.hasErrorType(NaMaErrors.WEIGHTED_BEFORE)) {
			logOutcome(outbox, save, startedAt,
					"was weighted before, so Corvane already has it and it is dropped from the queue");
			outbox.delete(save.getId());
			return;
		}

		// An empty print id counts as a failure even when the result reports success. The stored
		// error is the first non-empty of the two result messages.
		if (writeResult.isFailed() || ObjectChecker.isEmptyOrNull(tempPrintId)) {
			String error = ObjectChecker
					.getFirstNotEmptyObj(new String[] { writeResult.getEnMessage(), writeResult.getArMessage() });
			logOutcome(outbox, save, startedAt,
					"was refused by the server: " + ObjectChecker.toStringOrEmpty(error));
			retryOrFail(outbox, save, error);
			return;
		}

		logOutcome(outbox, save, startedAt, "was saved");
		// The row is deleted before printing, so a failed print never sends the weight again.
		outbox.delete(save.getId());
		printOnTheSideThread(outbox, save, tempPrintId);
	}

	private void printOnTheSideThread(WeightScaleOutbox outbox, PendingSave save, String tempPrintId) {
		ExecutorService currentPrinter = printer;
		// With no live printer thread, for example after stop, the sticker is printed on the
		// worker thread instead.
		if (currentPrinter == null || currentPrinter.isShutdown()) {
			printStickerQuietly(outbox, save, tempPrintId);
			return;
		}
		currentPrinter.submit(() -> printStickerQuietly(outbox, save, tempPrintId));
	}

	private void logOutcome(WeightScaleOutbox outbox, PendingSave save, long startedAt, String outcome) {
		// Whole seconds by integer division: 29999 ms logs as 29s and is not marked SLOW. The
		// attempt shown is the stored count plus one.
		long seconds = (System.currentTimeMillis() - startedAt) / 1000L;
		String slow = (seconds >= SLOW_SEND_SECONDS) ? "SLOW " : "";
		NaMaLogger.info(slow + "Weight scale outbox: line " + save.getLineCode() + " " + outcome + " after " + seconds
				+ "s, attempt " + (save.getAttempts() + 1) + ", " + outbox.countPending() + " still waiting");
	}

	private void printStickerQuietly(WeightScaleOutbox outbox, PendingSave save, String tempPrintId) {
		Pair<String, String> lineAndTempId = new Pair<>(save.getLineCode(), tempPrintId);
		WeightScaleResult printResult = new WeightScaleResult();
		try {
			WeightScaleUtils.printSticker(lineAndTempId, printResult);
			// Recorded whenever printSticker returns, even if printResult reports a failure.
			outbox.setLastPrintedLineAndTempId(lineAndTempId);
			if (printResult.isFailed()) {
				NaMaLogger.error("Line {0} was saved but its sticker failed to print: {1}", save.getLineCode(),
						printResult.getEnMessage());
			}
		} catch (Exception e) {
			NaMaLogger.error(e);
		}
	}

	private void retryOrFail(WeightScaleOutbox outbox, PendingSave save, String error) {
		// attempts counts this try. At 10 the row is marked FAILED, so it is sent at most ten
		// times before retryFailed is needed.
		int attempts = save.getAttempts() + 1;
		if (attempts >= MAX_ATTEMPTS) {
			outbox.markFailed(save.getId(), attempts, error);
		} else {
			long nextAttemptAt = System.currentTimeMillis() + backoffMillis(attempts);
			outbox.reschedule(save.getId(), attempts, nextAttemptAt, error);
		}
	}

	private long backoffMillis(int attempts) {// 5s, 10s, 20s ... capped at 5 min
		// Attempt 1 gives 5s and attempt 3 gives 5*4 = 20s. Attempt 6 gives 160s, and attempt 7
		// would give 320s but is capped at 300s.
		long seconds = Math.min(MAX_BACKOFF_SECONDS, (long) (BASE_BACKOFF_SECONDS * Math.pow(2, attempts - 1)));
		return seconds * 1000L;
	}
}
