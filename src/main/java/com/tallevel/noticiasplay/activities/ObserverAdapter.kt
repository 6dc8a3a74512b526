/*
 * Wraps a lambda as a LiveData Observer whose identity is the wrapped lambda.
 */
package com.tallevel.noticiasplay.activities

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

private class ObserverAdapter(private val function: (Any) -> Unit) : Observer<Any>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    // Equal to any observer adapter wrapping the same function
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    /**
     * Hashes the lambda to stay consistent with equals, so two adapters around one lambda match in
     * hash-based collections.
     */
    override fun hashCode(): Int = functionDelegate.hashCode()

    /**
     * Passes each observed value to the lambda unchanged.
     */
    override fun onChanged(t: Any) = function.invoke(t)
}
