/*
 * Lists the three states a queued weight save passes through.
 */
package com.alrito.erp.weightscale.outbox;

public enum PendingSaveStatus {
	PENDING, SENDING, FAILED
}
