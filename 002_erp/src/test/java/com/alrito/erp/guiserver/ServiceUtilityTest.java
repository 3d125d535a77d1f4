/*
 * Calls the ServiceUtility lookups after one login, made before any test runs: utility, module,
 * remote and entity-service clients, searches and counts, ItemFinder, ProxyWrapper and addTask.
 * Clients are cached per class and address. The same server under a second host name therefore
 * yields separate clients, which shows the cache key includes the address.
 */
package com.alrito.erp.guiserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrito.common.criteria.DTOCriteriaBuilder;
import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.common.flatobjects.EntityReferenceData;
import com.alrito.contracts.common.dtos.DTOUser;
import com.alrito.contracts.common.dtos.requests.ByCodeRequest;
import com.alrito.contracts.common.dtos.requests.SearchRequest;
import com.alrito.contracts.common.dtos.requests.ServiceRequest;
import com.alrito.contracts.common.dtos.results.DTOTabularResult;
import com.alrito.contracts.common.services.CoreUtilitiesWS;
import com.alrito.contracts.common.services.ModuleWS;
import com.alrito.contracts.common.services.UnifiedEntityWS;
import com.alrito.modules.basic.contracts.SectorServiceProxy;

import jakarta.xml.ws.BindingProvider;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.erpserver.ErpServerStandIn;

/**
 * A logged-in caller's clients against the ERP server stand-in, which names its basic module at
 * an address of its own (erp-node.invalid) and serves Sector, whose wrapper the caller hands in.
 */
class ServiceUtilityTest {

	/**
	 * The value-object type used for searches and counts. The server's data holds two records of
	 * it.
	 */
	private static final String ITEM_CODE = "com.alrito.modules.supplychain.contracts.valueobjects.DTOInvItemCode";
	/** The same server under another name. */
	private static String remote;

	@BeforeAll
	static void logIn() throws Exception {
		ErpServerStandIn.start(0, null);
		ServiceLoginProvider.loginIfNotLoggedIn(ErpServerStandIn.baseUrl(), "weigh123", "weigher");
		// Only the host part is swapped, so requests still reach the same server, but under a
		// different address string.
		remote = ErpServerStandIn.baseUrl().replace("127.0.0.1", "localhost");
	}

	@AfterAll
	static void stopServer() throws Exception {
		ErpServerStandIn.stop();
	}

	/**
	 * Reads the endpoint address that JAX-WS holds in the proxy's request context.
	 */
	private static String address(Object proxy) {
		return (String) ((BindingProvider) proxy).getRequestContext().get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY);
	}

	@Test
	void utilityClientCallsTheBasicModuleUnderTheServerAddress() {
		// already logged in: neither the other URL nor the wrong password is used
		ServiceLoginProvider.loginIfNotLoggedIn(remote, "wrong", "admin");
		CoreUtilitiesWS ws = ServiceUtility.getUtilityServiceClient(CoreUtilitiesWS.class);
		assertEquals("U-2", ws.fetchCurrentUserAsRef(new ServiceRequest()).getData().getId());
		assertEquals(ErpServerStandIn.baseUrl() + "basic/coreutilitiesws", address(ws));
		// A second request returns the cached client.
		assertSame(ws, ServiceUtility.getUtilityServiceClient(CoreUtilitiesWS.class));
	}

	@Test
	void remoteClientKeepsTheServicePathOnTheOtherServer() {
		ModuleWS ws = ServiceUtility.getServiceClient(ModuleWS.class, remote);
		assertEquals(remote + "basic/modulews", address(ws));
		assertSame(ws, ServiceUtility.getServiceClient(ModuleWS.class, remote));
		// The module client for the login server is a different object from the client for the
		// other address.
		assertNotSame(ws, ServiceUtility.getModuleServiceClient("basic"));
		// The count comes from the server's data, so it is 2 whichever address is used.
		assertEquals(2, ws.countRecordsMatching(SearchRequest.createValueObjectSearchRequest(ITEM_CODE, null, List.of(), 0)).getData());
	}

	@Test
	void searchesGoToTheModuleService() {
		// Only rows whose code equals ITM-002 come back, at most 5 of them.
		List<DTOTabularResult> rows = ServiceUtility.searchFor("basic", ITEM_CODE, List.of("code", "item"),
				DTOCriteriaBuilder.create().field("code").equal("ITM-002").build(), 5);
		assertEquals(1, rows.size());
		assertEquals("Saffron", ((EntityReferenceData) rows.get(0).get("item")).getName1());
		// An empty field list gives null rather than an empty list.
		assertNull(ServiceUtility.searchFor("basic", ITEM_CODE, List.of(), null, 5));
		assertEquals(2, ServiceUtility.countRecordsMatching("basic", ITEM_CODE, null));
		// ItemFinder finds an item by its code, and an unknown code gives null rather than an
		// exception.
		assertEquals("IT-1", ItemFinder.findItemByCode("ITM-001").getId());
		assertNull(ItemFinder.findItemByCode("ITM-404"));
	}

	@Test
	void entityServicesAreTheHandedInWrappersBoundToUnifiedEntityWS() {
		// The wrapper is typed by the assignment: "Sector" resolves to SectorServiceProxy through
		// the module metadata.
		SectorServiceProxy sector = ServiceUtility.getServiceClient("Sector");
		assertEquals("SEC-1", ServiceUtility.getPublicSectorId());
		assertEquals("Retail", ServiceUtility.getColumns("Sector", null, "code", "name1").get(1).get("name1"));
		// Looking the wrapper up by its class returns the same cached wrapper as looking it up by
		// type name.
		assertSame(sector, ServiceUtility.getServiceClient(ServiceUtility.getEntityServiceClass("Sector")));
		// another server address gets a wrapper of its own, leaving this one's handler alone
		SectorServiceProxy other = ServiceUtility.getServiceClient("Sector", remote);
		assertNotSame(sector, other);
		// Each wrapper's handler is a UnifiedEntityWS client for its own server address.
		assertEquals(remote + "basic-services/unifiedentityws", address(other.getHandler()));
		assertEquals(ErpServerStandIn.baseUrl() + "basic-services/unifiedentityws", address(sector.getHandler()));
		// no Branch wrapper was handed in
		NaMaServiceExcepption e = assertThrows(NaMaServiceExcepption.class, ServiceUtility::getPublicBranchId);
		assertTrue(e.getFaultInfo().getEnglishMessage().startsWith("The entity type Branch is not supported"));
		// A refused entity type is a service fault, not an HTTP failure.
		assertFalse(ServiceUtility.isHttpError(e));
	}

	@Test
	void unifiedEntityClientKnowsTheConcreteDTOClasses() {
		// The DTO class list used by the unified entity client includes DTOUser.
		assertTrue(Arrays.asList(new DTOClassesProvider().getKlasses()).contains(DTOUser.class));
	}

	@Test
	void proxyWrapperCallsOperationsByName() {
		// ProxyWrapper calls an operation by name on whatever proxy it wraps, here a
		// UnifiedEntityWS client.
		ProxyWrapper<Object, EntityReferenceData> wrapper = new ProxyWrapper<>(ServiceUtility.getServiceClient(UnifiedEntityWS.class));
		assertEquals("DEP-2", wrapper.findRefByBusinessCode(new ByCodeRequest("Department", "WH")).getData().getId());
		ByCodeRequest refused = new ByCodeRequest("Department", "WH");
		// A wrong password hash on the request itself is refused, even though the session is
		// logged in.
		refused.setPasswordHash("wrong");
		NaMaServiceExcepption e = assertThrows(NaMaServiceExcepption.class, () -> wrapper.findRefByBusinessCode(refused));
		assertEquals("Wrong login id or password", e.getFaultInfo().getEnglishMessage());
	}

	@Test
	void tasksCarryTheLoggedInUser() {
		// addTask stamps the new task with the logged-in user.
		assertEquals("U-2", ServiceUtility.addTask("Weigh line L-1001").getUser().getId());
	}
}
