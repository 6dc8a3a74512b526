/*
 * Lays out a front page of articles on a fixed-column grid and shows it as RecyclerView rows.
 * swapData passes the article list to orderList, which packs each article's row and column span
 * into the flat lGrid array; generateBlocks then cuts that grid into Block rows, and each block
 * becomes one adapter item. A block with one article inflates a layout chosen by its style id. A
 * block with several articles packs its shape into the view type and builds nested LinearLayouts,
 * whose leaf frames each receive one article's layout. Bind methods dispatch on the article
 * subtype, and the shared click listeners find their article through the integer tag stored on
 * each view.
 */
package com.tallevel.noticiasplay.portadas.ui

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import com.tallevel.grdroid.ads.ADListener
import com.tallevel.grdroid.ads.AdConfig
import com.tallevel.grdroid.ads.AdUtils
import com.tallevel.grdroid.ads.Advertisement
import com.tallevel.grdroid.ads.AdvertisementNexus
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.cierre.paywall.AppExpMgr
import com.tallevel.grdroid.infostats.InfoStatsPersonalize
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.net.JsonDownloader
import com.tallevel.grdroid.utilerias.Connectivity
import com.tallevel.grdroid.utilerias.Screen
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.grdroid.widgets_personalize.PersonalizeApi
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.ComentariosActivity
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.adapters.RielAdapter
import com.tallevel.noticiasplay.articles.data.Anuncio
import com.tallevel.noticiasplay.articles.data.ArticuloAir
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloHeader
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.ArticuloPersonalize
import com.tallevel.noticiasplay.articles.data.ArticuloRiel
import com.tallevel.noticiasplay.client.CustomWebViewClient
import com.tallevel.noticiasplay.objects.Block
import com.tallevel.noticiasplay.objects.BlockInfo
import com.tallevel.noticiasplay.objects.Header
import com.tallevel.noticiasplay.objects.HubInfo
import com.tallevel.noticiasplay.objects.Matrix
import com.tallevel.noticiasplay.objects.PlecaCineguia
import com.tallevel.noticiasplay.portadas.domain.AdapterConfig
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils

import kotlin.math.roundToInt

/**
 * Adapter whose items are Blocks, not articles, so adapter positions and article indexes differ
 * and are mapped through blocksIndex. numCols fixes the grid width used in every span lookup.
 * plecasCineguia feeds the header pleca. personalizeApi and infoStatsPersonalize are passed to the
 * base class and to personalized riels.
 */
class BlockAdapter(
    numCols: Int,
    private val ctx: Context,
    nightMode: Boolean,
    idSeccion: Int,
    plecasCineguia: List<PlecaCineguia>?,
    private val personalizeApi: PersonalizeApi?,
    infoStatsPersonalize: InfoStatsPersonalize?,
    config: AdapterConfig
) : PortadaAdapter<BlockAdapter.ViewHolder>(personalizeApi, infoStatsPersonalize, config) {

    /**
     * Stays null until orderList runs, so getItemViewType, getGroupItemSpan and onBindViewHolder
     * expect swapData to have been called first; getItemCount alone treats null as zero items.
     */
    private var lstBlocks: MutableList<Block>? = null
    /**
     * Row-major placement grid: cell r * gCols + c holds the index of the article covering it.
     * INVALID_INDEX (-1) and any lower marker written by requestExpand both mean the cell is still
     * free.
     */
    private var lGrid = IntArray(0)

    // Mapea: índice de artículo -> índice de bloque
    private val blocksIndex = ArrayList<Pair<Int, Int>>()

    /**
     * These listeners are built once in setupListeners and shared by every holder; each one finds
     * its article from the tag on the clicked view, so the bind methods must set that tag before
     * attaching a listener.
     */
    private var otcListener: View.OnTouchListener? = null
    private var olcListener: View.OnLongClickListener? = null
    private var oclPlecaCineguia: View.OnClickListener? = null
    private var oclComentarios: View.OnClickListener? = null
    private var oclPortadaOpinion: View.OnClickListener? = null
    private var oclGrVideo: View.OnClickListener? = null
    private var ocListener:View.OnClickListener? = null
    /**
     * Cleared in release; the pleca click animation relies on it to open the external application
     * when the animation ends.
     */
    private var animListener: Animation.AnimationListener? = null

    private val nombreSeccion: String
    /**
     * Pixel size of one grid cell; every row height and ad size is a multiple of these two values.
     */
    internal val cellWidth: Int
    internal val cellHeight: Int
    private val iconSize: Int
    private val sizeIconFree: Int

    /**
     * Column count of the grid, the value passed to every HubInfo getSizeByCols, getColSpanByCols
     * and getRowSpanByCols call.
     */
    internal val gCols: Int
    private val plecas: List<PlecaCineguia>?
    internal var overScrollColor: Int = 0
    /**
     * One view pool shared by every riel's inner RecyclerView, so horizontal item views can move
     * between riel rows.
     */
    private val sharedPool = RecyclerView.RecycledViewPool()
    /**
     * Fallback returned by getArticle for out-of-range or negative grid keys, so empty grid cells
     * bind as air items instead of throwing.
     */
    private val airDefault = ArticuloAir(0, -1)

    init {
        this.idSeccion = idSeccion
        // idSeccion and toolBarH are assigned before super.init(ctx) runs; the remaining cell
        // metrics are computed after it.
        toolBarH = ctx.resources.getDimension(R.dimen.actionbar_size).toInt()
        super.init(ctx)
        nombreSeccion = config.nombreSeccion ?: "Portada"
        // Example: a 1080 px wide screen with numCols 2 gives cellWidth 540, and the default
        // CELL_ASPECT 0.66 makes cellHeight 356 (356.4 truncated).
        this.cellWidth = Screen.getWidth(ctx) / numCols
        this.cellHeight = (cellWidth * (if (config.cellHeight != null) config.cellHeight!! else CELL_ASPECT)).toInt()
        // Media icons scale to 20 % of the cell width only when resizeIcons is set, otherwise 0;
        // for a 540 px cell that is 108, while the free-access icon gets 30 %, or 162.
        this.iconSize = if (resizeIcons) (cellWidth * 0.2).toInt() else 0
        this.sizeIconFree = (cellWidth * 0.3).toInt()
        this.gCols = numCols
        this.fontFloor = if (config.fontFloor != null) config.fontFloor!! else FONT_FLOOR_DEFAULT
        this.plecas = plecasCineguia

        // The overscroll color comes from the data manager config; when it is empty or fails
        // Color.parseColor, the error is logged and overScrollColor keeps 0.
        val overScroll =
            Utils.getDataManager(ctx).getConfig(Config.VAL_LIST_MARGIN_COLOR)
        try {
            if (!Utilities.isNullorEmpty(overScroll)) {
                this.overScrollColor = Color.parseColor(overScroll)
            }
        } catch (iae: IllegalArgumentException) {
            Log.e(TAG, "IAE parsing overscroll color: $overScroll | ${iae.message}")
        }
        setupListeners()
        setNightMode(nightMode)
    }

    /**
     * Maps an article index to the adapter position of the block containing it. binarySearch needs
     * blocksIndex ordered by article index; a negative search result becomes null.
     */
    override fun findRecyclerIndexByListIndex(listIndex: Int): Int? {
        val i = blocksIndex.binarySearch { it.first.compareTo(listIndex) }
        return if (i < 0 || i >= blocksIndex.size) null
        else   blocksIndex[i].second
    }

    /**
     * The list changes are made in a fixed order: header, styles and overscroll entries are added
     * to lstArticulos first, because orderList numbers and places the final list. Only after the
     * blocks exist can the adapter be notified.
     */
    override fun swapData(articulos: List<ArticuloBase>, header: Header?) {
        this.lstArticulos = articulos.toMutableList()

        insertHeader(header)
        setStyles(ctx, gCols)
        addOverscrolls()
        orderList()
        notifyDataSetChanged()
        fetchCxData(ctx)
    }

    /**
     * Column span of the block at pos; positions past the block list count as full width (gCols).
     */
    fun getGroupItemSpan(pos: Int): Int {
        return if (pos < lstBlocks!!.size) lstBlocks!![pos].colSpan
        else gCols
    }

    /**
     * Click, touch and long-click behaviour for every bound view; the Int tag listeners ignore
     * negative tags, which bindHeader and the frame setup never write for real articles.
     */
    private fun setupListeners() {
        // Opens the tagged article, sending the infostats click hit first when the article carries
        // a clickHitUrl.
        ocListener = View.OnClickListener { v: View ->
            if ((v.tag as Int) >= 0) {
                val articulo: ArticuloBase = lstArticulos!![v.tag as Int]

                // Al abrir envia Track Click impresion infostats
                articulo.clickHitUrl?.let { url ->
                    infoStatsPersonalize?.sendClickHit(articulo.clickUrlMethod, url)
                }

                Utils.open(v.context, articulo, lstArticulos, idSeccion)
            }
        }
        oclComentarios = View.OnClickListener { view: View ->
            if ((view.tag as Int) >= 0) {
                val articulo = lstArticulos!![view.tag as Int]
                ComentariosActivity.open(articulo, ctx)
            }
        }
        // Loads the grVideo program feed as a new portada, only when the article has a grVideo
        // with a non-empty feedUrl.
        oclGrVideo = View.OnClickListener { v: View ->
            if ((v.tag as Int) >= 0) {
                val articulo: ArticuloBase = lstArticulos!![v.tag as Int]
                val grVideo = articulo.grVideo

                if (grVideo != null && !Utilities.isNullorEmpty(grVideo.feedUrl)) {
                    MainActivity.Companion.Intents.loadPortada(
                        v.context,
                        3,
                        grVideo.idPrograma,
                        grVideo.feedUrl,
                        grVideo.nombre
                    )
                }
            }
        }
        // The event is forwarded to the view's own onTouchEvent first, so ordinary click and
        // long-click detection still run; this listener only hides the summary preview that
        // olcListener reveals.
        otcListener = View.OnTouchListener { view: View, event: MotionEvent ->
            view.onTouchEvent(event)
            val txtSummary = view.findViewById<TextView?>(R.id.txt_item_summary)
            // With a summary view, UP and CANCEL hide it and consume the event while other actions
            // return false; a view without a summary always reports the event as handled.
            var handled = true
            if (txtSummary != null) {
                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    txtSummary.visibility = View.GONE
                } else {
                    handled = false
                }
            }
            handled
        }
        animListener = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                // NADA
            }

            // Runs after the click animation: the pleca is looked up again from the data manager's
            // plecasAplicacion for this section and its pack is opened as an application.
            override fun onAnimationEnd(animation: Animation?) {
                val p = Utils.shouldShowPleca(Utils.getDataManager(ctx).plecasAplicacion, idSeccion)
                Utils.openApplication(p.pack!!, ctx)
            }

            override fun onAnimationRepeat(animation: Animation?) {
                //NADA
            }
        }

        // Plays the item_click animation on the pleca; the application opens from animListener
        // only when the animation ends, never directly on click.
        oclPlecaCineguia = View.OnClickListener { view: View ->
            val animation = AnimationUtils
                .loadAnimation(ctx, R.anim.item_click)
            animation.setAnimationListener(animListener)
            view.startAnimation(animation)
        }

        // A long press shows the summary preview only when Cierre reports a non-empty subscriber
        // id; the press is always consumed.
        olcListener = View.OnLongClickListener { view: View? ->
            if (view != null && !Utilities.isNullorEmpty(Cierre.getIdSuscriptor())) {
                view.findViewById<View>(R.id.txt_item_summary).visibility = View.VISIBLE
            }
            true
        }

        // Opinion tags look like "circleImage|7": the text after the last '|' is parsed as the
        // article index (7). A tag without '|' is parsed whole. Only ArticuloOpinion articles open
        // the opinion portada.
        oclPortadaOpinion = View.OnClickListener { v ->
            val data = v.tag as String
            val i = data.lastIndexOf("|")

            val index = Utilities.coarseInt((if (i >= 0) data.substring(i + 1) else data), 0)

            val articulo: ArticuloBase = lstArticulos!![index]
            if (articulo is ArticuloOpinion)
                MainActivity.Companion.Intents.openPortadaOpinion(ctx, idSeccion, articulo.feedUrl)
        }
    }

    /**
     * Builds the placement grid and the block list from lstArticulos; a null list leaves both
     * untouched.
     */
    private fun orderList() {
        val articulos = lstArticulos
        if (articulos != null) {
            var size = 0
            var i = 0
            for (articulo in articulos) {
                val rawSpan = articulo.hubInfo!!.getColSpanByCols(gCols)
                val rawRowSpan = articulo.hubInfo!!.getRowSpanByCols(gCols)

                // Counts the cells needed: a span of 0 stands for full width. Example with gCols
                // 2: a 1x1, a 2x1 and a full-width one-row article need 1 + 2 + 2 = 5 cells.
                size += (if (rawSpan > 0) rawSpan else gCols) * rawRowSpan
            }

            // Allocates 10 % more than the counted cells plus three empty rows, because placement
            // can leave holes; for 5 cells and gCols 2 that is 5 + 6 = 11 cells, all set free.
            lGrid = IntArray((size * 1.1).toInt() + gCols * 3)
            for (j in lGrid.indices) lGrid[j] = INVALID_INDEX

            for (articulo in articulos) {
                // Each article's index is its position in lstArticulos; the click listeners later
                // read this value from view tags to find the article again.
                articulo.index = i
                val size =
                    articulo.hubInfo!!.getSizeByCols(gCols)
                val compoundSize = HubInfo.getCompoundSize(size)
                val aRows = HubInfo.getRowSpan(compoundSize)
                var aCols = HubInfo.getColSpan(compoundSize)
                // A column span of 0 means the article fills the whole row.
                if (aCols == 0) aCols = gCols

                // Articles are placed in list order, each at the first free cell where it fits, so
                // earlier articles claim the top-left cells.
                insertAreaGrid(aRows, aCols, i)

                i++
            }
            printArrangement()

            lstBlocks = generateBlocks(articulos)
        }
    }

    /**
     * Scans free cells from the start of the grid until verifySpace accepts the area and, for
     * areas taller than one row, requestExpand also accepts it. When no free cell is left the
     * article is not written to the grid and so gets no block.
     */
    private fun insertAreaGrid(aRows: Int, aCols: Int, value: Int) {
        var run = true
        var posibleArea = INVALID_INDEX
        while (run) {
            posibleArea = nextSpace(posibleArea + 1)
            if (posibleArea != INVALID_INDEX) {
                if (verifySpace(posibleArea, aRows, aCols)) {
                    if (aRows > 1) {
                        if (requestExpand(posibleArea, aRows)) {
                            writeArea(posibleArea, aRows, aCols, value)
                            run = false
                        }
                    } else {
                        writeArea(posibleArea, aRows, aCols, value)
                        run = false
                    }
                }
            } else {
                run = false
            }
        }
    }

    /**
     * True when every cell of the aRows x aCols rectangle starting at p is free and inside the
     * row. Example with gCols 3: p 5 is row 1, column 2, so a 2-column item fails because column 3
     * is at or past gCols.
     */
    private fun verifySpace(p: Int, aRows: Int, aCols: Int): Boolean {
        val gridRow = p / gCols
        val gridCol = p % gCols

        for (r in gridRow..<(gridRow + aRows)) {
            for (c in gridCol..<(gridCol + aCols)) {
                if (c >= gCols || (lGrid[(gCols * r) + c] > INVALID_INDEX)) {
                    return false
                }
            }
        }

        return true
    }

    /**
     * Writes the article index into every cell of the rectangle; callers have already checked with
     * verifySpace that the rectangle is free.
     */
    private fun writeArea(p: Int, aRows: Int, aCols: Int, value: Int) {
        val row = p / gCols
        val col = p % gCols
        for (r in 0..<aRows) {
            for (c in 0..<aCols) {
                val index = ((row + r) * gCols) + (col + c)
                lGrid[index] = value
            }
        }
    }

    /**
     * Before a tall item is written, every still-free cell in its rows is set to value - 1 and the
     * cell below to value - 2, so bands carry falling negative markers. The start is refused when
     * the cell below has a lower marker than the start cell.
     */
    private fun requestExpand(p: Int, aRows: Int): Boolean {
        var result = true
        try {
            val value = lGrid[p]
            // Example with gCols 2: a 2-row item at p 0 leaves [0,-2,0,-2,-3,-3], and a 1x1 item
            // then fills cell 1. A later 2-row item at free cell 3 is refused (-2 > -3) and lands
            // at cell 4, so it never straddles the lower edge of the first band.
            if (value <= lGrid[p + gCols]) {
                val maxRow = (p / gCols) + aRows
                val minRow = (p / gCols)

                for (r in minRow..<maxRow) {
                    for (c in 0..<gCols) {
                        val index = (r * gCols) + c
                        if (lGrid[index] <= INVALID_INDEX) {
                            lGrid[index] = value - 1
                            if (lGrid[index + gCols] <= INVALID_INDEX) {
                                lGrid[index + gCols] = value - 2
                            }
                        }
                    }
                }
            } else {
                result = false
            }
        } catch (iob: IndexOutOfBoundsException) {
            result = false
            Log.e(TAG, "requestExpand()" + iob.message)
        }

        return result
    }

    /**
     * Walks the grid row by row and cuts it into blocks; for each article of a block a (article
     * index, block position) pair is added to blocksIndex.
     */
    private fun generateBlocks(lstArticulos: List<ArticuloBase>): MutableList<Block> {
        val lstBlocks = ArrayList<Block>()
        blocksIndex.clear()

        var i = 0
        var maxAnt = -1
        var maxAct = 0
        // The walk stops at the first row whose first cell is free, so rows after a leading hole
        // are never turned into blocks.
        while (i < lGrid.size) {
            // start
            if ((i % gCols) == 0) {
                // request new block
                if (lGrid[i] > INVALID_INDEX) {
                    // calcular maxAct
                    maxAct = 0
                    // The block height for a row is the largest row span among the valid articles
                    // in that row; marker cells count as 0.
                    for (s in 0..<gCols) {
                        var m = 0
                        val index = lGrid[i + s]
                        if (index >= 0 && index < lstArticulos.size) {
                            val h = lstArticulos[index].hubInfo
                            m = h!!.getRowSpanByCols(gCols)
                        }

                        if (m > maxAct) maxAct = m
                    }
                } else {
                    break
                }
            }

            // Blocks that start in the middle of a row reuse maxAct from that row's start.
            val block: Block = getBlock(i, maxAct, lstArticulos)

            lstBlocks.add(block)
            // indexa cada artículo con la posición de su bloque
            for (closeIndex in block.lstIndex) {
                blocksIndex.add(Pair(closeIndex.toInt(), lstBlocks.size - 1))
            }

            // When a block reaches the row end, the walk jumps down by the block's rowSpan.
            // Example with gCols 2: a full-width block at 0 moves i to 2, while a one-column block
            // at 2 moves i to 3.
            if (((i + block.colSpan) % gCols) == 0) {
                i = ((i / gCols) + block.rowSpan) * gCols
            } else {
                i += block.colSpan
            }

            // Guard against a block that does not advance i, which would otherwise repeat forever.
            if (maxAnt >= i) break
            else {
                maxAnt = i
            }
        }

        return lstBlocks
    }

    /**
     * Builds the block starting at pivot with the given row span; the columns are grown from
     * pivot, and the cells inside are listed row by row, left to right.
     */
    private fun getBlock(pivot: Int, blockRowSpan: Int, lstArticulos: List<ArticuloBase>): Block {
        val block = Block()
        block.index = pivot
        block.rowSpan = blockRowSpan

        // Index of the last cell in pivot's row; example with gCols 3 and pivot 4: ((4 / 3) + 1) *
        // 3 - 1 = 5.
        val limit = ((pivot / gCols) + 1) * gCols - 1

        // search colSpan
        var cont = true
        var c = pivot
        // The block widens by one column each time two neighbouring cells in any of its rows hold
        // the same article, and the scan stops at the first column with no such pair. Two
        // side-by-side single articles therefore stay in separate blocks.
        while (c < limit && cont) {
            cont = false
            val colTest = c + (gCols * block.rowSpan)
            var r = c
            while (r < colTest) {
                if (lGrid[r] > INVALID_INDEX && lGrid[r] == lGrid[r + 1]) {
                    block.increaseColSpan()
                    cont = true
                    break
                }
                r += gCols
            }
            c++
        }

        // Lists the article index and size code of every cell, row by row; a tall article appears
        // once per row it covers. Frame i of a compound holder later binds lstIndex[i].
        val blockEnd = pivot + (gCols * block.rowSpan)
        c = pivot
        while (c < blockEnd) {
            val colEnd = c + block.colSpan
            for (i in c..<colEnd) {
                val key = lGrid[i]
                var size = 1

                // Free cells and markers get size 1 and keep their negative key, which getArticle
                // maps to airDefault.
                if (key >= 0 && key < lstArticulos.size) {
                    val h = lstArticulos[key].hubInfo
                    size = h!!.getSizeByCols(gCols)
                }

                block.addIndexAndCode(key, size)
            }

            c += gCols
        }

        return block
    }

    /**
     * First free cell at or after begin, counting both INVALID_INDEX and the lower markers;
     * INVALID_INDEX when none is left.
     */
    private fun nextSpace(begin: Int): Int {
        var result = INVALID_INDEX
        for (i in begin..<lGrid.size) {
            if (lGrid[i] <= INVALID_INDEX) {
                result = i
                break
            }
        }

        return result
    }

    /**
     * Recursively turns a BlockInfo tree into nested LinearLayouts. Orientation 2 lays out
     * children horizontally, any other value vertically.
     */
    private fun createLayout(info: BlockInfo, parentInfo: BlockInfo?, ctx: Context): ViewGroup? {
        val layout = LinearLayout(ctx)

        // Parent Params
        if (parentInfo != null) {
            val wParam =
                (if (parentInfo.orientation == 2) 0 else TableRow.LayoutParams.MATCH_PARENT)
            val hParam =
                (if (parentInfo.orientation == 1) 0 else TableRow.LayoutParams.MATCH_PARENT)
            // Children share the parent by weight: inside a horizontal parent, a child of 1 column
            // out of 2 gets width 0 and weight 0.5; inside a vertical one the rows decide.
            val weight =
                if (parentInfo.orientation == 2)
                    (info.cols.toFloat() / parentInfo.cols)
                else
                    (info.rows.toFloat() / parentInfo.rows)
            layout.setLayoutParams(TableRow.LayoutParams(wParam, hParam, weight))
        } else {
            layout.setLayoutParams(
                LinearLayout.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.MATCH_PARENT
                )
            )
        }

        layout.setOrientation(if (info.orientation == 2) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL)

        if (info.hasChilds()) {
            val childs = info.childs

            for (bi in childs!!) {
                val child = createLayout(bi, info, ctx)
                layout.addView(child)
            }
        } else {
            // Leaves are tagged TAG_FRAME so the ViewHolder's findFrames can collect them, in
            // depth-first order, as the slots for the block's articles.
            layout.setTag(TAG_FRAME)
            layout.setGravity(Gravity.CENTER)
        }

        return layout
    }

    /**
     * Out-of-range or negative indexes return the shared airDefault.
     */
    private fun getArticle(index: Int): ArticuloBase {
        return if (index >= 0 && index < lstArticulos!!.size) lstArticulos!![index]
        else airDefault
    }

    /**
     * Binds the section header: logo, header picture, optional pleca, name and description. The
     * container tag is the adapter position, not an article index.
     */
    private fun bindHeader(vh: ViewHolder, header: ArticuloHeader, position: Int) {
        vh.container!!.setTag(position)

        val isEmptyInfo =
            Utilities.isNullorEmpty(header.logoUrl)

        // For styleId 12 the logo goes through the base class setImage; otherwise Coil loads it
        // only when a logo URL exists.
        if (header.hubInfo!!.styleId == 12) { // Programa
            this.setImage(vh.imgLogo, header.logoUrl)
        } else if (vh.imgLogo != null && !isEmptyInfo) {
            vh.imgLogo?.let { target ->
                Coil.imageLoader(target.context).enqueue(
                    ImageRequest.Builder(target.context).data(header.logoUrl).target(target).build()
                )
            }
        }

        // Set Picture of program (Seccion)
        this.setImage(vh.imgHeader, header.headerUrl)

        // Check if pleca should be showed
        val p = Utils.shouldShowPleca(plecas, idSeccion)

        // Solo se muestra si la pleca tiene url
        if (!Utilities.isNullorEmpty(p.url)) {

            // The image loads and the click listener is attached only when the pleca has a URL, so
            // a recycled header keeps whatever the last pleca set.
            vh.imgPlecaCineguia?.let { target ->
                Coil.imageLoader(target.context).enqueue(
                    ImageRequest.Builder(target.context).data(p.url).target(target).build()
                )
            }
            vh.imgPlecaCineguia!!.setOnClickListener(oclPlecaCineguia)
        }
        this.setText(vh.txtProgram, header.name)
        this.setText(vh.txtDescription, header.description)

        this.setVisibility(
            vh.txtDescription,
            if (Utilities.isNullorEmpty(header.description)) View.GONE else View.VISIBLE
        )
        this.setVisibility(
            vh.imgLogo,
            if (!isEmptyInfo) View.VISIBLE else View.GONE
        )
        // The program name stands in for the logo when there is none, and is always shown for
        // styleId 12.
        this.setVisibility(
            vh.txtProgram,
            if (isEmptyInfo || (header.hubInfo!!.styleId == 12)) View.VISIBLE else View.GONE
        )

        // ID GRVIDEO:
        val grVideo = header.grVideo
        // The header opens the grVideo feed only when it is not the first row and the feed URL is
        // present.
        if (position != 0 && grVideo != null &&
            !Utilities.isNullorEmpty(grVideo.feedUrl)
        ) {
            vh.container!!.tag = header.index
            vh.container!!.setOnClickListener(oclGrVideo)
        }
    }

    /**
     * Opinion layouts get author, time, summary, title, background and thumbnail; the thumbnail
     * and author open the opinion portada, while the rest of the item opens the article.
     */
    private fun bindArticleOpinion(vh: ViewHolder, a: ArticuloBase, index: Int) {
        setText(vh.sparrTxtAuthor.get(index), a.autor)
        setText(vh.sparrTxtHour.get(index), a.fechaHora)
        setText(vh.sparrTxtSummary.get(index), a.resumen)
        setText(vh.sparrTxtTitle.get(index), a.titulo)

        setImage(vh.sparrImgOpinion.get(index), a.imagenUrl)
        setImage(vh.sparrImgThumb.get(index), a, cellWidth, cellHeight, gCols)

        // The "circleImage|" prefix is stripped by oclPortadaOpinion, which keeps only the index
        // after the last '|'.
        setTag(vh.sparrImgThumb.get(index), "circleImage|" + a.index)
        setOnClickListener(vh.sparrImgThumb.get(index), oclPortadaOpinion)
        setTag(vh.sparrTxtAuthor.get(index), "circleImage|" + a.index)
        setOnClickListener(vh.sparrTxtAuthor.get(index), oclPortadaOpinion)

        vh.container!!.tag = a.index
        vh.container!!.setOnClickListener(ocListener)
    }

    /**
     * Reduced binding for personalized articles: no touch or long-click preview, no comments
     * listener and no veil, but the container gets borderSize padding.
     */
    private fun bindArticleCxense(vh: ViewHolder, a: ArticuloBase, index: Int) {
        // Define el color del borde
        val hub = a.hubInfo!!
        val emptyColor = Utilities.isNullorEmpty(hub.borderColor)

        // ID GRVIDEO:
        val grVideo = a.grVideo
        val hasGrVideo =
            grVideo != null && !Utilities.isNullorEmpty(grVideo.feedUrl)

        // El resumen se muestra en modo lectura, con tag "always" o sin imagen
        val summaryVisible = _readerMode || "always" == getTag(vh.sparrTxtSummary.get(index)) ||
                Utilities.isNullorEmpty(a.imagenUrl)

        // Access permission
        val isLocked = !existeSuscripcion && (a.libre == 1)

        //CONTADOR COMENTARIOS
        val commentEmpty =
            Utilities.isNullorEmpty(a.totalComentarios)

        //Aplica style-properties to Fonts
        if (a.hubInfo!!.style != null) {
            // With a hub style, the title and summary take the "title" and "resume" font
            // properties; without one, plain text is set and the missing style is logged.
            setText(
                vh.sparrTxtTitle.get(index),
                a.titulo,
                a.hubInfo!!.style!!.properties["title"]
            )
            setText(
                vh.sparrTxtSummary.get(index),
                a.resumen,
                a.hubInfo!!.style!!.properties["resume"]
            )
        } else {
            setText(vh.sparrTxtTitle.get(index), a.titulo)
            setText(vh.sparrTxtSummary.get(index), a.resumen)
            Log.e(TAG, "No existe estilo definido para articulo: " + a.id)
        }

        setVisibility(vh.sparrTxtSummary.get(index), if (summaryVisible) View.VISIBLE else View.GONE)
        setText(vh.sparrTxtCategory.get(index), a.categoria)
        setText(vh.sparrTxtHour.get(index), a.fechaPub)

        //Más items
        setVisibility(
            vh.sparrImgPlecaVideo.get(index),
            if (a.tipo == 2) View.VISIBLE else View.GONE
        )
        setVisibility(vh.sparrImgFreeAcess.get(index), if (isLocked) View.VISIBLE else View.GONE)
        setVisibility(vh.sparrImgMore.get(index), if (hasGrVideo) View.VISIBLE else View.GONE)
        // An empty comment count is shown as an empty string.
        setText(vh.sparrTxtComments.get(index), if (commentEmpty) "" else a.totalComentarios)

        //Info general
        setText(vh.sparrTxtTitle.get(index), a.titulo)
        setText(vh.sparrTxtSummary.get(index), a.resumen)
        setImage(vh.sparrImgThumb.get(index), a, cellWidth, cellHeight, gCols)

        setVectorImage(vh.sparrImgPlay.get(index), a.mediaIcon)
        setVisibility(vh.sparrImgPlay.get(index), if (a.mediaIcon == 0) View.GONE else View.VISIBLE)


        vh.container!!.tag = a.index
        vh.container!!.setOnClickListener(ocListener)
        vh.container!!.setPadding(borderSize, borderSize, borderSize, borderSize)
    }

    /**
     * Full binding for standard articles: text, images, icons, comment counters, grVideo links,
     * reader-mode veil and the breaking or checked color schemes.
     */
    private fun bindArticle(vh: ViewHolder, a: ArticuloBase, index: Int) {
        // Define el color del borde
        val hub = a.hubInfo!!
        val emptyColor = Utilities.isNullorEmpty(hub.borderColor)

        // ID GRVIDEO:
        val grVideo = a.grVideo
        val hasGrVideo =
            grVideo != null && !Utilities.isNullorEmpty(grVideo.feedUrl)

        // El resumen se muestra en modo lectura, con tag "always" o sin imagen
        val summaryVisible = _readerMode || "always" == getTag(vh.sparrTxtSummary.get(index)) ||
                Utilities.isNullorEmpty(a.imagenUrl)

        // Access permission
        val isLocked = !existeSuscripcion && (a.libre == 1)

        //CONTADOR COMENTARIOS
        val commentEmpty =
            Utilities.isNullorEmpty(a.totalComentarios)

        // Logica para pleca
        val showPleca = hasGrVideo && !emptyColor &&
                !hub.hasDefaultBkgColor()

        //Aplica style-properties to Fonts
        if (a.hubInfo!!.style != null) {
            setText(
                vh.sparrTxtTitle.get(index),
                a.titulo,
                a.hubInfo!!.style!!.properties["title"]
            )
            setText(
                vh.sparrTxtSummary.get(index),
                a.resumen,
                a.hubInfo!!.style!!.properties["resume"]
            )
        } else {
            setText(vh.sparrTxtTitle.get(index), a.titulo)
            setText(vh.sparrTxtSummary.get(index), a.resumen)
            Log.e(TAG, "No existe estilo definido para articulo: " + a.id)
        }

        setVisibility(vh.sparrTxtSummary.get(index), if (summaryVisible) View.VISIBLE else View.GONE)

        // The container opens the article on click, and on long press reveals the summary preview;
        // the touch listener that hides the preview is left off when the summary is already
        // visible.
        vh.container!!.tag = a.index
        vh.container!!.setOnClickListener(ocListener)
        vh.container!!.setOnLongClickListener(olcListener)
        vh.container!!.setOnTouchListener(if (summaryVisible) null else otcListener)
        setVisibility(
            vh.sparrVeil.get(index),
            if (summaryVisible) View.VISIBLE else View.GONE
        )

        setText(vh.sparrTxtCategory.get(index), a.categoria)
        setText(vh.sparrTxtHour.get(index), a.fechaPub)
        setBkgRes(vh.sparrContainerText.get(index), getBkgResId())
        setImage(vh.sparrImgThumb.get(index), a, cellWidth, cellHeight, gCols)

        setVisibility(vh.sparrImgPlay.get(index), if (a.mediaIcon == 0) View.GONE else View.VISIBLE)
        setVectorImage(vh.sparrImgPlay.get(index), a.mediaIcon)

        // En la portada de Play el icono de media usa un tamaño fijo
        val adjustedIconSize =
            if (idSeccion == config.idPortadaPlay) ICON_MEDIA_SIZE.toDouble() else iconSize / Screen.getDensidad(ctx).toDouble()
        // On the Play portada the media icon uses a fixed 60 dp; elsewhere the pixel iconSize is
        // first expressed in dp, so dpToPx gives it back in pixels.
        val size =
            Utils.dpToPx(adjustedIconSize, vh.container!!.context)
        resize(vh.sparrImgPlay.get(index), size, size)

        setVisibility(
            vh.sparrImgFotos.get(index),
            if (a.totalFotogalerias >= 1) View.VISIBLE else View.GONE
        )
        setVisibility(
            vh.sparrImgVideos.get(index),
            if (a.totalVideos >= 1) View.VISIBLE else View.GONE
        )

        // The comment count and icon both carry the article index so oclComentarios can find the
        // article; they are hidden when the count is empty.
        setTag(vh.sparrTxtComments.get(index), a.index)
        setText(vh.sparrTxtComments.get(index), if (commentEmpty) "" else a.totalComentarios)
        setVisibility(vh.sparrTxtComments.get(index), if (commentEmpty) View.GONE else View.VISIBLE)
        setOnClickListener(vh.sparrTxtComments.get(index), oclComentarios)
        setTag(vh.sparrImgComments.get(index), a.index)
        setVisibility(
            vh.sparrImgComments.get(index),
            if (commentEmpty) View.GONE else View.VISIBLE
        )
        setOnClickListener(vh.sparrImgComments.get(index), oclComentarios)

        // The category label is recolored only when the hub defines a color; textColor is parsed
        // at the same time.
        if (a.hubInfo!!.color != null &&
            vh.sparrTxtCategory.get(index) != null
        ) {
            vh.sparrTxtCategory.get(index)!!
                .setBackgroundColor(Color.parseColor(a.hubInfo!!.color))
            vh.sparrTxtCategory.get(index)!!
                .setTextColor(Color.parseColor(a.hubInfo!!.textColor))
        }

        setVisibility(vh.sparrImgPlecaVideo.get(index), if (showPleca) View.VISIBLE else View.GONE)
        setVisibility(vh.sparrImgMore.get(index), if (hasGrVideo) View.VISIBLE else View.GONE)
        // Si no hay ID tomar categoria y hora
        setVisibility(vh.sparrTxtHour.get(index), if (hasGrVideo) View.GONE else View.VISIBLE)

        if (vh.sparrTxtCategory.get(index) != null) {
            vh.sparrTxtCategory.get(index)!!.setTag(a.index)
            vh.sparrTxtCategory.get(index)!!.setOnClickListener(if (hasGrVideo) oclGrVideo else null)
        }
        if (vh.sparrImgMore.get(index) != null) {
            vh.sparrImgMore.get(index)!!.setTag(a.index)
            vh.sparrImgMore.get(index)!!.setOnClickListener(if (hasGrVideo) oclGrVideo else null)
        }

        setText(vh.sparrTxtAuthor.get(index), a.autor)
        setVisibility(
            vh.sparrTxtAuthor.get(index),
            if (Utilities.isNullorEmpty(a.autor)) View.GONE else View.VISIBLE
        )
        // The free-access icon shows only for locked articles without a video pleca, at 30 % of
        // the cell width.
        setVisibility(
            vh.sparrImgFreeAcess.get(index),
            if (isLocked && !showPleca) View.VISIBLE else View.GONE
        )
        resize(vh.sparrImgFreeAcess.get(index), sizeIconFree, 0)

        // This runs after the earlier veil call, so reader mode decides the final veil state and
        // night mode picks its color.
        if (vh.sparrVeil != null) {
            setVisibility(
                vh.sparrVeil.get(index),
                if (_readerMode) View.VISIBLE else View.GONE
            )
            if (_readerMode)
                setBkgColor(
                    vh.sparrVeil.get(index),
                    if (_nightMode) colorVeilDark else colorVeilLight
                )
        }

        // Aplica estilos según el styleId
        val playStyle = a.hubInfo!!.styleId
        // Style ids 190 and 191 switch the title and summary to fixed color pairs: the breaking
        // yellow background with dark text, or a dark background with light text.
        val isBreaking = (playStyle == 190)
        val isChecked = (playStyle == 191)

        if (isBreaking || isChecked) {
            val bkgColor = if (isBreaking) colorBreakingYellow else colorTitleDark
            val textColor = if (isBreaking) colorTitleDark else colorTitleLight

            setTextColor(vh.sparrTxtTitle.get(index), textColor)
            setBkgColor(vh.sparrTxtTitle.get(index), bkgColor)
            setTextColor(vh.sparrTxtSummary.get(index), textColor)
            setBkgColor(vh.sparrTxtSummary.get(index), bkgColor)
        }
    }

    /**
     * Builds a horizontal RecyclerView from the riel's own child articles; a new RielAdapter is
     * created on every bind.
     */
    private fun bindRiel(vh: ViewHolder, a: ArticuloRiel) {
        val hub = a.hubInfo
        val data: MutableList<ArticuloBase>? = a.childs?.toMutableList()
        // Item width is cellHeight / 0.8; with cellHeight 356 each item is 445 px wide.
        val widthItem = (cellHeight / ASPECT_HUB_RIEL).toInt()
        val adapterRiel = RielAdapter(
            widthItem,
            vh.container!!.context,
            data,
            resizeIcons,
            idSeccion,
            onItemClickListener
        )

        vh.txtRielTitle!!.text = a.titulo
        setText(vh.txtRielTitle, a.titulo, hub!!.textColor, hub.color)
        setBkgColor(vh.txtRielTitle!!.parent as ViewGroup, hub.color)
        vh.txtRielTitle!!.width = cellHeight
        vh.rvRiel!!.setAdapter(adapterRiel)
        vh.rvRiel!!.setLayoutManager(
            LinearLayoutManager(
                vh.rvRiel!!.getContext(),
                RecyclerView.HORIZONTAL,
                false
            )
        )
        vh.rvRiel!!.setHasFixedSize(true)
        // Sharing the pool lets child views recycled in one riel be reused by another.
        if (vh.rvRiel != null) vh.rvRiel!!.setRecycledViewPool(sharedPool)

        setOclGrVideo(a, vh)
    }

    /**
     * Binds riels that have a widget id or no children through the RielAdapter constructor that
     * takes the container and the riel itself. Any exception during the bind is logged and the row
     * is left partly bound.
     */
    private fun bindRielCxense(riel: ArticuloRiel, vh: ViewHolder) {
        try {
            val hubInfo = riel.hubInfo!!
            val colorC = hubInfo.borderColor
            val isEmpty =
                Utilities.isNullorEmpty(colorC)
            // A missing border color falls back to colorHub.
            vh.container!!.setBackgroundColor(if (!isEmpty) Color.parseColor(colorC) else getColorHub())
            vh.rvRiel!!.setAdapter(
                RielAdapter(
                    vh.container,
                    riel,
                    (cellHeight / ASPECT_HUB_RIEL).toInt(),
                    onItemClickListener,
                    riel.grVideo,  // ID GRVIDEO:
                    personalizeApi,
                    infoStatsPersonalize,
                    riel.libre,
                    riel.libreReg
                )
            )

            vh.rvRiel!!.setLayoutManager(
                LinearLayoutManager(
                    vh.container!!.context,
                    RecyclerView.HORIZONTAL,
                    false
                )
            )

            setText(vh.txtRielTitle, riel.titulo, hubInfo.textColor, hubInfo.color)
            setBkgColor(vh.txtRielTitle!!.parent as ViewGroup, hubInfo.color)

            setOclGrVideo(riel, vh)
        } catch (e: Exception) {
            Log.e(TAG, "bindRielCxense() " + e.message)
        }
    }

    /**
     * Shows the grVideo icon and makes the icon and title open the feed only when the riel has a
     * feed URL; otherwise the listeners are cleared so a recycled holder does not keep an old
     * target.
     */
    fun setOclGrVideo(riel: ArticuloRiel, vh: ViewHolder) {
        val grVideo = riel.grVideo
        val hasGrVideo =
            grVideo != null && !Utilities.isNullorEmpty(grVideo.feedUrl)
        vh.imgRielGrVideo!!.setVisibility(if (hasGrVideo) View.VISIBLE else View.GONE)
        vh.imgRielGrVideo!!.tag = riel.index
        vh.imgRielGrVideo!!.setOnClickListener(if (hasGrVideo) oclGrVideo else null)

        vh.txtRielTitle!!.tag = riel.index
        vh.txtRielTitle!!.setOnClickListener(if (hasGrVideo) oclGrVideo else null)
        vh.txtRielTitle!!.visibility = View.VISIBLE
    }

    /**
     * Holds view references either for a compound row (leaf frames from createLayout) or for an
     * inflated single layout; per-article views live in SparseArrays keyed by slot index.
     */
    class ViewHolder(v: View, compound: Boolean) :
        RecyclerView.ViewHolder(v) {
        // layouts
        var container: ViewGroup? = null
        /**
         * Leaf frames of a compound row, indexed in the depth-first order findFrames meets them.
         */
        val sparrFrames: SparseArray<LinearLayout?>

        /**
         * Style type last inflated into each frame; SparseIntArray.get returns 0 for a slot never
         * filled, which forces the first inflate.
         */
        val sparrViewTypes: SparseIntArray
        /**
         * Shared counter for findFrames and findChilds; it is reset before either walk, so slot
         * numbers start at 0.
         */
        private var frameIndex = 0

        /**
         * Per-slot container_item views, whose border color and padding bind sets.
         */
        val sparrContainers: SparseArray<ViewGroup?>

        // header
        var imgHeader: ImageView? = null //Image
        var imgPlecaCineguia: ImageView? = null
        var imgLogo: ImageView? = null

        // texts
        var txtDescription: TextView? = null
        var txtProgram: TextView? = null

        // RIel
        var rvRiel: RecyclerView? = null
        var txtRielTitle: TextView? = null
        var imgRielGrVideo: ImageView? = null
        val sparrImgOpinion: SparseArray<ImageView?>
        val sparrImgThumb: SparseArray<ImageView?>
        val sparrImgPlay: SparseArray<ImageView?>
        val sparrImgVideos: SparseArray<ImageView?>
        val sparrImgFotos: SparseArray<ImageView?>
        val sparrImgMore: SparseArray<ImageView?>
        val sparrImgPlecaVideo: SparseArray<ImageView?>
        val sparrImgFreeAcess: SparseArray<ImageView?>
        val sparrTxtAuthor: SparseArray<TextView?>
        val sparrTxtTitle: SparseArray<TextView?>
        val sparrTxtSummary: SparseArray<TextView?>
        val sparrTxtHour: SparseArray<TextView?>
        val sparrContainerText: SparseArray<ViewGroup?>
        val sparrImgComments: SparseArray<ImageView?>
        val sparrTxtComments: SparseArray<TextView?>
        val sparrTxtCategory: SparseArray<TextView?>
        val sparrVeil: SparseArray<View?>

        init {
            sparrFrames = SparseArray<LinearLayout?>()
            sparrViewTypes = SparseIntArray()
            sparrContainers = SparseArray<ViewGroup?>()
            sparrTxtAuthor = SparseArray<TextView?>()
            sparrTxtTitle = SparseArray<TextView?>()
            sparrContainerText = SparseArray<ViewGroup?>()
            sparrImgOpinion = SparseArray<ImageView?>()
            sparrImgThumb = SparseArray<ImageView?>()
            sparrImgPlay = SparseArray<ImageView?>()
            sparrImgFotos = SparseArray<ImageView?>()
            sparrImgVideos = SparseArray<ImageView?>()
            sparrImgMore = SparseArray<ImageView?>()
            sparrImgPlecaVideo = SparseArray<ImageView?>()
            sparrImgFreeAcess = SparseArray<ImageView?>()
            sparrTxtSummary = SparseArray<TextView?>()
            sparrTxtHour = SparseArray<TextView?>()
            sparrImgComments = SparseArray<ImageView?>()
            sparrTxtComments = SparseArray<TextView?>()
            sparrTxtCategory = SparseArray<TextView?>()
            sparrVeil = SparseArray<View?>()

            // Only ViewGroup roots are scanned; compound rows collect their frames now, and their
            // article views are found later in bindWithCheck.
            if (v is ViewGroup) {
                container = v
                frameIndex = 0
                if (compound) {
                    findFrames(v)
                } else {
                    this.imgHeader = v.findViewById<ImageView?>(R.id.ivPhoto)
                    this.imgPlecaCineguia =
                        v.findViewById<ImageView?>(R.id.ivPlecaCineguia)
                    this.imgLogo = v.findViewById<ImageView?>(R.id.ivLogoPrograma)
                    this.txtDescription =
                        v.findViewById<TextView?>(R.id.tvProgramDescription)
                    this.txtProgram = v.findViewById<TextView?>(R.id.tvNombrePrograma)
                    findChilds(container)
                }
            }
        }

        /**
         * Stops descending at a TAG_FRAME view, so frames nested inside another frame are never
         * collected.
         */
        private fun findFrames(v: ViewGroup) {
            if ((TAG_FRAME == v.getTag())) {
                sparrFrames.put(frameIndex, v as LinearLayout?)
                frameIndex++
            } else {
                val childs = v.childCount
                for (i in 0..<childs) {
                    if (v.getChildAt(i) is ViewGroup) {
                        findFrames(v.getChildAt(i) as ViewGroup)
                    }
                }
            }
        }

        /**
         * Registers the views of one inflated item under slot index. SparseArray.append falls back
         * to put for a key that is not above the largest one, so re-inflating a slot replaces its
         * old entries.
         */
        fun findChildsWithIndex(v: ViewGroup, index: Int) {
            this.sparrContainers.append(index, v.findViewById<View?>(R.id.container_item) as ViewGroup?)

            // The riel and program views are single fields, not per slot, so the last registered
            // item sets them.
            this.rvRiel = v.findViewById<RecyclerView?>(R.id.rv_item)
            this.txtRielTitle = v.findViewById<TextView?>(R.id.txt_riel_title)
            this.txtProgram = v.findViewById<TextView?>(R.id.tvNombrePrograma)
            this.imgRielGrVideo = v.findViewById<ImageView?>(R.id.img_gr_video)

            sparrTxtAuthor.append(index, v.findViewById<TextView?>(R.id.txt_item_author))
            sparrTxtTitle.append(index, v.findViewById<TextView?>(R.id.txt_item_title))
            sparrContainerText.append(index, v.findViewById<ViewGroup?>(R.id.container))
            sparrImgOpinion.append(index, v.findViewById<ImageView?>(R.id.img_background_opinion))
            sparrImgThumb.append(index, v.findViewById<ImageView?>(R.id.img_item_thumb))
            sparrImgPlay.append(index, v.findViewById<ImageView?>(R.id.img_hub_play))
            sparrImgFotos.append(index, v.findViewById<ImageView?>(R.id.img_fotos))
            sparrImgVideos.append(index, v.findViewById<ImageView?>(R.id.img_videos))
            sparrImgMore.append(index, v.findViewById<ImageView?>(R.id.img_item_more))
            sparrImgPlecaVideo.append(
                index,
                v.findViewById<ImageView?>(R.id.img_item_pleca_video)
            )
            sparrImgFreeAcess.append(
                index,
                v.findViewById<ImageView?>(R.id.img_item_free_access)
            )
            sparrTxtSummary.append(index, v.findViewById<TextView?>(R.id.txt_item_summary))
            sparrTxtHour.append(index, v.findViewById<TextView?>(R.id.txt_item_hour))
            sparrImgComments.append(index, v.findViewById<ImageView?>(R.id.img_comentarios))
            sparrTxtComments.append(index, v.findViewById<TextView?>(R.id.txt_item_comments))
            sparrTxtCategory.append(index, v.findViewById<TextView?>(R.id.txt_item_category))
            sparrVeil.append(index, v.findViewById<View?>(R.id.reader_veil))
        }

        /**
         * Non-compound layouts register their views under the views tagged TAG_ITEM, numbered in
         * depth-first order; without such a view no per-slot views are found.
         */
        private fun findChilds(v: ViewGroup?) {
            if (v == null) return
            if ((TAG_ITEM == v.getTag())) {
                findChildsWithIndex(v, frameIndex)
                frameIndex++
            } else {
                val childs = v.childCount
                for (i in 0..<childs) {
                    val child = v.getChildAt(i)
                    if (child is ViewGroup) {
                        findChilds(child)
                    }
                }
            }
        }
    }

    /**
     * Renders an ad into its slot: the frame in a compound row, otherwise the holder's container.
     * A placeholder image is shown until the ad loads.
     */
    private fun bindAd(vh: ViewHolder, a: Anuncio, index: Int, position: Int) {
        val singleView = vh.sparrFrames.get(index) != null

        var container: ViewGroup? =
            if (singleView) vh.sparrFrames.get(index) else vh.container
        // A LinearLayout frame is emptied and given a RelativeLayout child, and the ad is built
        // inside that child.
        if (container is LinearLayout) {
            val parent = container
            container = RelativeLayout(ctx)
            parent.removeAllViews()
            parent.addView(container)
        }
        val hub = a.hubInfo!!
        // Size code 5 marks the big-ad case, which uses the full screen width and may resize or
        // hide the container.
        val isBigAd = (5 == hub.getSizeByCols(gCols))

        container!!.removeAllViews()

        container.setBackgroundColor(
            if (!Utilities.isNullorEmpty(hub.borderColor)) Color.parseColor(hub.borderColor)
            else getColorHub()
        )

        val context = container.context
        // The placeholder fills the container; the ad listeners receive it so it can be handled
        // once the ad responds.
        val dummy = ImageView(context)
        dummy.setLayoutParams(RelativeLayout.LayoutParams(-1, -1))
        dummy.setImageResource(R.drawable.dummy)
        dummy.setScaleType(ImageView.ScaleType.CENTER_CROP)
        container.addView(dummy)

        //Construccion Url
        val height = hub.getRowSpanByCols(gCols) * cellHeight
        val density = Screen.getDensidad(ctx).toDouble()
        val width =
            if (isBigAd) Screen.getWidth(ctx) else (hub.getColSpanByCols(gCols) * cellWidth)
        // Pixel size divided by density gives the values passed to processAdUrl; example: one
        // column of 540 px at density 3.0 gives 180, one row of 356 px gives 118.
        val wProportion = (width / density).toInt()
        val hProportion = (height / density).toInt()

        val url = Utils.processAdUrl(ctx, a.url, wProportion, hProportion, this.nombreSeccion, null)

        val adc = a.adConfig
        if (isBigAd) {
            val isPortrait: Boolean = Screen.isPortrait(ctx)
            val isTablet: Boolean = Screen.isTablet(ctx)
            val hubInfo: HubInfo? = a.hubInfo
            if (Connectivity.isOnline(ctx) && hubInfo != null) {
                if (isPortrait && isTablet) {
                    // Tablets in portrait use bigSize, everything else regularSize; a size with a
                    // zero width or height removes the placeholder and collapses the container to
                    // height 0.
                    if (hubInfo.bigSize.height != 0 && hubInfo.bigSize.width != 0) {
                        val proportionHeight =
                            if (adc != null && adc.isUseAllWidth)
                                // With isUseAllWidth the declared height scales with the screen
                                // width, e.g. 250 * 1080 / 300 = 900 px; otherwise it is
                                // multiplied by density, e.g. 250 * 3.0 = 750.
                                hubInfo.bigSize.height * Screen.getWidth(ctx) / hubInfo.bigSize.width
                            else
                                (hubInfo.bigSize.height * Screen.getDensidad(ctx)).roundToInt()
                        container.layoutParams?.height = proportionHeight
                    } else {
                        container.removeView(dummy)
                        container.layoutParams?.height = 0
                    }
                } else {
                    if (hubInfo.regularSize.height != 0 && hubInfo.regularSize.width != 0) {
                        val proportionHeight =
                            if (adc != null && adc.isUseAllWidth)
                                hubInfo.regularSize.height * Screen.getWidth(ctx) / hubInfo.regularSize.width
                            else
                                (hubInfo.regularSize.height * Screen.getDensidad(ctx)).roundToInt()
                        container.layoutParams?.height = proportionHeight
                    } else {
                        container.removeView(dummy)
                        container.layoutParams?.height = 0
                    }
                }
            } else {
                //Esconde el ad
                container.removeView(dummy)
                container.layoutParams?.height = 0
            }
        }

        adc?.let {
            // The AdConfig is changed in place, so these values stay on a.adConfig after this
            // bind.
            adc.posicion = "portada"
            adc.adBrowseOut = a.adBrowseOut
            Log.i(
                "Advertisement",
                "bindAd() Advertisement AdType:" + adc.adType + "|adc.adBrowseOut:" + adc.adBrowseOut
            )

            // AdConfig type 1 with placements goes to the placement loaders; everything else goes
            // to the URL-based Advertisement view.
            if (adc.adType == 1 && adc.hasPlacements()) {
                // Passed as the keywords argument; it is always empty here.
                val positionRegex = ""
                // Segmentación personalizada
                val enableWsAds = config.enableWsAds
                Log.i(
                    "AdvertisementNexus",
                    "bindAd() Segmentación personalizada?:" + enableWsAds + "|Placements:" + adc.arrPlacements
                        ?.joinToString("|")
                )
                if (!enableWsAds) loadAppNexus(
                    ctx,
                    adc,
                    container,
                    positionRegex,
                    isBigAd,
                    height,
                    dummy
                )
                else loadSegmentacionPersonalizada(
                    ctx,
                    a.id,
                    adc,
                    container,
                    positionRegex,
                    isBigAd,
                    height,
                    dummy
                )
            } else {
                // legacy as url
                Log.d(TAG, "Advertisement rendered as legacy url:$url.")
                val ignoreDomains = config.ignoreDomains
                val urlPromo =
                    Utils.processPromoUrl(vh.container!!.context, url)

                // The callback receives the container, the placeholder, the adapter and the holder
                // so it can size the container once the ad responds.
                val adCallBack: ADListener =
                    BlockAdapterBindAdListener(container, dummy, isBigAd, density, position, this, vh, a)
                val ad = Advertisement
                    .getInstance(
                        container.context, urlPromo, null, adCallBack, ignoreDomains,
                        a.addData, CustomWebViewClient(
                            ctx, config.ligaUniversal,
                            config.urlWsNoticias
                        )
                    )

                // The ad view starts with height 0 and a white background, and the callback is
                // left to size it; only a big ad's container switches to WRAP_CONTENT.
                ad.view.layoutParams.height = 0
                ad.view.setBackgroundColor(Color.WHITE)
                container.addView(ad)
                if (isBigAd) container.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // The ad indicator is attached for both paths when adsLabelEnabled is set.
            if (config.adsLabelEnabled) {
                AdConfig.attachIndicator(a.adType, container, adc)
            }
        }
    }

    /**
     * Solicita a la API la segmentación personalizada de anuncios del artículo.
     */
    private fun loadSegmentacionPersonalizada(
        c: Context,
        articleId: Int,
        adc: AdConfig,
        container: ViewGroup,
        keywords: String,
        isBanner: Boolean,
        hubH: Int,
        dummy: ImageView?
    ) {
        Log.i(
            TAG,
            "loadSegmentacionPersonalizada() Segmentación personalizada activada. Llama a API para configurar segmentación personalizada de anuncios"
        )
        // obtiene url de la API de segmentación
        val urlSegmentacionAdvertisement =
            AdUtils.processAdUrl(
                c,
                config.urlWsAds,
                articleId.toString()
            )
        // obtiene jsonAd con los adContexts de la aplicación
        val adContextValue = AppExpMgr.get()!!.adContexts
        // Fills the bracketed placeholders of the JSON request body through AdUtils, adding the
        // section name and the adContexts of AppExpMgr, which must already be set up.
        val jsonAd = AdUtils.processAdJson(
            c,
            "{\"idApp\":\"[plaza]\",\"versionApp\":\"[versionapp]\",\"grid\":\"[grid]\",\"fpCuenta\":\"[fpcuenta]\",\"adContext\":[adContext],\"modeloDispositivo\":\"[modelo]\", \"versionSO\":\"[osversion]\",\"seccion\":\"[seccion]\",\"fingerprint\":\"[fingerprint]\"}",
            this.nombreSeccion,
            "CMS_19_672",
            adContextValue
        )
        Log.i(
            TAG,
            "urlAdvertisement Keywords:$urlSegmentacionAdvertisement | jsonAd:$jsonAd | bindAd() requiere Keywords"
        )
        // The request runs asynchronously; SegmentacionDownloadListener gets everything needed to
        // load the ad into the container once the response arrives.
        JsonDownloader().body(jsonAd)
            .async(
                urlSegmentacionAdvertisement, BlockAdapterLoadSegmentacionListener(
                    articleId,
                    this,
                    c,
                    adc,
                    container,
                    isBanner,
                    hubH,
                    dummy
                )
            )
    }

    /**
     * Carga adNexus APPNexus
     */
    internal fun loadAppNexus(
        c: Context, adc: AdConfig, container: ViewGroup?,
        keywords: String,
        isBanner: Boolean, hubH: Int, dummy: ImageView?
    ) {
        // Attaches an AdvertisementNexus to the container for the given placement; container must
        // not be null.
        val adType = adc.adType
        val posicion = adc.posicion
        val placement = adc.getPlacement(c)
        Log.i(
            "AdvertisementNexus",
            "loadAppNexus() Advertisement adType:$adType|position:$posicion|placementId:${placement?.id}|isBanner:$isBanner|keywords:$keywords"
        )

        // The ad opens in an external browser when the global config asks for it or when this ad's
        // adBrowseOut is 1.
        adc.openExBrowser = config.adOpenExBrowser || (1 == adc.adBrowseOut)
        adc.useRandomDelay = true

        // crea adNexus y lo agrega al container
        val nexus = AdvertisementNexus.getInstance(c, adc)

        val adaNexusListener = BlockAdapterLoadAppNexusListener(
            adc, c, container, dummy, isBanner, this, nexus, hubH
        )

        nexus.setAdvertisementListener(adaNexusListener)


        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        nexus.setLayoutParams(params)
        // onViewRecycled finds the ad through this tag, so the two strings must match.
        nexus.setTag("adnexus")
        // Destroy
        AdvertisementNexus.destroyNexus(container)
        // destroyNexus runs on the container just before this add.
        container!!.addView(nexus)
    }

    /**
     * Sets the slot border from the hub border color (no padding when it is empty), dispatches on
     * article type, then sends the impression hit when the article has impresionHitUrl.
     */
    private fun bind(vh: ViewHolder, index: Int, a: ArticuloBase, position: Int) {
        // Define el color del borde
        val hub: HubInfo? = a.hubInfo
        val emptyColor = Utilities.isNullorEmpty(hub!!.borderColor)
        val borderP = if (!emptyColor) borderSize else 0

        val frame = vh.sparrContainers[index]
        if (frame != null) {
            frame.setBackgroundColor(
                if (!emptyColor) Color.parseColor(hub.borderColor)
                else getColorHub()
            )
            frame.setPadding(borderP, borderP, borderP, borderP)
        }

        if (a is Anuncio) {
            bindAd(vh, a, index, position)
        } else if (a is ArticuloRiel) {
            // Solo se genera UI si no es CX
            if (Utilities.isNullorEmpty(a.widgetId)) {
                // Riels without a widget id use their own children; with no children they fall
                // back to the personalized riel path, like riels that have one.
                if (Utilities.isNullorEmptyList(a.childs) || a.childs!!.size <= 0) {
                    bindRielCxense(a, vh)
                } else {
                    bindRiel(vh, a)
                }
            } else { // Riels con CX
                bindRielCxense(a, vh)
            }
        } else if (a is ArticuloOpinion) {
            bindArticleOpinion(vh, a, index)
        } else if (a is ArticuloPersonalize) {
            bindArticleCxense(vh, a, index)
        } else {
            bindArticle(vh, a, index)
        }

        // Si impresionHitUrl no es null, notifica Impresión
        a.impresionHitUrl?.let { url ->
            Log.i(
                "PortadaAdapter", "Se intenta enviar hit de impresion para articulo de sugerencia: " +
                        "widgetId ${a.widgetId}, fp: ${a.infostatsIdfp}, id seccion: $idSeccion"
            )
            infoStatsPersonalize?.sendHitImpresion(a.impresionHitMethod, url)
        }
    }

    /**
     * Used for compound rows: a slot is re-inflated only when its article's style type differs
     * from what it already holds; otherwise only the frame tag is updated before binding.
     */
    private fun bindWithCheck(vh: ViewHolder, index: Int, a: ArticuloBase, position: Int) {
        val viewType = getItemType(a)
        // Para views que cambian entre si, se omite inflate si son iguales, solo actuaiza el indice respecto al Articulo
        if (vh.sparrViewTypes.get(index) != viewType) {
            // The previous layout is removed before inflating; the frame is passed as parent only
            // for layout params, and the new view is added by hand.
            if (vh.sparrFrames.get(index) != null) vh.sparrFrames.get(index)!!.removeAllViews()
            val idLayout = getViewId(viewType)
            val mInflater = LayoutInflater.from(vh.container!!.context)
            val itemView =
                mInflater.inflate(idLayout, vh.sparrFrames.get(index), false)
            if (vh.sparrFrames.get(
                    index
                ) != null
            ) vh.sparrFrames.get(index)!!.addView(itemView)
            // Add View type al frame
            vh.sparrViewTypes.put(index, viewType)
            // Find indexed childs
            vh.findChildsWithIndex(itemView as ViewGroup, index)

            // The summary tag is read from the just-registered views; when it is visible, the
            // touch and long-click preview listeners are left off the frame.
            val readerMode = _readerMode || "always" == getTag(vh.sparrTxtSummary.get(index))
            val summaryVisible = readerMode

            if (vh.sparrFrames.get(index) != null) vh.sparrFrames.get(index)!!.setTag(a.index)
            if (vh.sparrFrames.get(index) != null) vh.sparrFrames.get(index)!!
                .setOnClickListener(ocListener)
            if (vh.sparrFrames.get(index) != null) vh.sparrFrames.get(index)!!
                .setOnTouchListener(if (summaryVisible) null else otcListener)
            if (vh.sparrFrames.get(index) != null) vh.sparrFrames.get(index)!!
                .setLongClickable(true)
            if (vh.sparrFrames.get(index) != null) vh.sparrFrames.get(index)!!
                .setOnLongClickListener(if (summaryVisible) null else olcListener)
        } else {
            if (vh.sparrFrames.get(index) != null) vh.sparrFrames.get(index)!!.setTag(a.index)
        }

        this.bind(vh, index, a, position)
    }

    /**
     * Returns the layout type for an article: its styleId, or a code chosen from styleName when
     * styleId is 0. Unknown names map to 120.
     */
    private fun getItemType(a: ArticuloBase): Int {
        var styleId = a.hubInfo!!.styleId
        // Sin styleId, el tipo se obtiene del nombre del estilo
        if (styleId == 0) {
            return when (a.hubInfo!!.styleName) {
                "principal" -> 100
                "opinion" -> 130
                "riel" -> 140
                "fotonota" -> 110
                "include" -> 150
                else -> 120
            }
        }
        // A styleId 100 article whose size code is 2 uses type 101, which selects the large
        // principal layout.
        if (styleId == 100 && a.hubInfo!!.getSizeByCols(gCols) == 2) {
            styleId = 101
        }
        return styleId
    }

    /**
     * A tagged AdvertisementNexus is detached from its parent before the holder is reused; destroy
     * is called only on API levels below UPSIDE_DOWN_CAKE.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        val adNexus =
            holder.container!!.findViewWithTag<View?>("adnexus")
        if (adNexus is AdvertisementNexus) {
            (adNexus.parent as ViewGroup).removeView(adNexus)

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                adNexus.destroy()
            }
        }
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        return lstBlocks?.size ?: 0
    }

    /**
     * Blocks with one article use that article's type; blocks with several pack intCode, rowSpan
     * and colSpan into one int, so blocks of the same shape share holders.
     */
    override fun getItemViewType(position: Int): Int {
        var result = 120

        val block: Block = lstBlocks!![position]
        if (block.lstIndex.size > 0) {
            if (block.lstIndex.size == 1) {
                result = getItemType(getArticle(block.lstIndex[0].toInt()))
            } else {
                // Example: intCode 5, rowSpan 2, colSpan 2 give (5 << 8) | (2 << 4) | 2 = 1314.
                // rowSpan and colSpan must each fit in 4 bits for onCreateViewHolder to read them
                // back.
                result = (block.intCode shl Byte.SIZE_BITS) or (block.rowSpan shl 4)
                result = result or block.colSpan
            }
        }

        return result
    }

    /**
     * Types above 255 are compound shapes built from nested frames; all others inflate the layout
     * chosen by getViewId.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        Log.i(TAG, "onCreateView() viewType:$viewType | type COMPOUND: ${viewType > 255}")

        var rowSpan = 1
        val compound = viewType > 255
        val layout = if (compound) {
            // Decoding 1314: (1314 and 0xF0) >> 4 = 2 rows, 1314 >> 8 = 5, and 1314 and 0x0F = 2.
            rowSpan = ((viewType and 0xF0) shr 4)
            val cols = (viewType shr (Byte.SIZE_BITS))
            val blockInfo =
                Matrix(cols, rowSpan, viewType and 0x0F).generateInfo()
            createLayout(blockInfo, null, parent.context)
        } else {
            val mInflater = LayoutInflater.from(parent.context)
            val idLayout = getViewId(viewType)
            mInflater.inflate(idLayout, parent, false)
        }

        val vh = ViewHolder(layout!!, compound)
        // A compound container is sized once to rowSpan cell rows here; onBindViewHolder sets the
        // height again on each bind.
        if (compound) vh.container!!.layoutParams.height = cellHeight * rowSpan

        return vh
    }

    /**
     * Binds one block. An index error is logged instead of thrown, so the row stays partly bound.
     */
    override fun onBindViewHolder(vh: ViewHolder, position: Int) {
        try {
            val viewType = getItemViewType(position)

            val block = lstBlocks!![position]
            val lstIndex = block.lstIndex
            val article = getArticle(lstIndex[0].toInt())

            // Para el tipo AIR solo se personaliza el color y altura
            if (viewType == 1) {
                // Type 1 rows only take the height and color of their ArticuloAir and skip the
                // rest.
                if (article is ArticuloAir) {
                    vh.container!!.layoutParams.height = article.height
                    vh.container!!.setBackgroundColor(article.color)
                }
                return
            } else {
                // Aplica la altura correspondiente a cada item del bloque
                vh.container!!.layoutParams.height = block.rowSpan * cellHeight
            }

            // Types 10 and 12 are bound as headers, and the first article must be an
            // ArticuloHeader for the cast to succeed.
            if (viewType == 10 || viewType == 12) { // header
                bindHeader(vh, article as ArticuloHeader, position)
            } else {
                if (block.lstIndex.size > 0) {
                    // Single-article blocks bind slot 0 directly; compound blocks go through
                    // bindWithCheck for every slot, frame i taking lstIndex[i].
                    if (block.lstIndex.size == 1) bind(
                        vh,
                        0,
                        article,
                        position
                    ) // normal
                    else {
                        for (i in 0..<lstIndex.size) {
                            bindWithCheck(vh, i, getArticle(lstIndex[i].toInt()), position)
                        }
                    }
                }
            }
        } catch (iob: IndexOutOfBoundsException) {
            Log.e(TAG, "onBindViewHolder() " + iob.message)
        }
    }

    /**
     * Drops the animation listener and empties the block list, so the adapter reports 0 items
     * until the next swapData.
     */
    override fun release() {
        super.release()

        animListener = null
        lstBlocks?.clear()
    }

    /**
     * Any type not listed, including 120, falls back to hub_style_secundaria; 190 and 191 share
     * the breaking news layout.
     */
    private fun getViewId(viewType: Int): Int {
        var idLayout = R.layout.hub_style_secundaria
        when (viewType) {
            1 -> idLayout = R.layout.hub_style_air
            10 -> idLayout = R.layout.item_header_programa
            100 -> idLayout = R.layout.hub_style_principal
            101 -> idLayout = R.layout.hub_style_principal_large
            110 -> idLayout = R.layout.hub_style_fotonota
            122 -> idLayout = R.layout.hub_style_secundaria_carton
            130 -> idLayout = R.layout.hub_style_opinion
            140 -> idLayout = R.layout.hub_style_riel
            143 -> idLayout = R.layout.riel_cxense
            150 -> idLayout = R.layout.hub_style_promo
            160 -> idLayout = R.layout.hub_style_video_principal
            180 -> idLayout = R.layout.item_video
            190, 191 -> idLayout = R.layout.hub_style_breaking_news_grid
        }

        return idLayout
    }

    private fun printArrangement() {
    }

    companion object {
        internal const val TAG: String = "BlockAdapter"
        /**
         * Value of a free grid cell; requestExpand writes lower values, and every check treats
         * anything at or below this value as free.
         */
        private const val INVALID_INDEX = -1
        /**
         * Tag on the leaf LinearLayouts from createLayout, searched for by ViewHolder.findFrames.
         */
        private const val TAG_FRAME = "frame"
        /**
         * Tag on the root of the item views that findChilds registers as one slot.
         */
        private const val TAG_ITEM = "item"

        private const val FONT_FLOOR_DEFAULT = 16

        /**
         * Media icon size in dp, used on the Play portada instead of iconSize.
         */
        private const val ICON_MEDIA_SIZE = 60

        /**
         * Default cell height as a fraction of the cell width when the config gives none.
         */
        private const val CELL_ASPECT = 0.66f

        /**
         * Divisor applied to cellHeight to get the width of each riel item.
         */
        private const val ASPECT_HUB_RIEL = 0.8f
    }
}
