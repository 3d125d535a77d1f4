/*
 * Holds the GUI's service addresses, readable and writable as XML, and resolves which address
 * serves a service class or an entity type. The shared instance from instance() starts with three
 * core services under the server address. loadAvailableModules fetches module descriptions from
 * the core service once, and on success an address is appended for each entity type whose service
 * class loads. Lookups read two static maps that initializeAddressesMap builds from the services
 * list on demand and rebuilds after each module update.
 */
package com.alrito.erp.gui.server;

import com.alrito.common.layout.metadata.EntityTypeMetaData;
import com.alrito.common.utilities.LoggingConfigurator;
import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.common.utilities.StringUtils;
import com.alrito.contracts.common.dtos.ModuleDescription;
import com.alrito.contracts.common.dtos.requests.ServiceRequest;
import com.alrito.contracts.common.dtos.results.ListResult;
import com.alrito.contracts.common.exceptions.NaMaServiceExcepption;
import com.alrito.contracts.common.services.CoreUtilitiesWS;
import com.alrito.contracts.common.services.CoreWS;
import com.alrito.contracts.common.services.UnifiedEntityWS;
import com.alrito.contracts.util.DefaultApplicationInfo;
import com.alrito.contracts.util.GUIApplicationInfo;
import com.alrito.utils.GeneralSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * XML documents must use this exact root element name, and property access means the getter and
 * setter pairs decide what is mapped.
 */
@XmlRootElement(name = "guiAppConifg")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class NamaGUIAppConfig {
	private static NamaGUIAppConfig instance;
	private static final Object instanceLock = new Object();
	private static final Object addressMapLock = new Object();
	/**
	 * Guards the one-time module load; initializeAddressesMap takes it before addressMapLock.
	 */
	private static final Object availableModulesLock = new Object();

	public NamaGUIAppConfig() {
	}

	public NamaGUIAppConfig(List<ServiceAddress> services) {
		super();
		this.services = services;
	}

	// ------------- Service Addresses
	private List<ServiceAddress> services = new ArrayList<>();
	private Class<? extends GUIApplicationInfo> guiInfoProviderClass;
	private List<ModuleDescription> availableModules = null;
	/**
	 * Cached outcome of the first module load, kept even when that load failed, so the core
	 * service is asked only once per instance.
	 */
	private ListResult<ModuleDescription> availableModulesResults;

	@XmlElementWrapper(name = "services")
	@XmlElement(name = "service")
	public List<ServiceAddress> getServices() {
		return services;
	}

	public void setServices(List<ServiceAddress> services) {
		this.services = services;
	}

	/**
	 * Stored in XML as a class name through NamaClassAdapter, so a name that fails to load reads
	 * back as null.
	 */
	@XmlJavaTypeAdapter(NamaClassAdapter.class)
	public Class<? extends GUIApplicationInfo> getGuiInfoProviderClass() {
		return guiInfoProviderClass;
	}

	public void setGuiInfoProviderClass(Class<? extends GUIApplicationInfo> guiInfoProviderClass) {
		this.guiInfoProviderClass = guiInfoProviderClass;
	}

	public static NamaGUIAppConfig instance() {
		synchronized (instanceLock) {
			if (instance == null) {
				instance = new NamaGUIAppConfig();
				instance.setGuiInfoProviderClass(DefaultApplicationInfo.class);

				// Each core address is the server address, then basic-services/, then the
				// lower-cased simple name; for a server address srv/ this gives
				// srv/basic-services/corews.
				instance.getServices().add(new ServiceAddress(CoreWS.class, GeneralSettings.getServerAddress()
						+ "basic-services/" + CoreWS.class.getSimpleName().toLowerCase()));
				instance.getServices()
						.add(new ServiceAddress(UnifiedEntityWS.class, GeneralSettings.getServerAddress()
								+ "basic-services/" + UnifiedEntityWS.class.getSimpleName().toLowerCase()));
				instance.getServices().add(new ServiceAddress(CoreUtilitiesWS.class,
						GeneralSettings.getServerAddress() + "basic-services/"
								+ CoreUtilitiesWS.class.getSimpleName().toLowerCase()));

			}
			return instance;
		}
	}

	/**
	 * Builds the two maps when either is missing or forceUpdate is set; otherwise it starts the
	 * module load, which on its first successful run rebuilds them with force.
	 */
	private static void initializeAddressesMap(boolean forceUpdate) {
		// The module lock is taken first, as loadAvailableModules takes it before it rebuilds the
		// maps here, so the two locks are always taken in the same order.
		synchronized (availableModulesLock) {
		synchronized (addressMapLock) {
			if (addressesByClassMap == null || classesByEntityTypeMap == null || forceUpdate) {
				// Filled before they are published, so the unlocked fast path of getAddress still
				// sees the previous maps meanwhile.
				HashMap<Class, String> addresses = new HashMap<>();
				HashMap<String, Class> classes = new HashMap<>();
				for (ServiceAddress address : instance().getServices()) {
					addresses.put(address.getKlass(), address.getAddress());
					if (ObjectChecker.isNotEmptyOrNull(address.getEntityType())) {
						classes.put(address.getEntityType(), address.getKlass());
					}
				}
				addressesByClassMap = addresses;
				classesByEntityTypeMap = classes;
			} else {
				// Java monitors are reentrant, so the forced rebuild reached from here through
				// updateServiceAddresses can take both locks again on this thread; once a load
				// result is cached this returns at once.
				instance.loadAvailableModules(new ServiceRequest());
			}
		}
		}
	}

	/**
	 * Only ever replaced as a whole, so the unlocked read in getAddress sees either the old map or
	 * the new one.
	 */
	private static HashMap<Class, String> addressesByClassMap;
	private static HashMap<String, Class> classesByEntityTypeMap;

	public String getAddress(Class klass) {
		// Fast path for a class already mapped; a miss or a null address falls through to
		// initializeAddressesMap and a second lookup.
		if (addressesByClassMap != null && addressesByClassMap.get(klass) != null) {
			return addressesByClassMap.get(klass);
		}
		// With no maps yet this only builds them from the current services; when maps exist it
		// starts the module load instead, which can add the missing class.
		initializeAddressesMap(false);
		return addressesByClassMap.get(klass);
	}

	public Class getEntityClass(String entityType) {
		// Only services with a non-empty entity type are in this map, so an unknown type gives
		// null.
		initializeAddressesMap(false);
		return classesByEntityTypeMap.get(entityType);
	}

	@XmlTransient
	public GUIApplicationInfo getGuiInfoProvider() {
		// Needs a public no-argument constructor; any failure, including a null class, is rethrown
		// as an unchecked exception.
		try {
			return getGuiInfoProviderClass().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public List<ModuleDescription> getAvailableModules() {
		loadAvailableModules(new ServiceRequest());
		return availableModules;
	}

	public ModuleDescription getModuleDescription(final String moduleName) {
		loadAvailableModules(new ServiceRequest());
		if (availableModules == null) {
			return null;
		}
		for (ModuleDescription moduleDescription : availableModules) {
			// moduleName must not be null, since equalsIgnoreCase is called on it; inventory and
			// Inventory find the same module.
			if (moduleName.equalsIgnoreCase(moduleDescription.getModuleId())) {
				return moduleDescription;
			}
		}
		return null;
	}

	public void updateAvailableModules(List<ModuleDescription> availableModules) {
		if (availableModules == null) {
			availableModules = new ArrayList<>();
		}
		// Addresses are appended to services and never removed, so a second update adds entries
		// again and the maps keep the later one.
		this.availableModules = availableModules;
		updateServiceAddresses();
	}

	private void updateServiceAddresses() {
		for (ModuleDescription moduleDescription : availableModules) {
			if (moduleDescription.getModuleAddress() != null
					&& moduleDescription.getModuleAddress().getModuleFullAddress() != null) {
				String moduleFullAddress = moduleDescription.getModuleAddress().getModuleFullAddress();
				String serverAddress = GeneralSettings.getServerAddress();
				// With a server address set, the module address becomes that address plus what
				// substringAfterLast returns after the last '/', and is written back into the
				// description.
				if (ObjectChecker.isNotEmptyOrNull(serverAddress)) {
					moduleFullAddress = serverAddress + StringUtils.substringAfterLast(moduleFullAddress, "/");
					moduleDescription.getModuleAddress().setModuleFullAddress(moduleFullAddress);

				}
				for (EntityTypeMetaData entityTypeMetaData : moduleDescription.getEntitiesMetaData()
						.getEntityTypesMetaData()) {
					ServiceAddress serviceAddress = new ServiceAddress();
					// Joins module address and service name with a slash: srv/stock and items give
					// srv/stock/items.
					String serviceUrl = moduleFullAddress + "/" + entityTypeMetaData.getServiceName();
					serviceAddress.setAddress(serviceUrl);
					serviceAddress.setEntityType(entityTypeMetaData.getEntityType());
					// The address is built before this check, but an entry with no service class
					// name is dropped without being added.
					if (ObjectChecker.isEmptyOrNull(entityTypeMetaData.getServiceClassName())) {
						continue;
					}
					try {
						// The class is resolved before add, so one missing from the classpath
						// never enters services; it is logged only in debug mode outside POS.
						serviceAddress.setKlass(Class.forName(entityTypeMetaData.getServiceClassName()));
						serviceAddress.setTheDTOKlassName(entityTypeMetaData.getTheDTOKlassName());
						services.add(serviceAddress);
					} catch (ClassNotFoundException e) {
						if (LoggingConfigurator.isInDebugMode() && !LoggingConfigurator.isInPOS()) {
							NaMaLogger
									.serviceError(new NaMaServiceExcepption(
											"Unknown Class:" + entityTypeMetaData.getServiceClassName()));
						}
					}
				}
			}
		}
		initializeAddressesMap(true);
	}

	public ListResult<ModuleDescription> loadAvailableModules(ServiceRequest serviceRequest) {
		synchronized (availableModulesLock) {
			if (availableModulesResults == null) {
				CoreWS webService = ServiceUtility.getServiceClient(CoreWS.class);
				// The request is used only on this first call; later calls return the cached
				// result and ignore their argument.
				availableModulesResults = webService.getAvailableModules(serviceRequest);
				if (availableModulesResults.getResult().isSucceded()) {
					instance().updateAvailableModules(availableModulesResults.getList());
				} else {
					return availableModulesResults;
				}
			}
			return availableModulesResults;
		}
	}

	public String getEntityModuleId(String entityType) {
		// A failed module load leaves the list null.
		if (getAvailableModules() == null) {
			return null;
		}
		for (ModuleDescription moduleDescription : availableModules) {
			// An entity type is matched first among full entities, then among simple ones, and the
			// first module that has it wins.
			if (moduleDescription.getEntitiesMetaData().getEntity(entityType) != null) {
				return moduleDescription.getEntitiesMetaData().getModuleId();
			} else if (moduleDescription.getEntitiesMetaData().getSimpleEntity(entityType) != null) {
				return moduleDescription.getEntitiesMetaData().getModuleId();
			}
		}
		return null;
	}

	public static void reset() {
		instance = null;
		addressesByClassMap = null;
		classesByEntityTypeMap = null;

	}
}
