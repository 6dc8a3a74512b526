/*
 * Creates OpinionCoverViewModel instances from a PortadasRepository provider: get resolves the
 * repository on each call and forwards it to newInstance, which invokes the constructor. Either
 * create overload builds the factory, and the javax.inject one first adapts its provider through
 * Providers.asDaggerProvider.
 */
package com.tallevel.noticiasplay.portadas.presentation.opinion;

import com.tallevel.noticiasplay.portadas.domain.repository.PortadasRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class OpinionCoverViewModel_Factory implements Factory<OpinionCoverViewModel> {
  private final Provider<PortadasRepository> coversRepositoryProvider;

  public OpinionCoverViewModel_Factory(Provider<PortadasRepository> coversRepositoryProvider) {
    this.coversRepositoryProvider = coversRepositoryProvider;
  }

  @Override
  public OpinionCoverViewModel get() {
    // No instance is cached, so repeated calls construct separate view models that share whatever
    // repository the provider returns.
    return newInstance(coversRepositoryProvider.get());
  }

  public static OpinionCoverViewModel_Factory create(
      javax.inject.Provider<PortadasRepository> coversRepositoryProvider) {
    return new OpinionCoverViewModel_Factory(Providers.asDaggerProvider(coversRepositoryProvider));
  }

  public static OpinionCoverViewModel_Factory create(
      Provider<PortadasRepository> coversRepositoryProvider) {
    return new OpinionCoverViewModel_Factory(coversRepositoryProvider);
  }

  public static OpinionCoverViewModel newInstance(PortadasRepository coversRepository) {
    return new OpinionCoverViewModel(coversRepository);
  }
}
