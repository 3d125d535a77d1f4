/*
 * Covers how ServiceUtility.createServiceClient configures a CXF client. It takes settings from a
 * properties file written once for the whole class: message logging, the async HTTP conduit and
 * its request timeout. It also covers the receive and connection timeouts held as static values,
 * and the per-thread proxy cache. The settings and timeouts are static, so a test that changes
 * them must restore them for the tests that follow.
 */
package com.alrito.erp.guiserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrito.common.utils.GeneralSettings;
import com.alrito.contracts.common.dtos.requests.ServiceRequest;
import com.alrito.contracts.common.services.CoreWS;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.soap.SOAPBinding;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Properties;

import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transport.http.asyncclient.AsyncHTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.erpserver.ErpServerStandIn;

/**
 * What the settings file and the timeouts do to a new client, and the per-thread proxy cache.
 */
class ServiceClientSettingsTest {

	/**
	 * The CoreWS address on the local server that every client in these tests is created for.
	 */
	private static String address;

	@BeforeAll
	static void startServer(@TempDir Path dir) throws Exception {
		ErpServerStandIn.start(0, null);
		address = ErpServerStandIn.baseUrl() + "basic-services/corews";
		// The settings file lives in a temporary directory, so the real settings stay untouched.
		GeneralSettings.setSettingsFilePath(dir.resolve("settings.properties").toString());
		Properties settings = new Properties();
		settings.setProperty("logws", "true");
		settings.setProperty("useAsyncHttpConduit", "true");
		settings.setProperty("asyncConnectionRequestTimeoutMs", "2500");
		// Settings are saved before any client is created, so every client built here picks them
		// up.
		GeneralSettings.saveSetting(settings, null);
	}

	@AfterAll
	static void stopServer() throws Exception {
		ErpServerStandIn.stop();
	}

	/**
	 * Reads the HTTP client policy that CXF keeps on the proxy's conduit, where the timeouts live.
	 */
	private static HTTPClientPolicy policy(Object proxy) {
		return ((HTTPConduit) ClientProxy.getClient(proxy).getConduit()).getClient();
	}

	@Test
	void settingsLogTheMessagesAndSendThroughTheAsyncConduit() {
		PrintStream out = System.out;
		ByteArrayOutputStream logged = new ByteArrayOutputStream();
		// Message logging writes to System.out, so the stream is swapped to capture it. The
		// finally block restores it even if the call fails.
		System.setOut(new PrintStream(logged, true));
		CoreWS ws;
		try {
			ws = ServiceUtility.createServiceClient(CoreWS.class, address);
			assertTrue(ws.getDBTranslations(new ServiceRequest()).getResult().isSucceded());
		} finally {
			System.setOut(out);
		}
		// The logged SOAP message includes the operation name.
		assertTrue(logged.toString().contains("getDBTranslations"));
		assertTrue(ClientProxy.getClient(ws).getConduit() instanceof AsyncHTTPConduit);
		// The async conduit is selected through this request-context flag, and the conduit class
		// confirms it took effect.
		assertEquals(Boolean.TRUE, ((BindingProvider) ws).getRequestContext().get("use.async.http.conduit"));
		// The 2500 in the settings file becomes the policy's connection request timeout.
		assertEquals(2500, policy(ws).getConnectionRequestTimeout());
		// MTOM is switched on for clients created this way.
		assertTrue(((SOAPBinding) ((BindingProvider) ws).getBinding()).isMTOMEnabled());
	}

	@Test
	void timeoutsAreSetOnTheConduit() {
		HTTPClientPolicy local = policy(ServiceUtility.createServiceClient(CoreWS.class, address));
		// The default receive timeout is 3 × 60 × 60 × 1000 = 10,800,000 ms, which is three hours.
		// The default connection timeout is 5 s.
		assertEquals(3 * 60 * 60 * 1000, local.getReceiveTimeout());
		assertEquals(5000, local.getConnectionTimeout());
		// remote clients keep CXF's default
		assertEquals(new HTTPClientPolicy().getReceiveTimeout(),
				policy(ServiceUtility.createServiceClient(CoreWS.class, address, false)).getReceiveTimeout());
		// New values apply to clients created afterwards.
		ServiceUtility.setReceiveTimeout(1234);
		ServiceUtility.setConnectionTimeout(700);
		CoreWS ws = ServiceUtility.createServiceClient(CoreWS.class, address);
		assertEquals(1234, policy(ws).getReceiveTimeout());
		assertEquals(700, policy(ws).getConnectionTimeout());
		// Sets the timeout on an existing client's conduit directly.
		ServiceUtility.setReceiveTimeOut(ws, 99);
		assertEquals(99, policy(ws).getReceiveTimeout());
		// Puts the statics back so later tests create clients with the settings they expect.
		ServiceUtility.setReceiveTimeout(0);
		ServiceUtility.setConnectionTimeout(5000);
	}

	@Test
	void threadLocalProxyCacheIsPerThreadWhileActive() throws Exception {
		ThreadLocalProxyCacheProvider cache = new ThreadLocalProxyCacheProvider();
		// No map exists until the cache is activated.
		assertNull(cache.getMap());
		cache.setActive(true);
		cache.getMap().put(CoreWS.class, "proxy");
		assertEquals("proxy", cache.getMap().get(CoreWS.class));
		// An array lets the other thread's lambda hand its results back. join makes them visible
		// before the checks.
		HashMap[] other = new HashMap[2];
		Thread thread = new Thread(() -> {
			other[0] = cache.getMap();
			cache.setActive(true);
			other[1] = cache.getMap();
		});
		thread.start();
		thread.join();
		// In the other thread the map is null until activation and then a new, empty map, so
		// entries never cross threads.
		assertNull(other[0]);
		assertTrue(other[1].isEmpty());
	}
}
