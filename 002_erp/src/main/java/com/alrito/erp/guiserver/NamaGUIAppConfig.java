/*
 * Holds the GUI client's endpoint configuration: a JAXB-bindable list of ServiceAddress entries
 * plus the class that supplies GUIApplicationInfo. A lazily created singleton starts with the
 * three core services under the server address. Static maps built from its service list answer two
 * lookups: address by service interface, and interface by entity type. Lookups and module queries
 * fetch the module list from CoreWS until a non-empty list arrives. Each module's entity services
 * are then appended to the singleton's services and the maps are rebuilt, so the maps grow from
 * core-only to full after the first module load.
 */
package com.alrito.erp.guiserver;

import com.alrito.common.exceptions.NaMaServiceExcepption;
import com.alrito.common.layout.metadata.EntityTypeMetaData;
import com.alrito.common.utilities.LoggingConfigurator;
import com.alrito.common.utilities.NaMaLogger;
import com.alrito.common.utilities.ObjectChecker;
import com.alrito.common.utilities.StringUtils;
import com.alrito.common.utils.GeneralSettings;
import com.alrito.contracts.common.dtos.ModuleDescription;
import com.alrito.contracts.common.dtos.requests.ServiceRequest;
import com.alrito.contracts.common.dtos.results.ListResult;
import com.alrito.contracts.common.services.CoreUtilitiesWS;
import com.alrito.contracts.common.services.CoreWS;
import com.alrito.contracts.common.services.UnifiedEntityWS;
import com.alrito.contracts.util.DefaultApplicationInfo;
import com.alrito.contracts.util.GUIApplicationInfo;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

@XmlRootElement(name = "guiAppConifg")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class NamaGUIAppConfig {

    /**
     * Singleton created by instance() under instanceLock.
     */
    private static NamaGUIAppConfig instance;
    private static final Object instanceLock = new Object();

    public NamaGUIAppConfig() {
    }

    public NamaGUIAppConfig(List<ServiceAddress> services) {
	this.services = services;
    }
    /**
     * Starts as an empty list so instance() can append to it; the list constructor and setServices
     * replace it outright, and JAXB reads and fills it through the property accessors.
     */
    private List<ServiceAddress> services = new ArrayList<>();
    private Class<? extends GUIApplicationInfo> guiInfoProviderClass;

    /**
     * Null until the first module load; updateAvailableModules never leaves it null.
     */
    private List<ModuleDescription> availableModules = null;
    /**
     * Raw CoreWS answer kept as the load cache: while it is null or its list is empty,
     * loadAvailableModules calls CoreWS again.
     */
    private ListResult<ModuleDescription> availableModulesResults;

    /**
     * Static, so all instances share them; both maps are replaced together rather than edited, and
     * a later service in the list overwrites an earlier one with the same interface or entity
     * type.
     */
    private static ConcurrentHashMap<Class, String> addressesByClassMap;
    private static ConcurrentHashMap<String, Class> classesByEntityTypeMap;

    @XmlElementWrapper(name = "services")
    @XmlElement(name = "service")
    public List<ServiceAddress> getServices() {
	return services;
    }

    public void setServices(List<ServiceAddress> services) {
	this.services = services;
    }

    /**
     * Written as the class name through NamaClassAdapter; an unloadable name reads back as null.
     */
    @XmlJavaTypeAdapter(NamaClassAdapter.class)
    public Class<? extends GUIApplicationInfo> getGuiInfoProviderClass() {
	return guiInfoProviderClass;
    }

    public void setGuiInfoProviderClass(Class<? extends GUIApplicationInfo> guiInfoProviderClass) {
	this.guiInfoProviderClass = guiInfoProviderClass;
    }

    /**
     * Example: with server address S, CoreWS gets S + "basic-services/corews". The server address
     * is read only when the singleton is created, so a later change does not reach these three
     * entries.
     */
    public static NamaGUIAppConfig instance() {
	synchronized (instanceLock) {
	    if (instance == null) {
		instance = new NamaGUIAppConfig();
		instance.setGuiInfoProviderClass(DefaultApplicationInfo.class);
		instance.getServices().add(new ServiceAddress(CoreWS.class,
			GeneralSettings.getServerAddress() + "basic-services/" + CoreWS.class.getSimpleName().toLowerCase()));
		instance.getServices().add(new ServiceAddress(UnifiedEntityWS.class,
			GeneralSettings.getServerAddress() + "basic-services/" + UnifiedEntityWS.class.getSimpleName().toLowerCase()));
		instance.getServices().add(new ServiceAddress(CoreUtilitiesWS.class,
			GeneralSettings.getServerAddress() + "basic-services/"
				+ CoreUtilitiesWS.class.getSimpleName().toLowerCase()));
	    }
	    return instance;
	}
    }

    /**
     * Without forceUpdate and with both maps present, nothing is rebuilt here; the call instead
     * makes sure modules are loaded, and the first load rebuilds the maps itself through
     * updateServiceAddresses.
     */
    private static void initializeAddressesMap(boolean forceUpdate) {
	if (addressesByClassMap != null && classesByEntityTypeMap != null && !forceUpdate) {
	    instance().loadAvailableModules(new ServiceRequest());
	    return;
	}
	// Filled before they are published, so a lookup meanwhile still sees the previous maps.
	ConcurrentHashMap<Class, String> addresses = new ConcurrentHashMap<>();
	ConcurrentHashMap<String, Class> classes = new ConcurrentHashMap<>();
	for (ServiceAddress address : instance().getServices()) {
	    addresses.put(address.getKlass(), address.getAddress());
	    if (ObjectChecker.isNotEmptyOrNull(address.getEntityType())) {
		classes.put(address.getEntityType(), address.getKlass());
	    }
	}
	addressesByClassMap = addresses;
	classesByEntityTypeMap = classes;
    }

    public String getAddress(Class klass) {
	// A missing entry triggers initializeAddressesMap, which builds core-only maps on the first
	// call and loads modules on later ones. The lookup is then tried once more and may still
	// return null, so on the very first call only core services can be found.
	if ((addressesByClassMap == null) || addressesByClassMap.get(klass) == null) {
	    initializeAddressesMap(false);
	} else {
	    return addressesByClassMap.get(klass);
	}
	return addressesByClassMap.get(klass);
    }

    public Class getEntityClass(String entityType) {
	if (classesByEntityTypeMap == null) {
	    // The first call only builds the maps from the core services; the next loads the modules.
	    initializeAddressesMap(false);
	}
	initializeAddressesMap(false);
	return classesByEntityTypeMap.get(entityType);
    }

    /**
     * Excluded from the XML, where only the class is stored. Builds a new provider on each call
     * through the no-argument constructor, and any failure, including a null provider class, is
     * rethrown unchecked.
     */
    @XmlTransient
    public GUIApplicationInfo getGuiInfoProvider() {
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

    public ModuleDescription getModuleDescription(String moduleName) {
	// Module ids match without regard to case; the first match in list order wins, and no match
	// gives null.
	loadAvailableModules(new ServiceRequest());
	if (availableModules == null)
	    return null;
	for (ModuleDescription moduleDescription : availableModules) {
	    if (moduleName.equalsIgnoreCase(moduleDescription.getModuleId())) {
		return moduleDescription;
	    }

	}
	return null;

    }

    /**
     * A null list becomes an empty one, which still rebuilds the maps from the current services.
     */
    public void updateAvailableModules(List<ModuleDescription> availableModules) {
	if (availableModules == null) {
	    availableModules = new ArrayList<ModuleDescription>();
	}
	this.availableModules = availableModules;
	updateServiceAddresses();
    }

    private void updateServiceAddresses() {

	// A module's full address is rebased onto the server address when one is set: S plus the text
	// after the last slash, so ".../ctx/inv" becomes S + "inv". Each entity service then lives at
	// that address + "/" + its service name.
	for (ModuleDescription moduleDescription : availableModules) {
	    if (moduleDescription.getModuleAddress() != null
		    && moduleDescription.getModuleAddress().getModuleFullAddress() != null) {
		String moduleFullAddress = moduleDescription.getModuleAddress().getModuleFullAddress();
		String serverAddress = GeneralSettings.getServerAddress();
		if (ObjectChecker.isNotEmptyOrNull(serverAddress)) {
		    moduleFullAddress = serverAddress + StringUtils.substringAfterLast(moduleFullAddress, "/");
		    moduleDescription.getModuleAddress().setModuleFullAddress(moduleFullAddress);
		}
		for (EntityTypeMetaData entityTypeMetaData : moduleDescription.getEntitiesMetaData()
			.getEntityTypesMetaData()) {
		    ServiceAddress serviceAddress = new ServiceAddress();
		    String serviceUrl = moduleFullAddress + "/" + entityTypeMetaData.getServiceName();
		    serviceAddress.setAddress(serviceUrl);
		    serviceAddress.setEntityType(entityTypeMetaData.getEntityType());
		    // Entities without a service class name are skipped. So are class names that do not
		    // load; those are logged only in debug mode outside POS.
		    if (ObjectChecker.isEmptyOrNull(entityTypeMetaData.getServiceClassName())) {
			continue;
		    }
		    try {
			serviceAddress.setKlass(Class.forName(entityTypeMetaData.getServiceClassName()));
			serviceAddress.setTheDTOKlassName(entityTypeMetaData.getTheDTOKlassName());
			// Appended to the service list; the forced rebuild below then makes later entries win
			// in the maps.
			services.add(serviceAddress);
		    } catch (ClassNotFoundException e) {
			if (LoggingConfigurator.isInDebugMode() && !LoggingConfigurator.isInPOS()) {
			    NaMaLogger.serviceError(new NaMaServiceExcepption("Unknown Class:" + entityTypeMetaData.getServiceClassName()));
			}
		    }
		}
	    }
	}
	// Forced, because the maps already exist after the first lookup and would otherwise not be
	// rebuilt.
	initializeAddressesMap(true);
    }

    public ListResult<ModuleDescription> loadAvailableModules(ServiceRequest serviceRequest) {

	// The cached answer lives on this object, but the update runs on the singleton whichever
	// instance made the call, and serviceRequest is only used when CoreWS is actually called.
	if (availableModulesResults == null || availableModulesResults.getList() == null
		|| availableModulesResults.getList().isEmpty()) {
	    CoreWS webService = ServiceUtility.getServiceClient(CoreWS.class);
	    availableModulesResults = webService.getAvailableModules(serviceRequest);
	    instance().updateAvailableModules(availableModulesResults.getList());
	}
	return availableModulesResults;
    }

    public String getEntityModuleId(String entityType) {
	// Checks each module's full entity metadata and then its simple entity metadata; the first
	// module holding the type supplies its module id, and none gives null.
	for (ModuleDescription moduleDescription : getAvailableModules()) {
	    if (moduleDescription.getEntitiesMetaData().getEntity(entityType) != null) {
		return moduleDescription.getEntitiesMetaData().getModuleId();
	    }
	    if (moduleDescription.getEntitiesMetaData().getSimpleEntity(entityType) != null) {
		return moduleDescription.getEntitiesMetaData().getModuleId();
	    }
	}
	return null;

    }

    /**
     * Only drops the singleton. The static maps stay until the new singleton's first module load
     * force-rebuilds them.
     */
    public static void reset() {
	instance = null;
	
    }

}
