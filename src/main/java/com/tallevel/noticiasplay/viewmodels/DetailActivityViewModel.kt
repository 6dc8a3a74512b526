/*
 * Holds the UI state for an article detail screen: an audio player and its queue, playback speed,
 * list and queue toggles, a comments sheet, dialogs and followed columns. Every screen value lives
 * in one immutable DetailActivityState inside a MutableStateFlow, and each method swaps it for a
 * modified copy, so collectors of state always see a whole snapshot. The init block starts two
 * collectors in viewModelScope, one for favorite columns and one for the tooltip preference, and
 * both run until the ViewModel is cleared. The repositories are nullable, so when one is absent
 * its reads and writes do nothing. The nested Factory builds the instance and takes the
 * repositories from the application object, which must be a MyApplicationContext or the cast
 * throws.
 */
package com.tallevel.noticiasplay.viewmodels

import android.content.Context
import androidx.compose.animation.core.tween
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.articles.data.ArticuloAudio
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.detail.data.local.DetailPreferencesRepository
import com.tallevel.noticiasplay.detail.presentation.audio.AudioIconState
import com.tallevel.noticiasplay.detail.presentation.comments.CommentsAction
import com.tallevel.noticiasplay.detail.presentation.comments.models.CommentUi
import com.tallevel.noticiasplay.playlists.domain.entities.FavoriteColumn
import com.tallevel.noticiasplay.playlists.domain.repositories.FavoriteColumnsRepository
import com.skydoves.flexible.core.FlexibleSheetSize
import com.skydoves.flexible.core.FlexibleSheetState
import com.skydoves.flexible.core.FlexibleSheetValue
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Every parameter defaults to null, so the class can be built without arguments; the Factory below
 * always passes all of them.
 */
class DetailActivityViewModel(
    var currentPage: Int? = null,
    val idSeccion: Int? = null,
    val tipoArticulo: Byte? = null,
    val trialContentId: String? = null,
    val urlArticulo: String? = null,
    val articulo: ArticuloBase? = null,
    val lstArticulos: List<ArticuloBase>? = null,
    private val favoriteColumnsRepository: FavoriteColumnsRepository? = null,
    private val detailPreferencesRepository: DetailPreferencesRepository? = null
) : ViewModel() {

    /**
     * Code in the same module can update this flow directly, while state exposes the same object
     * typed as a read-only StateFlow.
     */
    internal val _state: MutableStateFlow<DetailActivityState> =
        MutableStateFlow(DetailActivityState())
    val state: StateFlow<DetailActivityState> = _state

    // Comments sheet, starts hidden and accepts every state change
    val sheetState = FlexibleSheetState(
        false,
        true,
        true,
        FlexibleSheetSize(1f),
        true,
        false,
        false,
        tween(500),
        FlexibleSheetValue.Hidden
    ) { true }

    /**
     * Holds no value until setOverscroll is first called; the setter assigns value, so per
     * LiveData rules it must run on the main thread.
     */
    private val _overscroll = MutableLiveData<Int>()

    val overscroll: LiveData<Int> get() = _overscroll

    fun setOverscroll(newOverscroll: Int) {
        _overscroll.value = newOverscroll
    }

    var lastPutEventoSent : String? = null

    /**
     * Both loaders return at once after launching coroutines, so state fills in asynchronously
     * after construction.
     */
    init {
        getFavoriteColumns()
        getTooltipPreference()
    }

    /**
     * The preference flow is wrapped with stateIn starting from false, then collected in the same
     * scope, so shouldShowTooltip can be set to false before the stored value arrives.
     */
    private fun getTooltipPreference() {
        viewModelScope.launch {
            detailPreferencesRepository?.showDetailTooltip?.let {
                it.stateIn(
                    scope = viewModelScope,
                    started = SharingStarted.WhileSubscribed(5000L),
                    initialValue = false
                        ).collect { showTooltip ->
                    _state.update {
                        it.copy(shouldShowTooltip = showTooltip)
                    }
                }
            }
        }
    }

    /**
     * Only writes the preference; state changes only if showDetailTooltip later emits the new
     * value to the collector above.
     */
    fun saveTooltipPreference(shouldShow: Boolean) {
        viewModelScope.launch {
            detailPreferencesRepository?.saveDetailTooltipPreference(shouldShow)
        }
    }

    /**
     * Returns the flag read after the update, e.g. false becomes true and true is returned.
     */
    fun togglePlayer(): Boolean {
        _state.update {
            it.copy(isPlayerOpen = !it.isPlayerOpen)
        }
        return _state.value.isPlayerOpen
    }

    /**
     * Builds a new list rather than changing the current one, so the previous snapshot stays
     * intact; a queue of two items becomes three, with the new item last.
     */
    fun appendToQueue(articuloAudio: ArticuloAudio) {
        val newQueue = state.value.queue.toMutableList()
        newQueue.add(articuloAudio)
        _state.update { it.copy(queue = newQueue) }
    }

    fun updateCurrentMediaItem(
        title: String,
        duration: Int,
        art: String
    ) {
        _state.update {
            it.copy(
                currentMediaItemDuration = duration,
                currentMediaItemTitle = title,
                currentMediaItemArt = art
            )
        }
    }

    fun setIsPlayingTo(isPlaying: Boolean) {
        _state.update { it.copy(isAudioPlaying = isPlaying) }
    }

    fun resume() {
        setIsPlayingTo(isPlaying = true)
    }

    fun pause() {
        setIsPlayingTo(isPlaying = false)
    }

    /**
     * Moves forward one position and also marks playback as playing, whereas playPrevious only
     * moves back and leaves isPlaying unchanged.
     */
    fun playNext() {
        _state.update { it.copy(playIndex = it.playIndex + 1) }
        resume()

    }

    fun playPrevious() {
        _state.update { it.copy(playIndex = it.playIndex - 1) }
    }

    /**
     * The order sets the cycle used by changePlaybackSpeed, and the current speed must equal one
     * of these Floats exactly to advance.
     */
    var speeds = arrayOf(1.0f, 1.15f, 1.25f, 1.5f)

    // Cycles to the next speed, wrapping back to the first one
    fun changePlaybackSpeed(): Float {

        // At 1.15f the index is 1, so 1.25f is stored; at 1.5f the index is 3, equal to size - 1,
        // so it wraps to 1.0f; a speed not in the array gives -1 and leaves the state unchanged.
        val index = speeds.indexOf(state.value.playbackSpeed)
        if (index != -1) {
            _state.update {
                it.copy(
                    playbackSpeed = if (index == speeds.size - 1) speeds.first() else speeds[index + 1]
                )
            }
        }
        return _state.value.playbackSpeed
    }
    fun updateCurrentMediaProgress(progress: Int) {
        _state.update { it.copy(currentMediaProgress = progress) }
    }

    fun toggleList(): Boolean {
        _state.update {
            it.copy(isListOpen = !it.isListOpen)
        }

        return _state.value.isListOpen
    }

    fun closeList() {
        _state.update { it.copy(isListOpen = false) }
    }

    fun updateSectionTitle(title: String?) {
        _state.update {
            // A null title is stored as an empty string, so sectionTitle is never null after this
            // call.
            it.copy(sectionTitle = title ?: "")
        }
    }

    fun updateArticles(articles: List<String>) {
        _state.update {
            it.copy(articles = articles)
        }
    }

    fun toggleSectionQueuedState() {
        _state.update {
            it.copy(isSectionQueued = !it.isSectionQueued)
        }
    }

    /**
     * Flips one entry by position; index must be inside the list (0 to 99 after
     * resetArticleQueuedStates or queueAll) or an IndexOutOfBoundsException is thrown.
     */
    fun toggleArticleQueuedState(index: Int) {
        val queuedStates = state.value.articleQueuedStates.toMutableList()
        queuedStates[index] = !queuedStates[index]
        _state.update {
            it.copy(articleQueuedStates = queuedStates)
        }
    }

    fun updatePlayIndex(index: Int) {
        _state.update { it.copy(playIndex = index) }
    }

    fun resetArticleQueuedStates() {
        // Rebuilds a fixed list of 100 false entries and also clears isSectionQueued, whereas
        // queueAll sets 100 true entries and leaves isSectionQueued as it was.
        _state.update {
            it.copy(isSectionQueued = false, articleQueuedStates = List(100) { false })
        }
    }

    fun queueAll() {
        _state.update {
            it.copy(articleQueuedStates = List(100) { true })
        }
    }

    fun updateError(message: String?) {
        _state.update {
            it.copy(error = message)
        }
    }

    fun updateBottomPadding(hasBottomPadding: Boolean) {
        _state.update {
            it.copy(hasBottomPadding = hasBottomPadding)
        }
    }

    fun updateToolbarAlpha(alpha: Float) {
        _state.update {
            it.copy(toolbarAlpha = alpha)
        }
    }

    /**
     * The parameter named state hides the state property here; inside the lambda it refers to the
     * current DetailActivityState.
     */
    fun updateFavoriteIconState(state: AudioIconState) {
        _state.update {
            it.copy(favoriteIconState = state)
        }
    }

    /**
     * Each emission replaces favoriteEditors with just the editor ids, so this is the only path by
     * which saves and removals reach the state.
     */
    private fun getFavoriteColumns() {
        viewModelScope.launch {
            favoriteColumnsRepository?.allItemsStream?.collect { favoriteColumns ->
                val editors = favoriteColumns.map { it.editorId }
                _state.update {
                    it.copy(
                        favoriteEditorIds = editors
                    )
                }
            }
        }
    }

    private suspend fun saveFavoriteColumn(editorId: String) {
        favoriteColumnsRepository?.insertItem(
            FavoriteColumn(editorId = editorId)
        )
    }

    /**
     * The trigger wrappers let non-suspending callers start the suspend repository calls; the work
     * is cancelled if the ViewModel is cleared first.
     */
    fun triggerSaveFavoriteColumn(editorId: String){
        viewModelScope.launch {
            saveFavoriteColumn(editorId = editorId)
        }
    }

    private suspend fun removeFavoriteColumn(editorId: String) {
        favoriteColumnsRepository?.deleteFavoriteColumn(
            editorId = editorId
        )
    }

    fun triggerRemoveFavoriteColumn(editorId: String) {
        viewModelScope.launch {
            removeFavoriteColumn(editorId = editorId)
        }
    }

    fun setPlayerHeight(height: Int) {
        _state.update { it.copy(playerHeight = height) }
    }

    companion object {
        private const val TAG = "DetailActivityViewModel"
    }

    @Suppress("UNCHECKED_CAST")
    class Factory(
        private val context: Context,
        private val currentPage: Int,
        private val idSeccion: Int,
        private val tipoArticulo: Byte,
        private val trialContentId: String?,
        private val urlArticulo: String?,
        private val articulo: ArticuloBase?,
        private val lstArticulos: List<ArticuloBase>?,
    ) :
        ViewModelProvider.Factory {

        /**
         * Rejects any other class with IllegalArgumentException, so the unchecked cast to T can
         * only run when T is DetailActivityViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass != DetailActivityViewModel::class.java) {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
            val appContainer = (context.applicationContext as MyApplicationContext)
            return DetailActivityViewModel(
                currentPage = currentPage,
                idSeccion = idSeccion,
                tipoArticulo = tipoArticulo,
                trialContentId = trialContentId,
                urlArticulo = urlArticulo,
                articulo = articulo,
                lstArticulos = lstArticulos,
                favoriteColumnsRepository = appContainer.container.favoriteColumnsRepository,
                detailPreferencesRepository = appContainer.detailPreferencesRepository
            ) as T
        }
    }

    fun showFontSizeDialog() {
        _state.update { it.copy(showFontSizeDialog = true) }
    }

    fun hideFontSizeDialog() {
        _state.update { it.copy(showFontSizeDialog = false) }
    }

    fun showCommentsPermissionDialog() {
        _state.update { it.copy(showCommentsPermissionDialog = true) }
    }

    fun hideCommentsPermissionDialog() {
        _state.update { it.copy(showCommentsPermissionDialog = false) }
    }

    /**
     * Clears both loading flags together with delivering the list; loadComments empties the list
     * and sets commentsLoading but leaves commentsRefreshing alone, and hideLoadingBar clears the
     * flags without touching comments.
     */
    fun updateComments(comments: List<CommentUi>) {
        _state.update {
            it.copy(
                comments = comments,
                commentsRefreshing = false,
                commentsLoading = false
            )
        }
    }

    fun loadComments() {
        _state.update {
            it.copy(
                comments = emptyList(),
                commentsLoading = true
            )
        }

    }

    fun hideLoadingBar() {
        _state.update { it.copy(
            commentsRefreshing = false,
            commentsLoading = false
        ) }
    }

    /**
     * Only ever sets the flag to true; nothing here sets it back to false.
     */
    fun showOnly10Comments() {
        _state.update { it.copy(showOnly10Comments = true) }
    }

    /**
     * The sheet calls run in a coroutine on AndroidUiDispatcher.Main; on close, showComments
     * turns false only after hide returns, while on show it turns true before the sheet expands.
     * ShareComment sets commentsLoading, and ReportComment and ClickNewComment change nothing
     * here.
     */
    fun onCommentsAction(action: CommentsAction) {
        when (action) {
            is CommentsAction.CloseCommentsSheet -> {
                viewModelScope.launch {
                    withContext(AndroidUiDispatcher.Main) {
                        sheetState.hide()
                        _state.update { it.copy(showComments = false) }
                    }
                }
            }

            is CommentsAction.PullToRefresh -> {
                _state.update { it.copy(commentsRefreshing = true) }
            }

            is CommentsAction.ReportComment -> {}
            is CommentsAction.ShareComment -> {
                _state.update { it.copy(commentsLoading = true) }
            }

            is CommentsAction.ShowComments -> {
                viewModelScope.launch {
                    withContext(AndroidUiDispatcher.Main) {
                        _state.update { it.copy(showComments = true) }
                        sheetState.fullyExpand()
                    }
                }
            }

            is CommentsAction.ClickNewComment -> {}
        }
    }

    /**
     * After this, viewModelScope is cancelled, which stops the favorite-column and tooltip
     * collectors.
     */
    override fun onCleared() {
        Log.d(TAG, "onCleared")
        super.onCleared()
    }

    val credentialsUpdated = MutableLiveData<Long>()
    /**
     * Stores the current time in milliseconds as a signal that observers react to; it uses
     * setValue, so it must be called on the main thread.
     */
    fun onCredentialsUpdated() {
        credentialsUpdated.value = System.currentTimeMillis()
    }
}
