/*
 * Plays an article's video full screen.
 */
package com.tallevel.noticiasplay.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.tallevel.grdroid.media.MediaVideo

class MediaActivity : AppCompatActivity() {

    companion object {
        private const val KEY_VIDEO = "video"

        /**
         * A null context or video is ignored without any notice.
         */
        fun openVideo(ctx: Context?, video: MediaVideo?) {
            if (ctx == null || video == null) return
            val intent = Intent(ctx, MediaActivity::class.java)
            // onCreate reads the video back with getSerializableExtra.
            intent.putExtra(KEY_VIDEO, video)
            if (ctx !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val video = intent.getSerializableExtra(KEY_VIDEO) as MediaVideo?
        val videoView = VideoView(this)
        setContentView(videoView)
        title = video?.titulo
        val url = video?.url
        // Without a URL the activity closes at once; the view is already set but nothing plays.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        // MediaController adds play, pause and seek controls anchored to the VideoView.
        videoView.setMediaController(MediaController(this))
        videoView.setVideoURI(Uri.parse(url))
        videoView.start()
    }
}
