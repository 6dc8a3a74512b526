/*
 * Activity that hosts a single PortadaFragment for a section chosen by id, feed URL and title.
 * Callers start it through openPortada, which packs those values into the intent extras that
 * onCreate reads back. The layout is drawn edge to edge, and a window-insets listener pushes the
 * toolbar below the status bar and pads the content above the navigation bar. The back button and
 * a start without extras both end in onBackPressed.
 */
package com.tallevel.noticiasplay.portadas.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import com.tallevel.grdroid.cierre.paywall.CierreActivity
import com.tallevel.grdroid.cierre.paywall.CloseBehavior
import com.tallevel.noticiasplay.R

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(CierreActivity::class)
class PortadaActivity : Hilt_PortadaActivity() {

    override fun getCloseBehavior(): CloseBehavior {
        return CloseBehavior.build(2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
            // Transparent status bar and black navigation bar, both using the dark style's light
            // icons.
            enableEdgeToEdge(
                statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
                navigationBarStyle = SystemBarStyle.dark(Color.BLACK)
            )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_portada)

        val extras = intent.extras
        if (extras != null) {
            // The fragment is added only on a fresh start. After recreation the FragmentManager
            // restores the existing one, so replacing it again would build a second instance.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction().replace(
                    R.id.portada_frame, PortadaFragment.getInstance(
                        extras.getInt(KEY_ID),
                        extras.getString(KEY_FEED_URL, "") as String,
                        false,
                        true,
                        extras.getString(KEY_TITULO)
                    )
                ).commit()
            }

            findViewById<View>(R.id.back).setOnClickListener(mClickListener)
            (findViewById<View>(R.id.secondary_title) as TextView).text = extras.getString(KEY_TITULO)
            findViewById<View?>(R.id.llUtilerias)?.visibility = View.GONE
            findViewById<View?>(R.id.llSearchFromSection)?.visibility = View.GONE
        } else {
            // Without extras there is no section to show, so the activity closes at once.
            onBackPressed()
        }

        // Runs on each insets dispatch: the toolbar's top margin equals the system bars' top
        // inset, and the frame's bottom padding equals their bottom inset. The insets are returned
        // unconsumed for the child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            findViewById<View>(R.id.secondary_toolbar).apply {
                val mlp = layoutParams as ViewGroup.MarginLayoutParams
                mlp.topMargin = systemBars.top
                layoutParams = mlp
            }
            findViewById<View>(R.id.portada_frame).apply {
                updatePadding(bottom = systemBars.bottom)
            }
            insets
        }
    }

    private val mClickListener = View.OnClickListener {
        onBackPressed()
    }

    companion object {
        const val TAG = "PortadaActivity"
        private const val KEY_ID = "id"
        private const val KEY_FEED_URL = "feedUrl"
        private const val KEY_TITULO = "titulo"
        fun openPortada(ctx: Context, id: Int, feedUrl: String?, titulo: String?) {
            val bundle = Bundle()
            bundle.putInt(KEY_ID, id)
            bundle.putString(KEY_FEED_URL, feedUrl)
            bundle.putString(KEY_TITULO, titulo)
            val intent = Intent(ctx, PortadaActivity::class.java)
            intent.putExtras(bundle)
            ctx.startActivity(intent)
        }
    }
}
