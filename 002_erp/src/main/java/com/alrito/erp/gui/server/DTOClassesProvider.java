package com.alrito.erp.gui.server;

import com.alrito.contracts.common.dtos.BaseEntityDTO;
import com.alrito.specialserialization.ReflectionScanningUtil;
import com.alrito.specialserialization.ReflectionUtils;
import com.alrito.specialserialization.ScanningUtils;

import java.util.Set;

import org.reflections.Reflections;

public class DTOClassesProvider implements ReflectionScanningUtil {

  /**
   * Shared by all instances. It stays null until doSetup or setKlasses fills it, and getKlasses
   * treats null as "not scanned yet".
   */
  private static Class[] klasses;

  @Override
  public void doSetup(Reflections reflections) {
    Set<Class<? extends BaseEntityDTO>> subTypesOf = reflections.getSubTypesOf(BaseEntityDTO.class);
    ReflectionUtils.removeAbstractClasses(subTypesOf);
    DTOClassesProvider.klasses = subTypesOf.toArray(new Class[0]);
  }

  /**
   * Returns the concrete DTO classes, scanning the classpath on first use if no scan has been done yet.
   */
  public Class[] getKlasses() {
    if (klasses == null) {
      doSetup(ScanningUtils.createReflectionScanner());
    }
    return klasses;
  }

  /**
   * Passing null makes the next getKlasses call scan the classpath again.
   */
  public void setKlasses(Class[] klasses) { // this is setter, not getter
    DTOClassesProvider.klasses = klasses;
  }

  @Override
  public int order() {
    return 0;
  }
}
