/*
 * Refreshes Glance news widgets from local data, using the section that each widget is linked to
 * in the Room table. The public updateDataOnWidget overloads pick one widget or every NewsWidget
 * and pass each one to updateState. For every widget, updateState writes its state twice through
 * WidgetStateDefinition, first to loading and then to the loaded articles, and redraws after each
 * write.
 */
package com.tallevel.noticiasplay.widget

import android.annotation.SuppressLint
import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.database.RoomDB
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.widget.data.SectionWidgetDao
import com.tallevel.noticiasplay.widget.domain.WidgetState
import com.tallevel.noticiasplay.widget.domain.WidgetStateDefinition
import com.tallevel.noticiasplay.widget.ui.NewsWidget

const val TAG = "WidgetUtils"

/**
 * Does nothing for a widget with no linked section row, so its stored state and display stay as
 * they were.
 */
@SuppressLint("RestrictedApi")
private suspend fun updateState(context: Context, dataManager: DataBaseManager, sectionWidgetDao: SectionWidgetDao, glanceAppWidgetManager: GlanceAppWidgetManager, id: GlanceId) {
    Log.d(TAG, "updateState($context, $dataManager, $sectionWidgetDao, $id")

    // tomar la primera sección registrada para este widget, si existe
    val widgetEntity = sectionWidgetDao.getSectionWidgetFromWidgetId(
        glanceAppWidgetManager.getAppWidgetId(id)
    ).firstOrNull()

    Log.d(TAG, "widgetEntity = $widgetEntity")
    if (widgetEntity == null) return

    Log.d(TAG, "updating state...")

    val widget = NewsWidget()
    // Mark the widget as loading
    updateAppWidgetState(context.applicationContext, WidgetStateDefinition, id) { currentState ->
        Log.d(TAG, "widgetEntity.nombre = ${widgetEntity.nombre}, loading = true, error = false")
        // Only this first write sets nombre; the second copy keeps it, so changing the order of
        // the writes would lose the name.
        currentState.copy(
            nombre = widgetEntity.nombre ?: "",
            loading = true,
            error = false
        )
    }

    // Redrawing here shows the loading state before the article query in the next block runs.
    widget.update(context, id)

    updateAppWidgetState(context.applicationContext, WidgetStateDefinition, id) { currentState ->
        val articles = dataManager.getArtsSeccionWidget(widgetEntity.sectionId)
        Log.d(TAG, "widgetEntity.nombre = ${widgetEntity.nombre}, loading = false, error = false, articles = $articles")
        currentState.copy(
            loading = false,
            articles = articles,
            error = false
        )
    }

    // Redraws with loading cleared and the fetched articles in place.
    widget.update(context, id)
}

suspend fun updateDataOnWidget(context: Context, glanceId: GlanceId? = null) {
    Log.d(TAG, "updateDataOnWidget")

    val dataManager = Utils.getDataManager(context.applicationContext)
    val sectionWidgetDao = RoomDB.getDatabase(context.applicationContext).sectionWidgetDao()
    val glanceAppWidgetManager = GlanceAppWidgetManager(context.applicationContext)

    Log.d(TAG, "glanceId = $glanceId")

    // A null id means every placed NewsWidget is refreshed, one after another in the same
    // coroutine.
    if (glanceId != null) {
        updateState(context, dataManager, sectionWidgetDao, glanceAppWidgetManager, glanceId)
    } else {
        Log.d(TAG, "iterating over all widgets with provider NewsWidget")
        glanceAppWidgetManager.getGlanceIds(NewsWidget::class.java).forEach { glanceId ->
            updateState(context, dataManager, sectionWidgetDao, glanceAppWidgetManager, glanceId)
        }
    }
}

suspend fun updateDataOnWidget(context: Context, appWidgetId: Int) {
    // Converts the platform's int widget id into a GlanceId and reuses the single-widget path.
    val glanceId = GlanceAppWidgetManager(context.applicationContext).getGlanceIdBy(appWidgetId)
    updateDataOnWidget(context, glanceId)
}
