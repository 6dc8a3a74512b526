/*
 * Concrete playback service whose session has the id "DetailSession" and launches DetailActivity.
 */
package com.tallevel.noticiasplay.services

import android.app.Activity

import com.tallevel.noticiasplay.activities.DetailActivity

class DetailPlaybackService : BackgroundPlaybackService() {

    override var currentActivity: Class<out Activity> = DetailActivity::class.java
    override var sessionId: String = "DetailSession"
}
