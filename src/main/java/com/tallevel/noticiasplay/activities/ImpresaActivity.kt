/*
 * Host of the printed-edition article pager on its own screen: the toolbar with back, table of
 * contents, night mode and font size above the ImpresaDetallePagerFragment of a section's page.
 * The section is read from the printed-edition database by id; ImpresaSeccionFragment.openPage
 * opens it.
 */
package com.tallevel.noticiasplay.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.fragments.ImpresaDetallePagerFragment
import com.tallevel.noticiasplay.fragments.ImpresaSeccionFragment.Companion.EXTRA_ID_SECCION
import com.tallevel.noticiasplay.fragments.ImpresaSeccionFragment.Companion.EXTRA_IS_TODAY
import com.tallevel.noticiasplay.fragments.ImpresaSeccionFragment.Companion.EXTRA_PAGE_INDEX
import com.tallevel.noticiasplay.utilities.Utils

class ImpresaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_impresa)
        if (savedInstanceState == null) {
            val idSeccion = intent.getStringExtra(EXTRA_ID_SECCION) ?: ""
            val isToday = intent.getBooleanExtra(EXTRA_IS_TODAY, true)
            val seccion = Utils.getDataManager(this).getSeccionEI(idSeccion, isToday)
            ImpresaDetallePagerFragment.position = 0
            loadFragment(
                ImpresaDetallePagerFragment.getInstance(seccion, intent.getIntExtra(EXTRA_PAGE_INDEX, 0)),
                ImpresaDetallePagerFragment.TAG,
                false
            )
        }
    }

    /**
     * Shows the toolbar and sends its buttons to the article pager on screen.
     */
    fun setupDetailToolbar() {
        findViewById<View>(R.id.ei_detail_toolbar).visibility = View.VISIBLE
        for (id in TOOLBAR_BUTTONS) {
            findViewById<View>(id).setOnClickListener { v ->
                val f = supportFragmentManager.findFragmentByTag(ImpresaDetallePagerFragment.TAG)
                if (f is ImpresaDetallePagerFragment && f.isResumed) f.execute(v.context, v.id)
            }
        }
    }

    fun hideToolbar() {
        findViewById<View>(R.id.ei_detail_toolbar).visibility = View.GONE
    }

    fun loadFragment(fragment: Fragment, tag: String, addBack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
            .replace(R.id.ei_container, fragment, tag)
        if (addBack) transaction.addToBackStack(tag)
        transaction.commit()
    }

    companion object {
        private val TOOLBAR_BUTTONS = intArrayOf(
            R.id.ei_detail_toolbar_back_button,
            R.id.ei_detail_toolbar_list_button,
            R.id.ei_detail_toolbar_day_night_button,
            R.id.ei_detail_toolbar_font_size_button
        )
    }
}
