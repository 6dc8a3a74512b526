/*
 * Creates PortadaFragmentViewModel instances for Dagger injection: get resolves a
 * PortadasRepository from the stored provider on each call and passes it to newInstance, which
 * calls the constructor directly. Callers holding a javax.inject provider use the first create
 * overload, which adapts it before storing it. The other overload stores a Dagger provider
 * unchanged.
 */
package com.tallevel.noticiasplay.portadas.presentation.main;

import com.tallevel.noticiasplay.portadas.domain.repository.PortadasRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class PortadaFragmentViewModel_Factory implements Factory<PortadaFragmentViewModel> {
  private final Provider<PortadasRepository> portadasRepositoryProvider;

  public PortadaFragmentViewModel_Factory(
      Provider<PortadasRepository> portadasRepositoryProvider) {
    this.portadasRepositoryProvider = portadasRepositoryProvider;
  }

  @Override
  public PortadaFragmentViewModel get() {
    // Each call yields a fresh view model, because this factory caches nothing.
    return newInstance(portadasRepositoryProvider.get());
  }

  public static PortadaFragmentViewModel_Factory create(
      javax.inject.Provider<PortadasRepository> portadasRepositoryProvider) {
    return new PortadaFragmentViewModel_Factory(Providers.asDaggerProvider(portadasRepositoryProvider));
  }

  public static PortadaFragmentViewModel_Factory create(
      Provider<PortadasRepository> portadasRepositoryProvider) {
    return new PortadaFragmentViewModel_Factory(portadasRepositoryProvider);
  }

  public static PortadaFragmentViewModel newInstance(PortadasRepository portadasRepository) {
    return new PortadaFragmentViewModel(portadasRepository);
  }
}
