package com.alrito.erp.weightscale.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrito.common.constants.NaMaErrors;
import com.alrito.erp.guiserver.ServiceLoginProvider;
import com.alrito.modules.supplychain.contracts.DTOFetchWeightScaleConfigResult;
import com.alrito.modules.supplychain.contracts.DTOParseWeightBarcodeResponse;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javafx.application.Platform;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.erpserver.ErpServerStandIn;

/**
 * The weight scale's calls to the supply-chain service, against the ERP server stand-in (data from
 * its erp-server-data.json), logged in from the settings file as WeightScaleEntryPoint does. The
 * JavaFX toolkit runs as in the program, since the credentials are read from WeightScaleUtils.
 */
class ServiceProviderTest {

	@BeforeAll
	static void startServer() throws Exception {
		// The toolkit runs as in the program, because the credentials are read from
		// WeightScaleUtils. Platform.startup can only succeed once per JVM, and Platform.exit ends
		// it in stopServer.
		Platform.startup(() -> {
		});
		ErpServerStandIn.start(0, null);
		Path settings = Files.createTempDirectory("scale").resolve("weight-scale.properties");
		Files.writeString(settings, "namaServerURL=" + ErpServerStandIn.baseUrl() + "\nloginid=weigher\nloginpassword=weigh123\n");
		WeightScaleGeneralSettings.setSettingsFilePath(settings.toString());
		WeightScaleGeneralSettings.load();
		ServiceLoginProvider.setServerURL(WeightScaleGeneralSettings.getServerURL());
	}

	@AfterAll
	static void stopServer() throws Exception {
		ErpServerStandIn.stop();
		Platform.exit();
	}

	@Test
	void fetchConfigurationGivesTheStationConfig() {
		DTOFetchWeightScaleConfigResult config = ServiceProvider.getInstance().fetchConfiguration();
		assertEquals("sticker-printer", config.getPrinterName());
		assertEquals(10, config.getLogoutDueToInActivityFor());
		assertEquals(Boolean.FALSE, config.getAuthorities().get(1).getAllowManualWeightEntry());
	}

	@Test
	void parseBarcodeGivesTheLineOrTheServersMessage() {
		WeightScaleResult result = new WeightScaleResult();
		DTOParseWeightBarcodeResponse line = ServiceProvider.getInstance().parseBarcode("PKG-1001", result);
		assertFalse(result.isFailed());
		assertEquals("L-1001", line.getLineCode());
		assertEquals("R-01", line.getRackCode());
		assertEquals(0, new BigDecimal("12.5").compareTo(line.getRequiredQty()));
		// The line's UOM comes back as a string and is parsed here into the KG value.
		assertEquals(WeightScaleUOM.KG, WeightScaleUOM.parse(line.getUom()));

		WeightScaleResult unknown = new WeightScaleResult();
		// An unknown barcode gives null, with the failure and the server's English message
		// recorded in the result.
		assertNull(ServiceProvider.getInstance().parseBarcode("PKG-9999", unknown));
		assertTrue(unknown.isFailed());
		assertEquals("Barcode PKG-9999 is not found", unknown.getEnMessage());
	}

	@Test
	void writePreparationDocGivesATempPrintIdOnceThenWeightedBefore() {
		WeightScaleResult first = new WeightScaleResult();
		String tempPrintId = ServiceProvider.getInstance().writePreparationDoc("StockIssueReq", "L-1002",
				new BigDecimal("748.5"), new BigDecimal("12"), true, first);
		assertFalse(first.isFailed());
		assertNotNull(tempPrintId);
		Map<String, Object> save = ErpServerStandIn.received().saves.get(0);
		assertEquals(tempPrintId, save.get("tempPrintId"));
		// Here equals is used, not compareTo, so the scale of 748.5 must come through unchanged.
		assertEquals(new BigDecimal("748.5"), save.get("weightedQty"));

		WeightScaleResult again = new WeightScaleResult();
		// Saving the same line again returns null and sets the WEIGHTED_BEFORE error type on the
		// result.
		assertNull(ServiceProvider.getInstance().writePreparationDoc("StockIssueReq", "L-1002",
				new BigDecimal("748.5"), new BigDecimal("12"), true, again));
		assertTrue(again.hasErrorType(NaMaErrors.WEIGHTED_BEFORE));
	}

	@Test
	void fillPrintedFieldMarksTheLinePrinted() {
		WeightScaleResult result = new WeightScaleResult();
		assertTrue(ServiceProvider.getInstance().fillPrintedField("L-1001", result).getResult().isSucceded());
		assertFalse(result.isFailed());
		assertEquals(Map.of("lineCode", "L-1001", "loginId", "weigher"), ErpServerStandIn.received().printed.get(0));
	}
}
