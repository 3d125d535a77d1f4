/*
 * Exercises NamaGUIAppConfig against a server that ErpServerStandIn runs on a local port, first
 * with a data file that lists no modules and then with its default data. It covers module lookup,
 * mapping entity types to handed-in wrapper classes, XML binding and reset.
 */
package com.alrito.erp.guiserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrito.contracts.common.services.UnifiedEntityWS;
import com.alrito.contracts.util.DefaultApplicationInfo;
import com.alrito.modules.basic.contracts.SectorServiceProxy;

import jakarta.xml.bind.JAXBContext;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.erpserver.ErpServerStandIn;

/**
 * The registry, first against a stand-in that lists no modules, then against one that does.
 */
class NamaGUIAppConfigTest {

	/**
	 * Kept so the server can be restarted on the same port, which leaves baseUrl and the login
	 * still valid.
	 */
	private static int port;

	@BeforeAll
	static void logIn(@TempDir Path dir) throws Exception {
		// A data file with a single user and no modules, so the first module list comes back
		// empty.
		Path noModules = Files.writeString(dir.resolve("no-modules.json"),
				"{\"users\": [{\"id\": \"U-2\", \"loginId\": \"weigher\", \"password\": \"weigh123\"}]}");
		// Port 0 lets the server pick a free port, and start returns the port actually used.
		port = ErpServerStandIn.start(0, noModules.toString());
		ServiceLoginProvider.login(ErpServerStandIn.baseUrl(), "weigh123", "weigher");
	}

	@AfterAll
	static void stopServer() throws Exception {
		ErpServerStandIn.stop();
	}

	@Test
	void emptyModuleListIsFetchedAgainThenMovedUnderTheServerAddress() throws Exception {
		// An empty module list is not kept as final. After the restart, the next instance() call
		// fetches the list again.
		assertTrue(NamaGUIAppConfig.instance().getAvailableModules().isEmpty());
		ErpServerStandIn.stop();
		// Passing null starts the server on its default data, which lists the basic module.
		ErpServerStandIn.start(port, null);
		NamaGUIAppConfig config = NamaGUIAppConfig.instance();
		// The module's address is the login server's base URL plus the module id.
		assertEquals(ErpServerStandIn.baseUrl() + "basic", config.getModuleDescription("basic").getModuleAddress().getModuleFullAddress());
		// of the entity types listed, only Sector's class was handed in
		assertEquals(SectorServiceProxy.class, config.getEntityClass("Sector"));
		assertEquals(ErpServerStandIn.baseUrl() + "basic/sectorws", config.getAddress(SectorServiceProxy.class));
		assertNull(config.getEntityClass("Branch"));
		assertEquals("basic", config.getEntityModuleId("com.x.sector"));
		assertNull(config.getEntityModuleId("Vendor"));
	}

	@Test
	void configIsBoundToXmlByClassNames() throws Exception {
		JAXBContext jaxb = JAXBContext.newInstance(NamaGUIAppConfig.class);
		StringWriter xml = new StringWriter();
		jaxb.createMarshaller().marshal(NamaGUIAppConfig.instance(), xml);
		assertTrue(xml.toString().contains("<klass>com.alrito.contracts.common.services.CoreWS</klass>"));
		NamaGUIAppConfig read = (NamaGUIAppConfig) jaxb.createUnmarshaller()
				.unmarshal(new StringReader(xml.toString().replace("CoreWS</klass>", "NoSuchWS</klass>")));
		assertNull(read.getServices().get(0).getKlass());
		assertEquals(UnifiedEntityWS.class, read.getServices().get(1).getKlass());
		assertEquals(ErpServerStandIn.baseUrl() + "basic-services/unifiedentityws", read.getServices().get(1).getAddress());
		// The GUI info provider comes back as a DefaultApplicationInfo after the round trip.
		assertTrue(read.getGuiInfoProvider() instanceof DefaultApplicationInfo);
	}

	@Test
	void resetStartsAgainFromTheCoreServices() {
		NamaGUIAppConfig old = NamaGUIAppConfig.instance();
		NamaGUIAppConfig.reset();
		assertNotSame(old, NamaGUIAppConfig.instance());
		// After reset, the services list starts again from the three core services; module
		// services must be fetched again.
		assertEquals(3, NamaGUIAppConfig.instance().getServices().size());
		// a config kept from before a reset looks an unknown class up through a new one
		NamaGUIAppConfig.reset();
		// String.class is not a registered service, so the address lookup returns null.
		assertNull(old.getAddress(String.class));
	}
}
