/*
 * Creates CoverViewModel instances for Dagger injection: get asks the stored provider for a
 * PortadasRepository on every call and hands it to newInstance, so each call returns a new view
 * model. The two create overloads accept either provider type, wrapping a javax.inject provider
 * into Dagger's form before storing it.
 */
package com.tallevel.noticiasplay.portadas.presentation.main;

import com.tallevel.noticiasplay.portadas.domain.repository.PortadasRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class CoverViewModel_Factory implements Factory<CoverViewModel> {
  private final Provider<PortadasRepository> coversRepositoryProvider;

  public CoverViewModel_Factory(Provider<PortadasRepository> coversRepositoryProvider) {
    this.coversRepositoryProvider = coversRepositoryProvider;
  }

  @Override
  public CoverViewModel get() {
    // The repository is resolved here, at call time, rather than once in the constructor.
    return newInstance(coversRepositoryProvider.get());
  }

  public static CoverViewModel_Factory create(
      javax.inject.Provider<PortadasRepository> coversRepositoryProvider) {
    return new CoverViewModel_Factory(Providers.asDaggerProvider(coversRepositoryProvider));
  }

  public static CoverViewModel_Factory create(
      Provider<PortadasRepository> coversRepositoryProvider) {
    return new CoverViewModel_Factory(coversRepositoryProvider);
  }

  public static CoverViewModel newInstance(PortadasRepository coversRepository) {
    return new CoverViewModel(coversRepository);
  }
}
