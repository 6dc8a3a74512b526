/*
 * Stand-in for the maker's grdroid library (not published): a recommendations slot of a cover,
 * named by its widget id.
 */
package com.tallevel.grdroid.cxense

import java.io.Serializable

class CxWidgetContainer(var widgetId: String? = null) : Serializable
