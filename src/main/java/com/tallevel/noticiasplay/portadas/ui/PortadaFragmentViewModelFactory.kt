/*
 * Chooses the view model factory used for a fragment's view models.
 */
package com.tallevel.noticiasplay.portadas.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/** Factory for the fragment's `by viewModels()` delegate. */
class PortadaFragmentViewModelFactory(
    val owner: Fragment,
    val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {
    /**
     * Prefers the lazily resolved store owner's default factory; if that owner offers none, it
     * falls back to the fragment's own default factory.
     */
    override fun invoke(): ViewModelProvider.Factory =
        (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: owner.defaultViewModelProviderFactory
}
