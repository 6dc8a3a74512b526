/*
 * Stand-in for the maker's grdroid library (not published): the reader's paywall credentials.
 * userType 1 is a subscriber, 3 a registered reader, anything else anonymous.
 */
package com.tallevel.grdroid.cierre

class Credentials(
    val userType: Int = 0,
    val noSubscriptor: String = "",
    val perfilSuscriptor: String = "",
    val usuarioInfostats: String? = null,
    val status: String? = null
)
