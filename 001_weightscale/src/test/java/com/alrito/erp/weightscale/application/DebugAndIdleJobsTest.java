package com.alrito.erp.weightscale.application;

import static com.alrito.erp.weightscale.application.ScaleProgram.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrito.erp.weightscale.utils.WeightScaleUtils;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.erpserver.ErpServerStandIn;

/**
 * Started in debug mode with a scale that does not answer and a server whose station logs out after
 * one idle minute: the missing serial number, the simulated scale and the idle log out.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DebugAndIdleJobsTest {

	@BeforeAll
	static void startProgram() throws Exception {
		System.setProperty("debug", "true");
		Path data = DIR.resolve("erp-server-data-idle.json");
		Files.writeString(data, new String(ErpServerStandIn.class.getResourceAsStream("/erp-server-data.json").readAllBytes())
				.replace("\"logoutDueToInActivityFor\": 10", "\"logoutDueToInActivityFor\": 1"));
		start(data.toString(), "off");
	}

	@Test
	@Order(1) // before the scale has ever answered
	void withoutTheScalesSerialNumberTheRackCodeAsksToConnectIt() {
		logIn("weigher", "weigh123");
		enter(0, "PKG-1001");
		enter(1, "R-01");
		DialogPane alert = dialog();
		assertEquals(t("There is no connection between the app and scale. Please connect them"), fx(alert::getContentText));
		act(() -> ((Button) alert.lookupButton(ButtonType.OK)).fire());
		until(() -> log(DIR).contains("Writing PWR 1"));
		assertTrue(fx(() -> button("packageWeight").isDisabled()));
	}

	@Test
	void debugModesScaleWindowWeighsTaresAndZeroes() {
		scale.type("on");
		logIn("weigher", "weigh123");
		click("reconnect");
		until(() -> "123456".equals(fx(WeightScaleUtils.serialNumber::get)));
		scale.type("off");
		ErpServerStandIn.received().saves.clear();
		scan("PKG-1002", "R-02");
		increase(2);
		click("packageWeight");
		until(() -> fx(() -> main().getScaleScreen().getPackageWeight()) == 100);
		increase(15);
		click("printSticker");
		until(() -> ErpServerStandIn.received().saves.size() == 1);
		assertEquals(0, new BigDecimal("750").compareTo((BigDecimal) ErpServerStandIn.received().saves.get(0).get("weightedQty")));
		click("zero");
		assertEquals(0, fx(() -> main().getScaleScreen().getPackageWeight()));
		// each click is 50 g on a kilogram line too
		scan("PKG-1001", "R-01");
		increase(5);
		assertEquals(0.25, fx(() -> main().getScaleScreen().getNetWeight()));
	}

	@Test
	void noInputForTheConfiguredMinuteLogsOut() throws Exception {
		logIn("weigher", "weigh123");
		// any input event (the window's own mouse events too) restarts the minute, so allow a few seconds more
		Thread.sleep(55000);
		until(() -> fx(() -> root() instanceof WeightScaleLoginScreen));
	}

	private static void increase(int times) {
		for (int i = 0; i < times; i++)
			click("Increase");
	}
}
