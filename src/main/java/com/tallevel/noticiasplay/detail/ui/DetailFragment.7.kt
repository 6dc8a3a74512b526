/*
 * Sends a put-evento for the article on this detail page through PersonalizeApi while the page is
 * visible, and records each sent idfp in the activity view model so it is not sent twice.
 * setMenuVisibility starts the send when the page becomes visible and cancels the pending job when
 * it leaves. The credentialsUpdated observer in onViewCreated repeats the same checks, using
 * shouldRetryPutEvento to resend only attempts that were cancelled or not sent. Both paths unwrap
 * ArticuloPersonalize and keep the returned job in putEventoJob.
 */
package com.tallevel.noticiasplay.detail.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.tallevel.grdroid.cierre.paywall.CierreFragment
import com.tallevel.grdroid.interfaces.DownloadListener
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.widgets_personalize.PersonalizeApi
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloPersonalize
import com.tallevel.noticiasplay.utilities.isOpen
import kotlinx.coroutines.Job

class DetailFragment : CierreFragment(), View.OnClickListener, DownloadListener {
    /**
     * Kept as a field so one Observer instance forwards each overscroll amount to activeHeader.
     */
    private val overscrollObserver: Observer<Int> = Observer<Int> { activeHeader(amount = it) }

    /**
     * Mirrors the last value passed to setMenuVisibility; the credentials observer retries only
     * while it is true.
     */
    private var fragmentIsVisible: Boolean = false
    private var personalizeApi: PersonalizeApi? = null
    /**
     * Job of the latest putEvento call, cancelled when the page stops being visible.
     */
    private var putEventoJob: Job? = null
    private var articulo: ArticuloBase? = null
    /**
     * Set to true when the page is hidden, or when a call returns an event whose shallSend is
     * false.
     */
    private var shouldRetryPutEvento: Boolean = false
    private var recommendationId: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed.
        detailActivityViewModel.overscroll.observe(viewLifecycleOwner, overscrollObserver)

        // Retry the put-evento once the credentials change, if a previous attempt was not sent
        detailActivityViewModel.credentialsUpdated.observe(viewLifecycleOwner, Observer {
            // A personalized article wraps the article the event is sent for
            var mainArticle: ArticuloBase? = articulo

            // If the wrapped article is null, the wrapper itself stays the main article.
            if (articulo is ArticuloPersonalize) {
                if ((articulo as ArticuloPersonalize).articulo != null) {
                    mainArticle = (articulo as ArticuloPersonalize).articulo
                }
            }
            if (mainArticle != null) {
                if (mainArticle.sendPutEvento) {
                    if (isOpen(mainArticle, requireContext())) {
                        if (mainArticle.infostatsIdfp != null) {
                            // A credentials change while the page is hidden, or after the event
                            // was already handed off, does nothing here.
                            if (fragmentIsVisible && shouldRetryPutEvento) {
                                // lastPutEventoSent lives in the shared view model, so an idfp
                                // already sent from any page is skipped.
                                if (mainArticle.infostatsIdfp != detailActivityViewModel.lastPutEventoSent) {
                                    val putEvento = personalizeApi?.putEvento(
                                        idfp = mainArticle.infostatsIdfp!!,
                                        rid = mainArticle.recommendationId,
                                        delay = putEventoDelayMs,
                                        scope = viewLifecycleOwner.lifecycleScope,
                                        onSent = {
                                            detailActivityViewModel.lastPutEventoSent =
                                                mainArticle.infostatsIdfp
                                            Log.d(
                                                "DetailFragment", "Se completa putEvento " +
                                                        mainArticle.infostatsIdfp
                                            )
                                        })

                                    // A null result (no personalizeApi) gives false, while
                                    // shallSend false gives true, so the next credentials update
                                    // tries again.
                                    shouldRetryPutEvento = putEvento != null && !putEvento.shallSend
                                    putEventoJob = putEvento?.job
                                }
                            }
                        }
                    }
                }
            }
        })
    }


        /**
         * Runs with true when the page is shown and false when it is left, and decides between
         * starting and cancelling the event.
         */
        override fun setMenuVisibility(menuVisible: Boolean) {
            super.setMenuVisibility(menuVisible)
            fragmentIsVisible = menuVisible

            // A personalized article wraps the article the event is sent for
            var mainArticle: ArticuloBase? = articulo

            if (articulo is ArticuloPersonalize) {
                if ((articulo as ArticuloPersonalize).articulo != null) {
                    mainArticle = (articulo as ArticuloPersonalize).articulo
                }
            }
            // For example, a visible open article with sendPutEvento true and idfp "A" sends only
            // if lastPutEventoSent is not "A".
            if (fragmentIsVisible) {
                if (mainArticle != null) {
                    if (isOpen(mainArticle, requireContext())) {
                        if (mainArticle.sendPutEvento) {
                            if (mainArticle.infostatsIdfp != null) {
                                if (mainArticle.infostatsIdfp != detailActivityViewModel.lastPutEventoSent) {
                                    val putEvento = personalizeApi?.putEvento(
                                        idfp = mainArticle.infostatsIdfp!!,
                                        rid = mainArticle.recommendationId,
                                        delay = putEventoDelayMs,
                                        scope = viewLifecycleOwner.lifecycleScope,
                                        onSent = {
                                            detailActivityViewModel.lastPutEventoSent =
                                                mainArticle.infostatsIdfp
                                            Log.d(
                                                "DetailFragment", "Se completa putEvento " +
                                                        mainArticle.infostatsIdfp
                                            )
                                        })
                                    shouldRetryPutEvento = putEvento != null && !putEvento.shallSend
                                    putEventoJob = putEvento?.job
                                    // Returning skips the cancel below, so the job just started is
                                    // kept.
                                    return
                                }
                            }
                        }
                    }
                }
            }
            // Reached when the page is hidden or any check fails, so any pending job is cancelled
            // and a later credentials update may retry.
            Log.d("DetailFragment", "Se cancela put evento")
            putEventoJob?.cancel()
            shouldRetryPutEvento = true
        }
    }
