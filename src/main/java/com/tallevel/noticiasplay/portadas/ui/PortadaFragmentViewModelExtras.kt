/*
 * Supplies view model creation extras, using the caller's producer when one is given.
 */
package com.tallevel.noticiasplay.portadas.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/** Creation extras for the fragment's `by viewModels()` delegate. */
class PortadaFragmentViewModelExtras(
    val extrasProducer: (() -> CreationExtras)?,
    val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    /**
     * Without a producer, it uses the owner's default extras if the owner has a default factory,
     * otherwise CreationExtras.Empty; the lazy owner is only resolved in that case.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
}
