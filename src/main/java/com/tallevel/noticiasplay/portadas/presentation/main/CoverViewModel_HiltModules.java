/*
 * Declares two Dagger modules that add CoverViewModel to map multibindings under a lazy class key:
 * BindsModule maps the key to the view model as a ViewModel, and KeyModule maps the same key to a
 * boolean.
 */
package com.tallevel.noticiasplay.portadas.presentation.main;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CoverViewModel_HiltModules {
  private CoverViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Exposes the injected CoverViewModel under its ViewModel supertype in the map.
     */
    @Binds
    @IntoMap
    @LazyClassKey(
        CoverViewModel.class
    )
    public abstract ViewModel binds(CoverViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        CoverViewModel.class
    )
    public static boolean provide() {
      // Constant value; it never varies for this key.
      return true;
    }
  }
}
