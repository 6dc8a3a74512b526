/*
 * Supplies the boolean map entry from CoverViewModel_HiltModules.KeyModule: get boxes the value
 * returned by provide, which delegates to KeyModule.provide, and create always returns one shared
 * instance from a lazily initialised holder class.
 */
package com.tallevel.noticiasplay.portadas.presentation.main;

import dagger.internal.Factory;

public final class CoverViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CoverViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CoverViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final CoverViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CoverViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
