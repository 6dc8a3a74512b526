/*
 * The reader's settings, kept in the app's SharedPreferences: article font size, night mode, the
 * tutorial flag, opening audio by shaking, the data update mode, the comment form's saved name,
 * the active search module and dates, and plain boolean and long values by key.
 */
package com.tallevel.noticiasplay.utilities

import android.content.Context
import android.content.SharedPreferences

/**
 * Every getter and setter opens the same SharedPreferences file. Each setter writes with apply(),
 * so the new value is readable at once while the disk write finishes in the background.
 */
object Prefs {

    /**
     * Renaming the file or any key below makes the app start from the defaults, because the values
     * already saved are no longer found.
     */
    private const val PREFS_NAME = "noticias_prefs"

    private const val KEY_FONT_SIZE = "font_size"
    private const val KEY_NIGHT_MODE = "night_mode"
    private const val KEY_TUTORIAL = "tutorial"
    private const val KEY_AUDIO_SHAKE = "audio_shake"
    private const val KEY_UPDATE_MODE = "setting_update_mode"
    private const val KEY_USER_COMMENTS = "user_comments"
    private const val KEY_CHECK_USER_COMMENTS = "check_user_comments"
    private const val KEY_MOD_BUSQUEDA = "mod_busqueda_activa"
    private const val KEY_SEARCH_START = "search_start_date"
    private const val KEY_SEARCH_END = "search_end_date"

    /** Article text size in dp when the reader has not chosen one. */
    const val DEFAULT_FONT_SIZE = 16f

    /** Update mode label that limits downloads to Wi-Fi. */
    const val UPDATE_MODE_WIFI = "Solo Wi-Fi"
    /**
     * The update mode is stored as this label text. Changing these constants changes what existing
     * stored values match.
     */
    const val UPDATE_MODE_ALL = "Datos y Wi-Fi"

    /**
     * The context is declared nullable, but a null ctx throws NullPointerException here.
     * applicationContext is used so any context passed opens the same file.
     */
    private fun prefs(ctx: Context?): SharedPreferences =
        ctx!!.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Returns DEFAULT_FONT_SIZE until a size has been saved.
     */
    @JvmStatic
    fun getFontSize(ctx: Context?): Float = prefs(ctx).getFloat(KEY_FONT_SIZE, DEFAULT_FONT_SIZE)

    @JvmStatic
    fun setFontSize(ctx: Context?, size: Float) = prefs(ctx).edit().putFloat(KEY_FONT_SIZE, size).apply()

    @JvmStatic
    fun getNightMode(ctx: Context?): Boolean = prefs(ctx).getBoolean(KEY_NIGHT_MODE, false)

    @JvmStatic
    fun setNightMode(ctx: Context?, on: Boolean) = prefs(ctx).edit().putBoolean(KEY_NIGHT_MODE, on).apply()

    /** True until the tutorial has been shown once. */
    @JvmStatic
    fun getTutorial(ctx: Context?): Boolean = prefs(ctx).getBoolean(KEY_TUTORIAL, true)

    @JvmStatic
    fun setTutorial(ctx: Context?, show: Boolean) = prefs(ctx).edit().putBoolean(KEY_TUTORIAL, show).apply()

    @JvmStatic
    fun getAudioShake(ctx: Context?): Boolean = prefs(ctx).getBoolean(KEY_AUDIO_SHAKE, false)

    @JvmStatic
    fun setAudioShake(ctx: Context?, on: Boolean) = prefs(ctx).edit().putBoolean(KEY_AUDIO_SHAKE, on).apply()

    /**
     * Returns UPDATE_MODE_ALL until the reader has picked a mode.
     */
    @JvmStatic
    fun getSettingUpdateMode(ctx: Context?): String? = prefs(ctx).getString(KEY_UPDATE_MODE, UPDATE_MODE_ALL)

    @JvmStatic
    fun setSettingUpdateMode(ctx: Context?, mode: String) = prefs(ctx).edit().putString(KEY_UPDATE_MODE, mode).apply()

    /**
     * The comment form's saved name is empty until one is stored.
     */
    @JvmStatic
    fun getUserComments(ctx: Context?): String? = prefs(ctx).getString(KEY_USER_COMMENTS, "")

    @JvmStatic
    fun setUserComments(ctx: Context?, name: String) = prefs(ctx).edit().putString(KEY_USER_COMMENTS, name).apply()

    /**
     * The comment name checkbox starts unchecked.
     */
    @JvmStatic
    fun getCheckUserComments(ctx: Context?): Boolean = prefs(ctx).getBoolean(KEY_CHECK_USER_COMMENTS, false)

    @JvmStatic
    fun setCheckUserComments(ctx: Context?, checked: Boolean) =
        prefs(ctx).edit().putBoolean(KEY_CHECK_USER_COMMENTS, checked).apply()

    /**
     * The active search module is stored as an index, 0 by default.
     */
    @JvmStatic
    fun getModBusquedaActiva(ctx: Context?): Int = prefs(ctx).getInt(KEY_MOD_BUSQUEDA, 0)

    @JvmStatic
    fun setModBusquedaActiva(ctx: Context?, index: Int) = prefs(ctx).edit().putInt(KEY_MOD_BUSQUEDA, index).apply()

    /**
     * The search dates are stored as strings, exactly as passed, with no date parsing.
     */
    @JvmStatic
    fun setSearchStartDate(ctx: Context?, date: String) = prefs(ctx).edit().putString(KEY_SEARCH_START, date).apply()

    @JvmStatic
    fun setSearchEndDate(ctx: Context?, date: String) = prefs(ctx).edit().putString(KEY_SEARCH_END, date).apply()

    /**
     * The generic accessors share the file with the named settings. For example, getBoolean(ctx,
     * "night_mode", false) reads the same value as getNightMode.
     */
    @JvmStatic
    fun getBoolean(ctx: Context?, key: String, def: Boolean): Boolean = prefs(ctx).getBoolean(key, def)

    @JvmStatic
    fun setBoolean(ctx: Context?, key: String, value: Boolean) = prefs(ctx).edit().putBoolean(key, value).apply()

    /**
     * Returns def when the key has never been written.
     */
    @JvmStatic
    fun getLong(ctx: Context?, key: String, def: Long): Long = prefs(ctx).getLong(key, def)

    @JvmStatic
    fun setLong(ctx: Context?, key: String, value: Long) = prefs(ctx).edit().putLong(key, value).apply()
}
