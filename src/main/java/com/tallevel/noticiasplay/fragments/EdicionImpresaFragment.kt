/*
 * Entry of the printed edition (module 2). It downloads an issue from the printed-edition web
 * service (config url_ws_impresa: edicion.json, secciones.json, paginas.json), stores its sections,
 * pages and articles in the printed-edition database and shows it read back from there in
 * PrintedIssueScreen: date header, the cover strip of the sections, the week's and the month's
 * earlier editions and the previous-editions dialog. The issue of the day is the server's latest;
 * any other date is stored as a previous edition (isToday false). A section opens its page
 * thumbnails in ImpresaSeccionFragment.
 */
package com.tallevel.noticiasplay.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.tallevel.grdroid.conexion.Net
import com.tallevel.grdroid.utilerias.Connectivity
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.objects.ImpresaArticulo
import com.tallevel.noticiasplay.objects.ImpresaPagina
import com.tallevel.noticiasplay.objects.ImpresaSeccion
import com.tallevel.noticiasplay.printed_edition.presentation.previous_editions.model.PreviousEditionCover
import com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.PrintedEditionViewModel
import com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.PrintedIssueAction
import com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.screens.PrintedIssueScreen
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Screen state lives in the fragment-scoped PrintedEditionViewModel. today and fechaEdicion sit in
 * the companion, shared by every instance and readable through isToday(). Downloads run on
 * Dispatchers.IO, and their results are shown back on the main thread.
 */
class EdicionImpresaFragment : Fragment() {

    private val viewModel: PrintedEditionViewModel by viewModels()

    /** Earlier editions from the last edicion.json, newest first. */
    private var anteriores: List<PreviousEditionCover> = emptyList()

    /** Section chosen in the sections menu, opened once this fragment is back on screen. */
    private var pendingSeccion: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Connectivity is read once when the view is created and passed to the screen as enabled;
        // it is not refreshed later.
        val enabled = Connectivity.isOnline(inflater.context)
        return ComposeView(inflater.context).apply {
            setContent {
                val state by viewModel.state.collectAsStateWithLifecycle()
                PrintedIssueScreen(
                    state = state,
                    monthsListState = viewModel.monthsListState,
                    enabled = enabled,
                    onAction = ::onAction
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model outlives a recreated view, so an issue already in its state is reused.
        // Otherwise the issue of the day is loaded, or fechaEdicion when the last issue shown was
        // a previous edition.
        if (viewModel.state.value.dailyIssue.isEmpty()) {
            loadIssue(if (today) null else fechaEdicion)
        }
    }

    override fun onResume() {
        super.onResume()
        openPendingSeccion()
    }

    private fun openPendingSeccion() {
        // The field is cleared before posting so a later resume cannot open the same section
        // twice. The post runs the transaction from the view's message queue, after onResume has
        // returned.
        val id = pendingSeccion ?: return
        pendingSeccion = null
        view?.post { openSeccion(id) }
    }

    private fun onAction(action: PrintedIssueAction) {
        val state = viewModel.state.value
        when (action) {
            // Opens the sections menu by clicking the activity's btnSecciones view; nothing
            // happens when that view is absent.
            PrintedIssueAction.ClickSections -> activity?.findViewById<View>(R.id.btnSecciones)?.performClick()
            PrintedIssueAction.ClickPreviousEditions -> viewModel.displayPreviousEditionsDialog()
            PrintedIssueAction.DismissPreviousEditions -> viewModel.hidePreviousEditionsDialog()
            PrintedIssueAction.ClickIssueOfTheDay -> loadIssue(null)
            is PrintedIssueAction.ClickPreviousIssue -> {
                viewModel.hidePreviousEditionsDialog()
                // An index outside the covers list does nothing; a valid one loads that cover's
                // date as a previous edition.
                state.covers.getOrNull(action.index)?.let { loadIssue(it.date) }
            }
            is PrintedIssueAction.ClickIssuePage -> state.dailyIssue.getOrNull(action.index)?.let { openSeccion(it.idSeccion) }
            is PrintedIssueAction.ClickMonth -> {
                viewModel.selectMonth(action.index)
                // Selecting a month also swaps the dialog's covers for that month's editions from
                // anteriores.
                viewModel.updatePreviousCovers(coversOfMonth(action.index))
            }
            is PrintedIssueAction.ClickWeeklyPage -> state.weeklyIssue.getOrNull(action.index)?.let { loadIssue(it.fechaPublicacion) }
            is PrintedIssueAction.ClickMonthlyPage -> state.monthlyIssue.getOrNull(action.index)?.let { loadIssue(it.fechaPublicacion) }
        }
    }

    /**
     * Opens a section of the issue on screen, chosen in the sections menu by id.
     */
    fun showSection(idSeccion: Int, nombreSeccion: String) {
        // The id is kept as text, the form openSeccion takes. When the fragment is not resumed,
        // onResume opens it later.
        pendingSeccion = idSeccion.toString()
        if (isResumed) openPendingSeccion()
    }

    private fun openSeccion(idSeccion: String) {
        if (!isAdded) return
        // id is the container this fragment sits in, so the section fragment takes its place and
        // back returns here. The flag passed is today as it currently stands.
        parentFragmentManager.beginTransaction()
            .replace(id, ImpresaSeccionFragment.newInstance(idSeccion, today), ImpresaSeccionFragment.TAG)
            .addToBackStack("homeTertiary")
            .commit()
    }

    /**
     * Downloads the issue of fecha (null: the issue of the day) and shows it from the database.
     * Without an answer the issue already stored for that date is shown.
     */
    private fun loadIssue(fecha: String?) {
        val ctx = requireContext().applicationContext
        val isToday = fecha == null
        // The load is tied to the view lifecycle, so it is cancelled if the view is destroyed
        // mid-download.
        viewLifecycleOwner.lifecycleScope.launch {
            val secciones = withContext(Dispatchers.IO) { downloadIssue(ctx, fecha, isToday) }
            // today changes only once the download has returned, so openSeccion calls made in the
            // meantime still pass the previous edition's flag.
            today = isToday
            showIssue(secciones)
            // The section named in newInstance opens only once: the argument is removed so later
            // loads do not reopen it, and a name matching no section opens nothing.
            arguments?.getString(ARG_NOMBRE_SECCION)?.let { nombre ->
                arguments?.remove(ARG_NOMBRE_SECCION)
                secciones.firstOrNull { it.nombre == nombre }?.let { openSeccion(it.idSeccion) }
            }
        }
    }

    private fun downloadIssue(ctx: Context, fecha: String?, isToday: Boolean): List<ImpresaSeccion> {
        val dm = Utils.getDataManager(ctx)
        val url = dm.getConfig(URL_WS_IMPRESA)
        val edicion = JSONObject()
        Net.downloadSyncJSON(url + "edicion.json" + (fecha?.let { "?fecha=$it" } ?: ""), null, edicion)
        var fechaIssue = edicion.optString("fecha")
        // optString gives an empty string when the answer has no fecha, which stands for no usable
        // answer; anteriores and the database are then left as they are.
        if (fechaIssue.isNotEmpty()) {
            anteriores = parseAnteriores(edicion.optJSONArray("anteriores"))
            val jsonSecciones = JSONObject()
            Net.downloadSyncJSON(url + "secciones.json?fecha=$fechaIssue", null, jsonSecciones)
            val secciones = parseSecciones(jsonSecciones.optJSONArray("secciones"))
            // Pages are fetched one section at a time, with one request each, and each page
            // arrives with its articles.
            for (s in secciones) {
                val jsonPaginas = JSONObject()
                Net.downloadSyncJSON(url + "paginas.json?fecha=$fechaIssue&seccion=${s.idSeccion}", null, jsonPaginas)
                s.paginas = parsePaginas(jsonPaginas.optJSONArray("paginas"))
            }
            // The stored edition is replaced only when at least one section came back.
            // deleteEdicionImpresa runs first, then sections, pages, articles, the menu and the
            // edition date are written in that order.
            if (secciones.isNotEmpty()) {
                dm.deleteEdicionImpresa(isToday)
                dm.saveSeccionesEI(secciones, isToday)
                dm.saveAllPages(secciones, isToday)
                dm.saveArticulosEI(secciones.flatMap { it.paginas }.flatMap { it.articulos.orEmpty() }, isToday)
                dm.saveMenuImpresa(secciones)
                dm.saveConfig(Config.VAL_EI_FECHA_EDICION, fechaIssue, true)
            }
        } else {
            // Offline or without an answer, the requested date is used; for the issue of the day,
            // the last stored edition date is used instead.
            fechaIssue = fecha ?: dm.getConfig(Config.VAL_EI_FECHA_EDICION)
        }
        fechaEdicion = fechaIssue
        // Whatever the path, the sections shown are read back from the database. The menu
        // categories of fechaIssue give the section ids, and each id is then loaded with its pages
        // and articles.
        val ids = dm.getListCategoriaSeccionEI(fechaIssue, isToday).flatMap { it.lstSeccionesLite.orEmpty() }.map { it.id }
        return ids.map { dm.getSeccionEI(it.toString(), isToday) }
    }

    private fun showIssue(secciones: List<ImpresaSeccion>) {
        // An unparseable fechaEdicion leaves the header date unchanged and keeps every earlier
        // edition out of the week and month rows.
        val date = parseDate(fechaEdicion)
        viewModel.setIsTodayTo(today)
        viewModel.updateDailyIssue(secciones)
        // A page without an image URL becomes an empty string, so the list keeps one entry per
        // page.
        viewModel.updatePagesUrls(secciones.flatMap { it.paginas }.map { it.urlImagen ?: "" })
        if (date != null) {
            viewModel.updateDate(
                SimpleDateFormat("d", LOCALE).format(date),
                SimpleDateFormat("MMMM", LOCALE).format(date).replaceFirstChar { it.uppercase() },
                SimpleDateFormat("yyyy", LOCALE).format(date)
            )
        }
        // The week's and the month's earlier editions, counted back from the issue on screen.
        val dayMs = 24L * 60 * 60 * 1000
        // Counts whole days, truncated, between the issue on screen and a cover. A cover 3 days
        // earlier gives 3 and goes to the week row, and one 10 days earlier gives 10 and goes to
        // the month row. A result of 0, a later date, or an unparseable date (-1) goes to neither.
        val daysBefore = { c: PreviousEditionCover ->
            val d = parseDate(c.date)
            if (d == null || date == null) -1L else (date.time - d.time) / dayMs
        }
        viewModel.updateWeeklyIssue(anteriores.filter { daysBefore(it) in 1..7 }.map { it.toSeccion() })
        viewModel.updateMonthlyIssue(anteriores.filter { daysBefore(it) in 8..31 }.map { it.toSeccion() })
        // Months are listed in anteriores' order, and the first one is selected with its covers
        // after every load.
        viewModel.updateMonths(months().map { (y, m) -> monthLabel(y, m) })
        viewModel.selectMonth(0)
        viewModel.updatePreviousCovers(coversOfMonth(0))
    }

    /** Months of the earlier editions as yyyy-MM, newest first. */
    private fun months(): List<Pair<String, String>> =
        anteriores.map { it.date.take(4) to it.date.drop(5).take(2) }.distinct()

    private fun coversOfMonth(index: Int): List<PreviousEditionCover> {
        // An index beyond the months list gives no covers; otherwise every edition whose date
        // starts with that month's yyyy-MM is kept.
        val (y, m) = months().getOrNull(index) ?: return emptyList()
        return anteriores.filter { it.date.startsWith("$y-$m") }
    }

    private fun monthLabel(year: String, month: String): String {
        // If the month cannot be parsed, the label falls back to the raw month number and year.
        val date = parseDate("$year-$month-01") ?: return "$month $year"
        return SimpleDateFormat("MMMM yyyy", LOCALE).format(date).replaceFirstChar { it.uppercase() }
    }

    private fun PreviousEditionCover.toSeccion() = ImpresaSeccion().also {
        // The name is the day and abbreviated month in es-MX, or the raw date when it does not
        // parse.
        it.nombre = parseDate(date)?.let { d -> SimpleDateFormat("d MMM", LOCALE).format(d) } ?: date
        it.fechaPublicacion = date
        it.urlImgPortada = imageUrl
    }

    /**
     * Only the first ten characters are parsed, so a time after the date is ignored; null or any
     * parse error gives null.
     */
    private fun parseDate(fecha: String?) =
        try { fecha?.let { SimpleDateFormat("yyyy-MM-dd", LOCALE).parse(it.take(10)) } } catch (e: Exception) { null }

    /**
     * A null array gives an empty range, so array!! is reached only when the array exists, as in
     * the other parse functions.
     */
    private fun parseAnteriores(array: JSONArray?): List<PreviousEditionCover> =
        (0 until (array?.length() ?: 0)).map { i ->
            val o = array!!.getJSONObject(i)
            PreviousEditionCover(o.optString("fecha"), o.optString("urlImgPortada"))
        }

    private fun parseSecciones(array: JSONArray?): MutableList<ImpresaSeccion> =
        (0 until (array?.length() ?: 0)).map { i ->
            val o = array!!.getJSONObject(i)
            ImpresaSeccion().apply {
                idSeccion = o.optString("idSeccion")
                // Missing keys fall back to optInt's 0, optBoolean's false and optString's empty
                // string.
                idPublicacion = o.optInt("idPublicacion")
                nombre = o.optString("nombre")
                fechaPublicacion = o.optString("fechaPublicacion")
                urlImgPortada = o.optString("urlImgPortada")
                isLibre = o.optBoolean("libre")
                orden = o.optInt("orden")
            }
        }.toMutableList()

    private fun parsePaginas(array: JSONArray?): List<ImpresaPagina> =
        (0 until (array?.length() ?: 0)).map { i ->
            val o = array!!.getJSONObject(i)
            ImpresaPagina().apply {
                idPagina = o.optString("idPagina")
                idSeccion = o.optString("idSeccion")
                numero = o.optInt("numero")
                urlImagen = o.optString("urlImagen")
                // A JSON null is kept as null instead of going through optString.
                urlPdf = if (o.isNull("urlPdf")) null else o.optString("urlPdf")
                articulos = parseArticulos(o.optJSONArray("articulos"))
            }
        }

    private fun parseArticulos(array: JSONArray?): List<ImpresaArticulo> =
        (0 until (array?.length() ?: 0)).map { i ->
            val o = array!!.getJSONObject(i)
            ImpresaArticulo().apply {
                idArticulo = o.optString("idArticulo")
                idPagina = o.optString("idPagina")
                titulo = o.optString("titulo")
                resumen = o.optString("resumen")
                texto = o.optString("texto")
                autor = o.optString("autor")
                urlImagen = o.optString("urlImagen")
                tipowss = o.optString("tipowss")
            }
        }

    companion object {
        private const val ARG_CAME_FROM_SCHEME = "cameFromScheme"
        private const val ARG_NOMBRE_SECCION = "nombreSeccion"
        /** Config key of the printed-edition web service. */
        private const val URL_WS_IMPRESA = "url_ws_impresa"
        /**
         * Month names and abbreviations come out in Mexican Spanish.
         */
        private val LOCALE = Locale("es", "MX")

        /** Whether the issue on screen is the issue of the day. */
        private var today = true

        /** Date (yyyy-MM-dd) of the issue on screen. */
        private var fechaEdicion: String? = null

        /**
         * JvmStatic lets Java callers read the shared flag as a static method.
         */
        @JvmStatic
        fun isToday(): Boolean = today

        @JvmStatic
        fun newInstance(cameFromScheme: Boolean, nombreSeccion: String?): EdicionImpresaFragment {
            val f = EdicionImpresaFragment()
            // Every new instance starts on the issue of the day, which resets the shared flag for
            // all instances.
            today = true
            f.arguments = Bundle().apply {
                putBoolean(ARG_CAME_FROM_SCHEME, cameFromScheme)
                putString(ARG_NOMBRE_SECCION, nombreSeccion)
            }
            return f
        }
    }
}
