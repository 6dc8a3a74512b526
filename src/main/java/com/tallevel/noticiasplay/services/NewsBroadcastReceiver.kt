/*
 * Receives the news-updated broadcast that DownloadNewsWorker sends after a background download and
 * hands it to the callback MainActivity registers it with, which reloads the cover on screen.
 */
package com.tallevel.noticiasplay.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NewsBroadcastReceiver(private val onNews: () -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        onNews()
    }
}
