/*
 * Exception reporting the section name and URL that failed to load.
 */
package com.tallevel.noticiasplay.portadas.domain

class PortadaException(
    private val name: String?,
    private val url: String
) : Exception() {

    /**
     * Built on each read; a null name prints as "null".
     */
    override val message: String
        get() = "An error while loading section $name with url $url"

    override fun toString(): String {
        return message
    }
}
