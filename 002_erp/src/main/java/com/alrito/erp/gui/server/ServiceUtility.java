/*
 * Builds and caches CXF SOAP client proxies for the GUI. Entity-type lookups go through
 * BaseEntityServiceProxy subclasses found once by a reflection scan, kept in a map keyed by entity
 * type; each returned proxy is given a UnifiedEntityWS client for the wanted address as its
 * handler. Class-based lookups create a JAX-WS proxy for the configured or remapped address and
 * keep it in a shared static map. Search helpers, a task builder and lazily cached ids of the
 * "PUBLIC" reference records are layered on top of these lookups.
 */
package com.alrito.erp.gui.server;

import com.alrito.common.ResultDTO;
import com.alrito.common.criteria.DTOCriteria;
import com.alrito.common.flatobjects.DTOGUITask;
import com.alrito.common.flatobjects.EntityReferenceData;
import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.contracts.common.dtos.DTOUser;
import com.alrito.contracts.common.dtos.ModuleDescription;
import com.alrito.contracts.common.dtos.PagedDTOTabularResult;
import com.alrito.contracts.common.dtos.requests.ByCodeRequest;
import com.alrito.contracts.common.dtos.requests.ByIdRequest;
import com.alrito.contracts.common.dtos.requests.SearchRequest;
import com.alrito.contracts.common.dtos.requests.ServiceRequest;
import com.alrito.contracts.common.dtos.requests.TabularRequest;
import com.alrito.contracts.common.dtos.results.DTOTabularResult;
import com.alrito.contracts.common.dtos.results.GetResult;
import com.alrito.contracts.common.exceptions.NaMaServiceExcepption;
import com.alrito.contracts.common.services.BaseEntityServiceProxy;
import com.alrito.contracts.common.services.ModuleWS;
import com.alrito.contracts.common.services.UnifiedEntityWS;
import com.alrito.contracts.common.services.base.EntityService;
import com.alrito.contracts.common.services.base.NaMaUtilityWS;
import com.alrito.specialserialization.ObjectCreatorUtil;
import com.alrito.specialserialization.ReflectionScanningUtil;
import com.alrito.specialserialization.ReflectionUtils;
import com.alrito.specialserialization.ScanningUtils;
import com.alrito.utils.GeneralSettings;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.SOAPBinding;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.Conduit;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transport.http.HTTPException;
import org.reflections.Reflections;

public class ServiceUtility implements ReflectionScanningUtil {

    /**
     * Raw map shared by two kinds of keys: a Class or "className-address" string for class-based
     * clients, and a string such as "basic" + "interface x.ModuleWS" (Class.toString) for utility
     * clients.
     */
    private static HashMap proxies = new HashMap();
    /**
     * Written only by doSetup with a fully filled map and read without the lock, so the field is
     * volatile.
     */
    private static volatile HashMap<String, BaseEntityServiceProxy> unifiedWrappers;

    /**
     * These ids use the empty string as "not looked up yet"; findPublicId also returns "" on a
     * miss, so a missing record is looked up again on each call.
     */
    private static String analysisSetId = "";
    private static String sectorId = "";

    private static String branchId = "";
    private static String departmentId = "";

    public static <ServiceClass> Class<ServiceClass> getEntityServiceClass(String entityType) {
        return NamaGUIAppConfig.instance().getEntityClass(entityType);
    }

    @SuppressWarnings({"deprecation"})
    public static <ServiceClass> ServiceClass getServiceClient(String entityType) {
        return getServiceClient(entityType, null);
    }

    /**
     * With address "srv" the cache key for "User" is "User-srv". On the first call for that key a
     * fresh instance of the default proxy's class is created and cached, so each address keeps its
     * own proxy object. The handler is set on every call and is fetched before the support check,
     * so even an unsupported type creates the UnifiedEntityWS client.
     */
    @SuppressWarnings({"deprecation"})
    public static <ServiceClass> ServiceClass getServiceClient(String entityType, String address) {
        String key = entityType;
        if (ObjectChecker.isNotEmptyOrNull(address)) {
            key = entityType + "-" + address;
        }
        setupUnifiedWrapperProxies();
        BaseEntityServiceProxy proxy = unifiedWrappers.get(key);
        if (proxy == null) {
            // check the default
            if (ObjectChecker.isNotEmptyOrNull(address)) {
                proxy = unifiedWrappers.get(entityType);
                if (proxy != null) {
                    proxy = ObjectCreatorUtil.creator(proxy.getClass())
                            .create();
                    unifiedWrappers.put(key, proxy);
                }
            }
        }
        // Comes from the class-based cache, so each address reuses one UnifiedEntityWS client.
        UnifiedEntityWS handler = getServiceClient(UnifiedEntityWS.class, address);
        if (proxy == null) {
            String msg = "The entity type " + entityType + " is not supported";
            NaMaServiceExcepption exception = new NaMaServiceExcepption(msg);
            // The failing ResultDTO is attached as fault info so callers can read the message in
            // the same form as a service failure.
            exception.setFaultInfo(ResultDTO.fail(msg));
            throw exception;
        }
        proxy.setHandler(handler);
        return (ServiceClass) proxy;
    }

    public static ModuleWS getModuleServiceClient(String moduleName) {
        return getUtilityServiceClient(ModuleWS.class, moduleName);
    }

    /**
     * Returns null when no columns are asked for, no module client exists, or the service reports
     * failure. A non-empty ownerType is written into the caller's criteria object, so that object
     * is changed by the call.
     */
    public static List<DTOTabularResult> searchFor(String moduleName, String ownerType, List<String> columnsToGet, DTOCriteria criteria,
            int recordsCount, String orderBy) {
        if (ObjectChecker.isEmptyOrNull(columnsToGet)) {
            return null;
        }
        if (criteria == null) {
            criteria = new DTOCriteria();
        }
        ModuleWS moduleWS = getModuleServiceClient(moduleName);
        if (moduleWS == null) {
            return null;
        }
        if (ObjectChecker.isNotEmptyOrNull(ownerType)) {
            criteria.setOwnerType(ownerType);
        }
        SearchRequest searchRequest = SearchRequest.createValueObjectSearchRequest(ownerType,
                criteria, columnsToGet, recordsCount);
        // The first requested column is the sort column unless an order-by column is given, so
        // columnsToGet must not be empty. The check above ensures this.
        searchRequest.getSearchResultSettings().setSortByColumn(columnsToGet.get(0));
        if (ObjectChecker.isNotEmptyOrNull(orderBy)) {
            searchRequest.getSearchResultSettings().setSortByColumn(orderBy);
        }

        PagedDTOTabularResult pagedTabularResult = moduleWS.searchFor(searchRequest);
        // The list is read before the success check but only returned once the result has
        // succeeded.
        List<DTOTabularResult> retList = pagedTabularResult.getList();

        if (!pagedTabularResult.getResult().isSucceded()) {
            return null;
        }
        return retList;
    }

    public static List<DTOTabularResult> searchFor(String moduleName, String ownerType, List<String> columnsToGet, DTOCriteria criteria,
            int recordsCount) {
        return searchFor(moduleName, ownerType, columnsToGet, criteria, recordsCount, "");
    }

    /**
     * Asks the entity proxy for a tabular page with just the given columns and returns its list
     * directly, without checking the result status.
     */
    public static List<DTOTabularResult> getColumns(String entityType, DTOCriteria criteria, String... columns) {
        EntityService<?, ?> service = ServiceUtility.getServiceClient(entityType);
        return service.tabularListPage(new TabularRequest(entityType, null, Arrays.asList(columns), null, null, 0, -1, criteria)).getList();
    }

    @SuppressWarnings("deprecation")
    public static <ServiceClass> ServiceClass getUtilityServiceClient(Class<ServiceClass> serviceClass) {
        return getUtilityServiceClient(serviceClass, "basic");
    }

    /**
     * moduleName is set to "basic" before the key is built, so every call caches and returns one
     * client per service class whatever module was passed.
     */
    @SuppressWarnings("deprecation")
    public static <ServiceClass> ServiceClass getUtilityServiceClient(Class<ServiceClass> serviceClass, String moduleName) {
        moduleName = "basic";
        if (getProxies().containsKey(moduleName + serviceClass)) {
            return (ServiceClass) getProxies().get(moduleName + serviceClass);
        }
        ServiceClass proxy = createUtilityServiceClient(serviceClass, moduleName);
        getProxies().put(moduleName + serviceClass, proxy);
        return proxy;
    }

    @SuppressWarnings("deprecation")
    public static <ServiceClass> ServiceClass getServiceClient(Class<ServiceClass> serviceClass) {
        return getServiceClient(serviceClass, null);
    }

    @SuppressWarnings("deprecation")
    public static <ServiceClass> ServiceClass getServiceClient(Class<ServiceClass> serviceClass, String address) {
        // A proxy instance is created only to read its entity type; the call then goes through the
        // entity-type path and its cached proxies.
        if (BaseEntityServiceProxy.class.isAssignableFrom(serviceClass)) {
            BaseEntityServiceProxy proxy = (BaseEntityServiceProxy) ObjectCreatorUtil.creator(serviceClass).create();
            return getServiceClient(proxy.getServiceEntityType(), address);
        }
        Object key = serviceClass;
        if (ObjectChecker.isNotEmptyOrNull(address)) {
            key = serviceClass.getName() + "-" + address;
        }
        if (getProxies().containsKey(key)) {
            return (ServiceClass) getProxies().get(key);
        }
        ServiceClass proxy;
        // No address means the configured address for the class; otherwise the configured address
        // is rewritten to point at the given server.
        if (ObjectChecker.isEmptyOrNull(address)) {
            proxy = createServiceClient(serviceClass);
        } else {
            proxy = createRemoteServiceClient(serviceClass, address);
        }
        getProxies().put(key, proxy);
        return proxy;
    }

    @SuppressWarnings("deprecation")
    private static <ServiceClass> ServiceClass createServiceClient(Class<ServiceClass> serviceClass) {
        String address = NamaGUIAppConfig.instance().getAddress(serviceClass);
        if (address == null) {
            // Fails at once when the class has no configured address, before any proxy factory
            // work.
            throw new NullPointerException("Service class not included in service addresses list: " + serviceClass);
        }
        return createServiceClient(serviceClass, address);
    }

    public static <ServiceClass> ServiceClass createRemoteServiceClient(Class<ServiceClass> serviceClass, String remoteServer) {
        return createRemoteServiceClient(serviceClass, remoteServer, false);
    }

    /**
     * Unlike the two-argument local variant, the two-argument remote overload passes noTimeOut
     * false, keeping the conduit's receive timeout.
     */
    public static <ServiceClass> ServiceClass createRemoteServiceClient(Class<ServiceClass> serviceClass, String remoteServer,
            boolean noTimeOut) {
        if (!remoteServer.endsWith("/")) {
            remoteServer = remoteServer + "/";
        }
        String address = NamaGUIAppConfig.instance().getAddress(serviceClass);
        // Utility interfaces without their own configured address fall back to the "basic" module
        // address plus the lowercased simple name, as in createUtilityServiceClient.
        if ((address == null) && NaMaUtilityWS.class.isAssignableFrom(serviceClass)) {
            ModuleDescription moduleDescription = NamaGUIAppConfig.instance().getModuleDescription("basic");
            address = moduleDescription.getModuleAddress().getModuleFullAddress() + "/" + serviceClass.getSimpleName().toLowerCase();

        }
        // Swaps the configured server prefix for the remote one: with server address "A/",
        // configured address "A/core" and remoteServer "B", the trailing slash makes "B/" and the
        // result is "B/core".
        address = address.replace(GeneralSettings.getServerAddress(), remoteServer);
        return createServiceClient(serviceClass, address, noTimeOut);
    }

    private static <ServiceClass> ServiceClass createUtilityServiceClient(Class<ServiceClass> serviceClass, String moduleName) {
        ModuleDescription moduleDescription = NamaGUIAppConfig.instance().getModuleDescription(moduleName);
        if (moduleDescription == null) {
            throw new NullPointerException("Service class " + serviceClass + " for service module " + moduleName);
        }
        // For ModuleWS the address is the module's full address followed by "/modulews".
        return createServiceClient(serviceClass,
                moduleDescription.getModuleAddress().getModuleFullAddress() + "/" + serviceClass.getSimpleName().toLowerCase());
    }

    public static <ServiceClass> ServiceClass createServiceClient(Class<ServiceClass> serviceClass, String address) {
        return createServiceClient(serviceClass, address, true);
    }

    public static <ServiceClass> ServiceClass createServiceClient(Class<ServiceClass> serviceClass, String address, boolean noTimeOut) {
        JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
        // With property logws true, incoming messages are logged to standard error and outgoing
        // ones to standard output.
        boolean loggingOn = ObjectChecker.isTrue(GeneralSettings.getProperty("logws", "false"));
        if (loggingOn) {
            factory.getInInterceptors().add(new LoggingInInterceptor(new PrintWriter(System.err)));
            factory.getOutInterceptors().add(new LoggingOutInterceptor(new PrintWriter(System.out)));
        }
        // UnifiedEntityWS carries DTOs of many entity types through one interface, so JAXB is
        // given the extra DTO classes up front to be able to bind them.
        if (serviceClass == UnifiedEntityWS.class) {
            if (factory.getProperties() == null) {
                factory.setProperties(new HashMap<>());
            }
            factory.getProperties().put("jaxb.additionalContextClasses", new DTOClassesProvider().getKlasses());
        }
        factory.setServiceClass(serviceClass);
        factory.setAddress(address);
        ServiceClass proxy = (ServiceClass) factory.create();
        Client cl = ClientProxy.getClient(proxy);
        Conduit conduit = cl.getConduit();
        // In CXF a receive timeout of 0 means wait without limit; only HTTP conduits are changed.
        if (noTimeOut && conduit instanceof HTTPConduit) {
            ((HTTPConduit) conduit).getClient().setReceiveTimeout(0);
        }
        BindingProvider bp = (BindingProvider) proxy;
        SOAPBinding binding = (SOAPBinding) bp.getBinding();
        // MTOM is enabled on every proxy so binary content can travel as attachments.
        binding.setMTOMEnabled(true);
        return proxy;
    }

    /**
     * Failures, such as an object that is not a CXF proxy, are logged and swallowed rather than
     * thrown.
     */
    public static void setRecieveTimeOut(Object proxy, int timeOut) {
        try {
            Client cl = ClientProxy.getClient(proxy);
            Conduit conduit = cl.getConduit();
            if (conduit instanceof HTTPConduit) {
                ((HTTPConduit) conduit).getClient().setReceiveTimeout(timeOut);
            }
        } catch (Exception e) {
            NaMaLogger.error("Could not set timeout", e);
        }

    }

    public static boolean isHttpError(Throwable e) {
        // True only when the exception's third nested cause is an HTTPException, for example
        // wrapper, cause, cause, HTTPException; a shallower or deeper one gives false.
        return e.getCause() != null && e.getCause().getCause() != null
                && e.getCause().getCause().getCause() instanceof HTTPException;
    }

    public static String getPublicAnalysisSetId() {
        if (ObjectChecker.isEmptyOrNull(analysisSetId)) {
            analysisSetId = findPublicId("AnalysisSet");
        }
        return analysisSetId;
    }

    private static String findPublicId(String entityType) {
        EntityService service = ServiceUtility.getServiceClient(entityType);
        // Looks the record up by business code "PUBLIC" and returns its id, or "" when there is no
        // result or no data.
        GetResult findRefByBusinessCode = service.findRefByBusinessCode(
                new ByCodeRequest(entityType, "PUBLIC"));
        if (findRefByBusinessCode != null && findRefByBusinessCode.getData() != null) {
            return ((EntityReferenceData) findRefByBusinessCode.getData()).getId();
        } else {
            return "";
        }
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

    public static HashMap getProxies() {
        return getStaticProxies();
    }

    public static <ServiceClass> ServiceClass getServiceClientWrapper(String entityType) {
        return getServiceClient(entityType);
    }

    /**
     * Guards only the one-time setup of unifiedWrappers.
     */
    private static Object lock = new Object();

    private static void setupUnifiedWrapperProxies() {

        // Fast path without the lock; the check is repeated inside the lock so that concurrent
        // first callers run the scan only once. If the scan finds no proxies the map stays empty
        // and setup runs again on each call.
        if (ObjectChecker.isNotEmptyOrNull(unifiedWrappers)) {
            return;
        }
        synchronized (lock) {
            if (ObjectChecker.isEmptyOrNull(unifiedWrappers)) {
                new ServiceUtility().doSetup(ScanningUtils.createReflectionScanner());
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static DTOGUITask createTask(String description) {
        ServiceRequest currentRequest = new ServiceRequest();
        EntityService<DTOUser, EntityReferenceData> ws = ServiceUtility.getServiceClient("User");
        // Starts from a reference built from the request's login id, which stays in use when the
        // lookup by user id throws.
        EntityReferenceData user = new EntityReferenceData("User", currentRequest.getLoginId());
        try {
            user = ws.findRefById(new ByIdRequest("User", currentRequest.getUserId())).getData();
        } catch (Exception e) {
            // ignored: keep the reference built from the login id
        }
        return new DTOGUITask(new Date(), user, description, currentRequest.getIp());
    }

    @Override
    public void doSetup(Reflections reflections) {
        Set<Class<? extends BaseEntityServiceProxy>> proxyClasses = reflections.getSubTypesOf(BaseEntityServiceProxy.class);
        // Abstract proxy types are dropped because they cannot be instantiated below.
        ReflectionUtils.removeAbstractClasses(proxyClasses);
        // The map is keyed by entity type. If two concrete proxies report the same type, the one
        // scanned last wins.
        // Published only once filled, so a caller that skips the lock never sees a partial map.
        HashMap<String, BaseEntityServiceProxy> wrappers = new HashMap<>();
        for (Class<? extends BaseEntityServiceProxy> klass : proxyClasses) {
            // Each created proxy is the default for its entity type and the template whose class
            // is copied for address-specific proxies.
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
