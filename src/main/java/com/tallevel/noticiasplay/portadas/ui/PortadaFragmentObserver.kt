/*
 * Wraps a lambda as a LiveData Observer whose equality and hash come from the lambda itself, so
 * two wrappers around the same function count as one observer.
 */
package com.tallevel.noticiasplay.portadas.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a lambda into an [Observer]. Implements [equals] and [hashCode] by
 * delegating to the underlying [function].
 */
internal class PortadaFragmentObserver<T>(private val function: (T?) -> Unit) : Observer<T>, FunctionAdapter {
    /**
     * Only other observers that also expose a function delegate can compare equal.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    override fun getFunctionDelegate(): Function<*> = function

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(value: T) = function(value)
}
