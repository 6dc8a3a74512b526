/*
 * Full-screen most viewed or latest list, opened from the right menu (types 7 and 9; type 9 adds
 * "widget" and shows the latest notes) and from the launcher shortcuts, which give the section's
 * feed URL, title and id. The toolbar shows the title and goes back; the list hides it on scroll.
 */
package com.tallevel.noticiasplay.loMasVisto.ui

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.loMasVisto.ui.screens.LoMasVistoScreen

class LoMasVistoActivity2 : AppCompatActivity() {

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar from the layout becomes the action bar. Its up arrow, enabled below, arrives
        // as android.R.id.home and is handled in onOptionsItemSelected.
        setContentView(R.layout.activity_lo_mas_visto2)
        setSupportActionBar(findViewById<Toolbar>(R.id.lo_mas_visto_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // When the "widget" extra is true, the screen shows the latest notes; when it is missing,
        // the value is false and the screen shows the most viewed.
        val isLoUltimo = intent.getBooleanExtra("widget", false)
        // A title passed in the intent wins; without one, the title is the string for the chosen
        // list.
        title = intent.getStringExtra("title")
            ?: getString(if (isLoUltimo) R.string.lo_ultimo else R.string.lo_mas_visto)

        findViewById<ComposeView>(R.id.lo_mas_visto_screen).setContent {
            // The size class is recomputed when the configuration changes, and only its width
            // class is passed to the screen.
            val windowSize = calculateWindowSizeClass(this)
            // The view model is scoped to the activity, so it outlives a rotation. For an
            // activity, the factory's default arguments are the intent extras, which is where the
            // "url" and "idSeccion" extras come from.
            val viewModel: LoMasVistoViewModel = viewModel(factory = LoMasVistoViewModel.factory)
            // Both callbacks are remembered per view model, so recompositions pass the same
            // lambdas. A retry calls getLoMasVistoNotes, which reloads both lists whichever one is
            // on screen.
            Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
                LoMasVistoScreen(
                    uiState = if (isLoUltimo) viewModel.loUltimoDownloadUiState else viewModel.loMasVistoDownloadUiState,
                    contentPadding = innerPadding,
                    windowSize = windowSize.widthSizeClass,
                    onOpenNote = remember(viewModel) {
                        { item, list -> viewModel.openDetail(this, item, list) }
                    },
                    onRetry = remember(viewModel) { { viewModel.getLoMasVistoNotes() } }
                )
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow simply finishes the activity, returning to whatever screen started it.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
