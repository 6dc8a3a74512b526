/*
 * The news home-screen widget: NewsWidget draws NewsWidgetUI from the widget's stored WidgetState,
 * and NewsWidgetReceiver is the app widget provider the launcher talks to (declared in the
 * manifest with xml/news_widget_info). The refresh button reloads the widget's section from the
 * database, the app icon opens the app and the settings button opens WidgetConfigurationActivity
 * for this widget.
 */
package com.tallevel.noticiasplay.widget.ui

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.compose.runtime.rememberCoroutineScope
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import com.tallevel.noticiasplay.splash.SplashActivity
import com.tallevel.noticiasplay.widget.domain.WidgetState
import com.tallevel.noticiasplay.widget.domain.WidgetStateDefinition
import com.tallevel.noticiasplay.widget.updateDataOnWidget
import kotlinx.coroutines.launch

class NewsWidget : GlanceAppWidget() {

    override val stateDefinition = WidgetStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)
        provideContent {
            val state = currentState<WidgetState>()
            val scope = rememberCoroutineScope()
            GlanceTheme {
                NewsWidgetUI(
                    title = state.nombre,
                    loading = state.loading,
                    articles = state.articles,
                    error = state.error,
                    onUpdate = { scope.launch { updateDataOnWidget(context, id) } },
                    onAppClick = { actionStartActivity<SplashActivity>() },
                    onSettingsClick = {
                        actionStartActivity<WidgetConfigurationActivity>(
                            actionParametersOf(
                                ActionParameters.Key<Int>(AppWidgetManager.EXTRA_APPWIDGET_ID) to appWidgetId
                            )
                        )
                    }
                )
            }
        }
    }
}

class NewsWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = NewsWidget()
}
