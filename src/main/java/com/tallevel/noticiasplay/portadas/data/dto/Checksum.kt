/*
 * Body of a section feed's "_checksum.json" companion: the number that changes whenever the feed
 * does.
 */
package com.tallevel.noticiasplay.portadas.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class Checksum(val checksum: Long? = null)
