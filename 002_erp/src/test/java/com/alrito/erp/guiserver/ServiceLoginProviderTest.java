/*
 * Calls ServiceLoginProvider.login against the server that ErpServerStandIn runs on a local port.
 * It checks the user that a correct login leaves behind, and the exception a wrong password
 * raises.
 */
package com.alrito.erp.guiserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrito.common.exceptions.NaMaServiceExcepption;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.erpserver.ErpServerStandIn;

/**
 * Logs in through CoreWS on the ERP server stand-in (users of its erp-server-data.json).
 */
class ServiceLoginProviderTest {

	@BeforeAll
	static void startServer() throws Exception {
		ErpServerStandIn.start(0, null);
	}

	@AfterAll
	static void stopServer() throws Exception {
		ErpServerStandIn.stop();
	}

	@Test
	void rightPasswordLogsTheUserIn() {
		// After a successful login, getDTOUser returns the user the server resolved.
		ServiceLoginProvider.login(ErpServerStandIn.baseUrl(), "weigh123", "weigher");
		assertEquals("Scale Operator", ServiceLoginProvider.getDTOUser().getName1());
		assertEquals("U-2", ServiceLoginProvider.getDTOUser().getId());
	}

	@Test
	void wrongPasswordIsRefusedWithTheServersResult() {
		// A failed login surfaces as NaMaServiceExcepption, not as a returned result.
		NaMaServiceExcepption e = assertThrows(NaMaServiceExcepption.class,
				() -> ServiceLoginProvider.login(ErpServerStandIn.baseUrl(), "weigh124", "weigher"));
		// The fault info is the server's own failed result, message included.
		assertTrue(e.getFaultInfo().isFailed());
		assertEquals("Wrong login id or password", e.getFaultInfo().getEnglishMessage());
	}
}
