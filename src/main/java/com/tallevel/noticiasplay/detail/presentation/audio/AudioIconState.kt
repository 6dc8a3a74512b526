/*
 * Lists the four states an audio icon can take, including hidden.
 */
package com.tallevel.noticiasplay.detail.presentation.audio

enum class AudioIconState {DEFAULT, NOT_FAVORITE, FAVORITE, INVISIBLE}
