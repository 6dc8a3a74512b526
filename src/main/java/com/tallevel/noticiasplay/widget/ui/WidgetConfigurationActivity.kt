/*
 * Lets the user pick which news section an app widget shows and saves that choice. The widget ID
 * comes from the launching intent, and the result stays cancelled until a section is saved. The
 * view model's section list fills a single-choice ListView. A tap looks up the section at the same
 * position, stores its id and name, and then acceptSection writes the widget-to-section row in
 * Room. It then refreshes that widget and returns RESULT_OK with the widget ID.
 */
package com.tallevel.noticiasplay.widget.ui

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.tallevel.grdroid.notifications.NotificationsManager
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.database.RoomDB
import com.tallevel.noticiasplay.objects.Seccion
import com.tallevel.noticiasplay.widget.data.SectionWidgetEntity
import com.tallevel.noticiasplay.widget.presentation.WidgetConfigurationViewModel
import com.tallevel.noticiasplay.widget.updateDataOnWidget
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint(ComponentActivity::class)
class WidgetConfigurationActivity : Hilt_WidgetConfigurationActivity() {
    private val viewModel: WidgetConfigurationViewModel by viewModels()
    private lateinit var listView: ListView
    private var ctx: Context? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        ctx = applicationContext
        super.onCreate(savedInstanceState)
        // Starts invalid and is replaced only when the intent carries extras with a widget ID.
        widgetID = AppWidgetManager.INVALID_APPWIDGET_ID
        intent.extras?.let {
            widgetID = it.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }
        if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        // Under the app widget configuration contract, leaving without RESULT_OK makes the host
        // drop the widget, so cancel is the default until a section is saved.
        setResult(RESULT_CANCELED)

        setContentView(R.layout.widget_config)
        listView = findViewById(R.id.listWidgetConfig)

        viewModel.sections.observe(this, sectionsObserver)
    }

    private fun onListItemClick(position: Int) {
        // getOrNull makes a position outside the current list do nothing. The index matches
        // because the adapter's strings are mapped from this same list in the same order.
        viewModel.sections.value?.getOrNull(position)?.let {
            id = it.id
            nombre = it.nombre
            acceptSection()
        }
    }

    private fun acceptSection() {
        // Copies the mutable property into a local value so Kotlin can smart-cast it to non-null
        // in the else branch.
        val nombre = this.nombre
        if (nombre == null) {
            NotificationsManager.sendToast(
                applicationContext,
                "Seleccione una seccion...",
                Toast.LENGTH_SHORT
            )
        } else {
            // The insert and the widget refresh run in sequence on one IO coroutine, so the row is
            // written before the refresh starts.
            lifecycleScope.launch(Dispatchers.IO){
                RoomDB.getDatabase(this@WidgetConfigurationActivity).sectionWidgetDao().insertSectionWidget(SectionWidgetEntity(widgetID, id, nombre))
                updateDataOnWidget(applicationContext, widgetID)
                // setResult and finish go back to the main thread only after both IO steps
                // complete.
                withContext(Dispatchers.Main){
                    val resultValue = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID)
                    setResult(RESULT_OK, resultValue)
                    finish()
                }
            }
        }
    }

    private fun cargarListView(data: List<String>){
        listView.adapter = ArrayAdapter(this, R.layout.item_secciones_widget, data)
        listView.itemsCanFocus = false
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        listView.setOnItemClickListener { _, _, position, _ ->
            onListItemClick(position)
        }
    }

    private var id: Int = 0
    private var nombre: String? = null
    /**
     * Holds the ID read in onCreate. It is used as the entity key, for the refresh and in the
     * result intent.
     */
    internal var widgetID = AppWidgetManager.INVALID_APPWIDGET_ID

    /**
     * A null section name becomes an empty string, so that every section keeps a row and list
     * positions stay aligned with the sections list.
     */
    private val sectionsObserver = Observer<List<Seccion>> { sections ->
        cargarListView(sections.map { it.nombre ?: "" })
    }

    companion object {
        private const val TAG = "WidgetConfigurationActivity"
    }
}
