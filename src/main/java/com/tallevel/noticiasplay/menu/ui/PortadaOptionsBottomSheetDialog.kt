/*
 * Options of a section in the sections menu (long press): add the section to the home screen as
 * a news widget. The widget is pinned through the launcher (Android 8.0+) with this app's widget
 * provider; the widget's configuration screen then picks what it shows.
 */
package com.tallevel.noticiasplay.menu.ui

import android.appwidget.AppWidgetManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tallevel.noticiasplay.objects.SeccionLite

class PortadaOptionsBottomSheetDialog : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val seccion = arguments?.getSerializable(ARG_SECCION) as? SeccionLite
        val padding = (16 * resources.displayMetrics.density).toInt()
        return TextView(requireContext()).apply {
            text = "Agregar ${seccion?.name.orEmpty()} a la pantalla de inicio"
            setPadding(padding, padding, padding, padding)
            setOnClickListener {
                pinWidget()
                dismiss()
            }
        }
    }

    private fun pinWidget() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val ctx = requireContext()
        val appWidgetManager = AppWidgetManager.getInstance(ctx)
        val provider = appWidgetManager.installedProviders
            .firstOrNull { it.provider.packageName == ctx.packageName }?.provider ?: return
        if (appWidgetManager.isRequestPinAppWidgetSupported) {
            appWidgetManager.requestPinAppWidget(provider, null, null)
        }
    }

    companion object {
        private const val ARG_SECCION = "seccion"

        /** Pinning widgets from the app needs Android 8.0 (API 26). */
        fun getShouldShowMenu(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        fun getInstance(seccion: SeccionLite): DialogFragment =
            PortadaOptionsBottomSheetDialog().apply {
                arguments = Bundle().apply { putSerializable(ARG_SECCION, seccion) }
            }
    }
}
