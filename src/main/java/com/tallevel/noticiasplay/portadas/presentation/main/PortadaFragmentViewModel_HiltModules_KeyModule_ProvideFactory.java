/*
 * Supplies the boolean map entry declared in PortadaFragmentViewModel_HiltModules.KeyModule: get
 * boxes the value from provide, which delegates to KeyModule.provide, and create returns a single
 * shared instance.
 */
package com.tallevel.noticiasplay.portadas.presentation.main;

import dagger.internal.Factory;

public final class PortadaFragmentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PortadaFragmentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PortadaFragmentViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when the holder class is first touched, which happens on the first call to
   * create.
   */
  private static final class InstanceHolder {
    static final PortadaFragmentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PortadaFragmentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
