/*
 * Covers how WeightScaleResult gathers outcomes. accumulate takes ResultDTOs or other
 * WeightScaleResults, keeps the failed flag once it is set, and records error types. Messages are
 * joined with ",\n" when accumulated and with "\n" by failure.
 */
package com.alrito.erp.weightscale.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrito.common.ResultDTO;
import com.alrito.common.constants.NaMaErrors;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * How step outcomes and server failures are gathered into one result.
 */
class WeightScaleResultTest {

	@Test
	void serverResultsBringTheirFailureMessagesAndErrorTypes() {
		WeightScaleResult saved = new WeightScaleResult();
		// An empty ResultDTO counts as a success and carries no error type.
		saved.accumulate(new ResultDTO());
		assertFalse(saved.isFailed());
		assertFalse(saved.hasErrorType(NaMaErrors.WEIGHTED_BEFORE));

		ResultDTO leaf = ResultDTO.fail("weighted before");
		leaf.setErrorType(NaMaErrors.WEIGHTED_BEFORE.name());
		ResultDTO root = new ResultDTO();
		root.setFailed(true);
		root.setSubResults(List.of(leaf, ResultDTO.fail("line closed")));

		WeightScaleResult result = new WeightScaleResult();
		// Only the two failed leaves are gathered, and the failure flag and WEIGHTED_BEFORE error
		// type come with them.
		result.accumulate(ResultDTO.findLeafFailureResults(root));
		assertTrue(result.isFailed());
		assertTrue(result.hasErrorType(NaMaErrors.WEIGHTED_BEFORE));
		assertEquals("weighted before,\nline closed", result.getEnMessage());
		// A later success does not clear an earlier failure.
		result.accumulate(new ResultDTO());
		assertTrue(result.isFailed());
	}

	@Test
	void failureStaysOnceAccumulatedAndMessagesJoin() {
		WeightScaleResult total = new WeightScaleResult();
		// Placeholders {0} to {3} are filled from the arguments, so this reads "Net weight must be
		// between 10 kg and 11 kg".
		total.failure("Net weight must be between {0} {1} and {2} {3}", 10, "kg", 11, "kg");
		total.failure("Printing sticker failed");
		assertEquals("Net weight must be between 10 kg and 11 kg\nPrinting sticker failed", total.getArMessage());

		WeightScaleResult ok = new WeightScaleResult();
		ok.setEnMessage("saved");
		// Accumulating appends the other result's message after ",\n". The failed flag stays set,
		// because the accumulated result did not fail.
		total.accumulate(ok);
		assertTrue(total.isFailed());
		assertEquals("Net weight must be between 10 kg and 11 kg\nPrinting sticker failed,\nsaved", total.getEnMessage());
	}
}
