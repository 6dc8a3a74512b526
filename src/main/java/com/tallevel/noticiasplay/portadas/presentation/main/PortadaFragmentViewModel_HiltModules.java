/*
 * Declares two Dagger modules that add PortadaFragmentViewModel to map multibindings under a lazy
 * class key: one maps the key to the view model itself, the other maps it to a boolean.
 */
package com.tallevel.noticiasplay.portadas.presentation.main;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PortadaFragmentViewModel_HiltModules {
  private PortadaFragmentViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Exposes the injected view model under its ViewModel supertype in the map.
     */
    @Binds
    @IntoMap
    @LazyClassKey(
        PortadaFragmentViewModel.class
    )
    public abstract ViewModel binds(PortadaFragmentViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        PortadaFragmentViewModel.class
    )
    public static boolean provide() {
      // Constant value; it never varies for this key.
      return true;
    }
  }
}
