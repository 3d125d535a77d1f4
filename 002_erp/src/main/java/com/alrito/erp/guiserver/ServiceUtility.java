/*
 * Builds and caches Apache CXF JAX-WS client proxies. Lookups by entity type go through a lazily
 * scanned map of BaseEntityServiceProxy wrappers, and each wrapper is wired to a UnifiedEntityWS
 * handler before it is returned. Lookups by class go through the shared proxies map, keyed by
 * class or class plus address. They end in createServiceClient, which adds logging, MTOM, timeouts
 * and optionally the async conduit. Search and count helpers call ModuleWS and turn failures into
 * null or 0. Public ids are fetched by business code "PUBLIC" and kept in static fields.
 */
package com.alrito.erp.guiserver;

import com.alrito.common.ResultDTO;
import com.alrito.common.TaskTracker;
import com.alrito.common.constants.EntityTypeAliases;
import com.alrito.common.criteria.DTOCriteria;
import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.common.flatobjects.DTOGUITask;
import com.alrito.common.flatobjects.EntityReferenceData;
import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.common.utils.GeneralSettings;
import com.alrito.contracts.common.dtos.ModuleDescription;
import com.alrito.contracts.common.dtos.PagedDTOTabularResult;
import com.alrito.contracts.common.dtos.requests.ByCodeRequest;
import com.alrito.contracts.common.dtos.requests.SearchRequest;
import com.alrito.contracts.common.dtos.requests.ServiceRequest;
import com.alrito.contracts.common.dtos.requests.TabularRequest;
import com.alrito.contracts.common.dtos.results.DTOTabularResult;
import com.alrito.contracts.common.dtos.results.GetResult;
import com.alrito.contracts.common.services.BaseEntityServiceProxy;
import com.alrito.contracts.common.services.CoreUtilitiesWS;
import com.alrito.contracts.common.services.ModuleWS;
import com.alrito.contracts.common.services.UnifiedEntityWS;
import com.alrito.contracts.common.services.base.EntityService;
import com.alrito.contracts.common.services.base.NaMaUtilityWS;
import com.alrito.specialserialization.ObjectCreatorUtil;
import com.alrito.specialserialization.ReflectionScanningUtil;
import com.alrito.specialserialization.ReflectionUtils;
import com.alrito.specialserialization.ScanningUtils;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.soap.SOAPBinding;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.Conduit;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transport.http.HTTPException;

public class ServiceUtility implements ReflectionScanningUtil {

	/**
	 * Holds every proxy built by the class-based lookups. Keys are the Class itself, a
	 * "className-address" string, or "basic" joined to the Class's toString for utility clients.
	 * Because proxies stay cached, later timeout setter calls only reach proxies created
	 * afterwards.
	 */
	private static HashMap proxies = new HashMap();
	private static volatile HashMap<String, BaseEntityServiceProxy> unifiedWrappers; // entityType (or entityType-address) to wrapper proxy

	public static long getReceiveTimeout() {
		return receiveTimeout;
	}

	public static void setReceiveTimeout(long receiveTimeout) {
		ServiceUtility.receiveTimeout = receiveTimeout;
	}

	public static long getConnectionTimeout() {
		return connectionTimeout;
	}

	public static void setConnectionTimeout(long connectionTimeout) {
		ServiceUtility.connectionTimeout = connectionTimeout;
	}

	private static String analysisSetId = "";
	private static String sectorId = "";
	private static String branchId = "";
	private static String departmentId = "";
	/**
	 * Both timeouts are applied to each new HTTP proxy only when positive, so zero leaves the
	 * receive timeout alone. They are applied after any per-call timeout, so a positive
	 * receiveTimeout overrides it.
	 */
	private static long receiveTimeout = 0;
	private static long connectionTimeout = 5000L;

	@SuppressWarnings("unchecked")
	public static <ServiceClass> Class<ServiceClass> getEntityServiceClass(String entityType) {
		return (Class<ServiceClass>) NamaGUIAppConfig.instance().getEntityClass(EntityTypeAliases.canonical(entityType));
	}

	public static <ServiceClass> ServiceClass getServiceClient(String entityType) {
		return getServiceClient(entityType, null);
	}

	public static <ServiceClass> ServiceClass getServiceClient(String entityType, String address) {
		entityType = EntityTypeAliases.canonical(entityType);
		String key = entityType;
		if (ObjectChecker.isNotEmptyOrNull(address)) {
			key = entityType + "-" + address;
		}
		setupUnifiedWrapperProxies();
		BaseEntityServiceProxy proxy = unifiedWrappers.get(key);
		// The first call for a new address clones the default wrapper by instantiating its class
		// and caches the clone under the address key. Each address therefore gets its own wrapper
		// object and its own handler.
		if (proxy == null && ObjectChecker.isNotEmptyOrNull(address)) {
			proxy = unifiedWrappers.get(entityType);
			if (proxy != null) {
				proxy = ObjectCreatorUtil.creator(proxy.getClass()).create();
				unifiedWrappers.put(key, proxy);
			}
		}
		// The handler is resolved, and cached in proxies, per address and set on the wrapper on
		// every call. A wrapper shared under one key always points at that key's endpoint.
		UnifiedEntityWS handler = getServiceClient(UnifiedEntityWS.class, address);
		if (proxy == null) throw entityTypeNotSupported(entityType);
		proxy.setHandler(handler);
		return (ServiceClass) proxy;
	}

	/**
	 * Returns rather than throws the exception, with a failed ResultDTO carrying the same message
	 * as fault info.
	 */
	public static NaMaServiceExcepption entityTypeNotSupported(String entityType) {
		String msg = "The entity type " + entityType
				+ " is not supported, please confirm the module contracts dependency is loaded correctly";
		NaMaServiceExcepption exception = new NaMaServiceExcepption(msg);
		exception.setFaultInfo(ResultDTO.fail(msg));
		return exception;
	}

	public static ModuleWS getModuleServiceClient(String moduleName) {
		return getUtilityServiceClient(ModuleWS.class, moduleName);
	}

	public static List<DTOTabularResult> searchFor(String moduleName, String ownerType, List<String> columnsToGet,
			DTOCriteria criteria, int recordsCount, String orderBy) {
		// Returns null when no columns are requested, no module client exists or the server
		// reports failure. A non-empty ownerType is also written into the caller's criteria.
		if (ObjectChecker.isEmptyOrNull(columnsToGet))
			return null;
		if (criteria == null)
			criteria = new DTOCriteria();
		ModuleWS moduleWS = getModuleServiceClient(moduleName);
		if (moduleWS == null)
			return null;
		if (ObjectChecker.isNotEmptyOrNull(ownerType))
			criteria.setOwnerType(ownerType);
		SearchRequest searchRequest = SearchRequest.createValueObjectSearchRequest(ownerType, criteria, columnsToGet,
				recordsCount);
		// Sort defaults to the first requested column and orderBy overrides it. With columns
		// ["code","name"] and orderBy "", results sort by "code".
		searchRequest.getSearchResultSettings().setSortByColumn(columnsToGet.get(0));
		if (ObjectChecker.isNotEmptyOrNull(orderBy))
			searchRequest.getSearchResultSettings().setSortByColumn(orderBy);
		PagedDTOTabularResult pagedTabularResult = moduleWS.searchFor(searchRequest);
		List<DTOTabularResult> retList = pagedTabularResult.getList();
		if (pagedTabularResult.getResult().isSucceded() == false)
			return null;
		else
			return retList;
	}

	public static List<DTOTabularResult> searchFor(String moduleName, String ownerType, List<String> columnsToGet,
			DTOCriteria criteria, int recordsCount) {
		return searchFor(moduleName, ownerType, columnsToGet, criteria, recordsCount, "");
	}

	/**
	 * Returns 0 for a missing client, a failed result or null data, so 0 does not tell "nothing
	 * matched" apart from failure.
	 */
	public static long countRecordsMatching(String moduleName, String ownerType, DTOCriteria criteria) {
		if (criteria == null)
			criteria = new DTOCriteria();
		ModuleWS moduleWS = getModuleServiceClient(moduleName);
		if (moduleWS == null) {
			return 0;
		}
		if (ObjectChecker.isNotEmptyOrNull(ownerType))
			criteria.setOwnerType(ownerType);
		// Only a count is wanted, so the request asks for no columns and a record count of 0.
		SearchRequest searchRequest = SearchRequest.createValueObjectSearchRequest(ownerType, criteria, Collections.emptyList(), 0);
		GetResult<Long> result = moduleWS.countRecordsMatching(searchRequest);
		if (result != null && result.getResult().isSucceded() && result.getData() != null) {
			return result.getData();
		} else {
			return 0;
		}
	}

	public static List<DTOTabularResult> getColumns(String entityType, DTOCriteria criteria, String... columns) {
		// entityType both picks the wrapper proxy and goes into the TabularRequest. Only the
		// page's list is returned.
		EntityService<?, ?> service = getServiceClient(entityType);
		return service.tabularListPage(new TabularRequest(entityType, null, Arrays.asList(columns), null, null, 0, -1, criteria)).getList();
	}

	public static <ServiceClass> ServiceClass getUtilityServiceClient(Class<ServiceClass> serviceClass) {
		return getUtilityServiceClient(serviceClass, "basic");
	}

	public static <ServiceClass> ServiceClass getUtilityServiceClient(Class<ServiceClass> serviceClass,
			String moduleName) {
		moduleName = "basic";
		if (getProxies().containsKey(moduleName + serviceClass))
			return (ServiceClass) getProxies().get(moduleName + serviceClass);
		ServiceClass proxy = createUtilityServiceClient(serviceClass, moduleName);
		getProxies().put(moduleName + serviceClass, proxy);
		return proxy;
	}

	public static <ServiceClass> ServiceClass getServiceClient(Class<ServiceClass> serviceClass) {
		return getServiceClient(serviceClass, null);
	}

	public static <ServiceClass> ServiceClass getServiceClient(Class<ServiceClass> serviceClass, String address) {
		// Wrapper classes are instantiated only to read their entity type, then routed through the
		// entity-type lookup and its wrapper cache.
		if (BaseEntityServiceProxy.class.isAssignableFrom(serviceClass)) {
			BaseEntityServiceProxy proxy = (BaseEntityServiceProxy) ObjectCreatorUtil.creator(serviceClass).create();
			return getServiceClient(proxy.getServiceEntityType(), address);
		}
		// Without an address the Class itself is the key. With one, a "className-address" string
		// keeps each endpoint's proxy apart.
		Object key = serviceClass;
		if (ObjectChecker.isNotEmptyOrNull(address)) {
			key = serviceClass.getName() + "-" + address;
		}
		if (getProxies().containsKey(key))
			return (ServiceClass) getProxies().get(key);
		ServiceClass proxy;
		if (ObjectChecker.isEmptyOrNull(address))
			proxy = createServiceClient(serviceClass);
		else
			proxy = createRemoteServiceClient(serviceClass, address);
		getProxies().put(key, proxy);
		return proxy;
	}

	private static <ServiceClass> ServiceClass createServiceClient(Class<ServiceClass> serviceClass) {
		// The default endpoint comes from the app config. A class not listed there fails with a
		// NullPointerException naming it.
		String address = NamaGUIAppConfig.instance().getAddress(serviceClass);
		if (address == null)
			throw new NullPointerException("Service class not included in service addresses list: " + serviceClass);
		return createServiceClient(serviceClass, address);
	}

	public static <ServiceClass> ServiceClass createRemoteServiceClient(Class<ServiceClass> serviceClass,
			String remoteServer) {
		return createRemoteServiceClient(serviceClass, remoteServer, false);
	}

	public static <ServiceClass> ServiceClass createRemoteServiceClient(Class<ServiceClass> serviceClass,
			String remoteServer, boolean noTimeOut) {
		// A trailing slash is added so the replacement below yields a well-formed path.
		if (remoteServer.endsWith("/") == false)
			remoteServer = remoteServer + "/";
		String address = NamaGUIAppConfig.instance().getAddress(serviceClass);
		// Utility services missing from the config fall back to the basic module's address plus
		// the lowercased simple name, for example ".../coreutilitiesws" for CoreUtilitiesWS.
		if (address == null && NaMaUtilityWS.class.isAssignableFrom(serviceClass)) {
			ModuleDescription moduleDescription = NamaGUIAppConfig.instance()
					.getModuleDescription("basic");
			address = moduleDescription.getModuleAddress().getModuleFullAddress() + "/"
					+ serviceClass.getSimpleName().toLowerCase();
		}
		// Every occurrence of the configured server address is swapped for remoteServer, keeping
		// the rest of the path.
		address = address.replace(GeneralSettings.getServerAddress(), remoteServer);
		return createServiceClient(serviceClass, address, noTimeOut);
	}

	private static <ServiceClass> ServiceClass createUtilityServiceClient(Class<ServiceClass> serviceClass,
			String moduleName) {
		ModuleDescription moduleDescription = NamaGUIAppConfig.instance().getModuleDescription(moduleName);
		if (moduleDescription == null)
			throw new NullPointerException(
					"Service class " + serviceClass + " for service module " + moduleName);
		return createServiceClient(serviceClass, moduleDescription.getModuleAddress().getModuleFullAddress() + "/"
				+ serviceClass.getSimpleName().toLowerCase());
	}

	public static <ServiceClass> ServiceClass createServiceClient(Class<ServiceClass> serviceClass, String address) {
		return createServiceClient(serviceClass, address, true);
	}

	public static <ServiceClass> ServiceClass createServiceClient(Class<ServiceClass> serviceClass, String address,
			boolean noTimeOut) {
		// true gives 3 × 60 × 60 × 1000 = 10,800,000 ms. false gives 0, which the per-call timeout
		// check below skips.
		return createServiceClient(serviceClass, address, noTimeOut ? 3 * 60 * 60 * 1000 : 0); // 3 hours
	}

	@SuppressWarnings("deprecation")
	public static <ServiceClass> ServiceClass createServiceClient(Class<ServiceClass> serviceClass, String address,
			int timeOut) {
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		// With "logws" set, inbound messages are logged to stderr and outbound ones to stdout.
		boolean loggingOn = ObjectChecker.isTrue(GeneralSettings.getProperty("logws", "false"));
		if (loggingOn) {
			factory.getInInterceptors().add(new LoggingInInterceptor(new PrintWriter(System.err)));
			factory.getOutInterceptors().add(new LoggingOutInterceptor(new PrintWriter(System.out)));
		}

		// Only the unified entity service gets extra JAXB context classes, taken from
		// DTOClassesProvider, so its generic payloads can bind those DTOs.
		if (serviceClass == UnifiedEntityWS.class) {
			if (factory.getProperties() == null) {
				factory.setProperties(new HashMap<String, Object>());
			}
			factory.getProperties().put("jaxb.additionalContextClasses", new DTOClassesProvider().getKlasses());
		}
		factory.setServiceClass(serviceClass);
		factory.setAddress(address);

		ServiceClass proxy = (ServiceClass) factory.create();
		Client cl = ClientProxy.getClient(proxy);
		Conduit conduit = cl.getConduit();
		if (timeOut > 0) {
			if (conduit instanceof HTTPConduit)
				((HTTPConduit) conduit).getClient().setReceiveTimeout(timeOut);
		}
		// Runs after the per-call timeout, so the static connection timeout (5000 ms by default)
		// and any positive static receive timeout take precedence.
		if (conduit instanceof HTTPConduit httpConduit) {
			if (connectionTimeout > 0) {
				httpConduit.getClient().setConnectionTimeout(connectionTimeout);
			}
			if (receiveTimeout > 0) {
				httpConduit.getClient().setReceiveTimeout(receiveTimeout);
			}
		}

		BindingProvider bp = (BindingProvider) proxy;
		// Every proxy is cast to a SOAP binding and has MTOM enabled.
		SOAPBinding binding = (SOAPBinding) bp.getBinding();
		binding.setMTOMEnabled(true);
		if (isUseAsyncHttpConduit()) {
			enableAsyncHttpConduit(proxy, conduit);
		}
		return proxy;
	}

	public static boolean isUseAsyncHttpConduit() {
		return ObjectChecker.isTrue(GeneralSettings.getProperty("useAsyncHttpConduit", "false"));
	}

	private static void enableAsyncHttpConduit(Object proxy, Conduit conduit) {
		((BindingProvider) proxy).getRequestContext().put("use.async.http.conduit", Boolean.TRUE);
		if (conduit instanceof HTTPConduit httpConduit) {
			Long requestTimeout = ObjectChecker.tryParseLong(GeneralSettings.getProperty("asyncConnectionRequestTimeoutMs", "10000"));
			if (requestTimeout != null && requestTimeout > 0) {
				httpConduit.getClient().setConnectionRequestTimeout(requestTimeout);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static void setReceiveTimeOut(Object proxy, int timeOut) {
		try {
			Client cl = ClientProxy.getClient(proxy);
			Conduit conduit = cl.getConduit();
			if (conduit instanceof HTTPConduit)
				((HTTPConduit) conduit).getClient().setReceiveTimeout(timeOut);
		} catch (Exception e) {
			NaMaLogger.error("Could not set timeout", e);
		}
	}

	public static boolean isHttpError(Throwable e) {
		// Checks only the third level of cause, so an HTTPException wrapped at any other depth
		// returns false.
		return e.getCause() != null && e.getCause().getCause() != null
				&& e.getCause().getCause().getCause() instanceof HTTPException;
	}

	public static String getPublicAnalysisSetId() {
		// The id is looked up lazily. A failed lookup stores "", so it is retried on every call
		// until one succeeds.
		if (ObjectChecker.isEmptyOrNull(analysisSetId)) {
			analysisSetId = findPublicId("AnalysisSet");
		}
		return analysisSetId;
	}

	private static String findPublicId(String entityType) {
		// Finds the entity whose business code is "PUBLIC" and returns its id, or "" when nothing
		// comes back.
		EntityService service = ServiceUtility.getServiceClient(entityType);
		GetResult<EntityReferenceData> findRefByBusinessCode = service
				.findRefByBusinessCode(new ByCodeRequest(entityType, "PUBLIC"));
		if (findRefByBusinessCode != null && findRefByBusinessCode.getData() != null) {
			return findRefByBusinessCode.getData().getId();
		}
		return "";
	}

	public static String getPublicSectorId() {
		if (ObjectChecker.isEmptyOrNull(sectorId)) {
			sectorId = findPublicId("Sector");
		}
		return sectorId;
	}

	public static String getPublicBranchId() {
		if (ObjectChecker.isEmptyOrNull(branchId)) {
			branchId = findPublicId("Branch");
		}
		return branchId;
	}

	public static String getPublicDeptId() {
		if (ObjectChecker.isEmptyOrNull(departmentId)) {
			departmentId = findPublicId("Department");
		}
		return departmentId;
	}

	public static HashMap getStaticProxies() {
		return proxies;
	}

	/**
	 * Hands out the live shared map, so anything put there is seen by every lookup.
	 */
	public static HashMap getProxies() {
		return getStaticProxies();
	}

	public static <ServiceClass> ServiceClass getServiceClientWrapper(String entityType) {
		return getServiceClient(entityType);
	}

	private static Object lock = new Object();

	/**
	 * Double-checked set-up: the unlocked check reads the volatile field. The scan runs at most
	 * once while the map stays empty, because doSetup publishes only a filled map.
	 */
	private static void setupUnifiedWrapperProxies() {
		if (ObjectChecker.isNotEmptyOrNull(unifiedWrappers))
			return;
		synchronized (lock) {
			if (ObjectChecker.isEmptyOrNull(unifiedWrappers))
				new ServiceUtility().doSetup();
		}
	}

	public static DTOGUITask createTask(String description) {
		// The user starts as a reference built from the new request's login id. A successful fetch
		// from the server replaces it, and any exception keeps the fallback.
		ServiceRequest currentRequest = new ServiceRequest();
		CoreUtilitiesWS ws = ServiceUtility.getUtilityServiceClient(CoreUtilitiesWS.class);
		EntityReferenceData user = new EntityReferenceData("User", currentRequest.getLoginId());
		try {
			user = ws.fetchCurrentUserAsRef(new ServiceRequest()).getData();
		} catch (Exception e) {
		}
		return new DTOGUITask(new Date(), user, description, currentRequest.getIp());
	}

	public static DTOGUITask addTask(String description) {
		return TaskTracker.addTask(createTask(description));
	}

	/**
	 * Scans every concrete BaseEntityServiceProxy subtype. Abstract ones are dropped because they
	 * cannot be instantiated. Each remaining class is instantiated once to read its entity type,
	 * and that instance becomes the default wrapper for the type.
	 */
	@Override
	public void doSetup() {
		Set<Class<? extends BaseEntityServiceProxy>> proxyClasses = ScanningUtils
				.getSubTypesOf(BaseEntityServiceProxy.class);
		ReflectionUtils.removeAbstractClasses(proxyClasses);
		// Entity types are map keys, so if two proxy classes report the same type, the later one
		// scanned replaces the earlier.
		// Published only once filled, so a caller that skips the lock never sees a partial map.
		HashMap<String, BaseEntityServiceProxy> wrappers = new HashMap<String, BaseEntityServiceProxy>();
		for (Class<? extends BaseEntityServiceProxy> klass : proxyClasses) {
			BaseEntityServiceProxy proxy = ObjectCreatorUtil.creator(klass).create();
			wrappers.put(proxy.getServiceEntityType(), proxy);
		}
		unifiedWrappers = wrappers;
	}

	@Override
	public int order() {
		return 1;
	}
}
