/*
 * Screen for reporting a reader comment, opened from the comments sheet and the comments under an
 * article with the comment under the "comentario" extra. It shows the comment and, with the
 * reader's reason, hands the report to the mail app addressed to the newsroom's comments mailbox
 * (the config key the contact screen writes to).
 */
package com.tallevel.noticiasplay.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.comentarios.Comentario
import com.tallevel.noticiasplay.utilities.Utils

class ReportCommentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val comentario = IntentCompat.getSerializableExtra(intent, KEY_COMENTARIO, Comentario::class.java)
            ?: return finish()
        title = getString(R.string.comments_report_title)
        val pad = Utils.dpToPx(16, this)
        val motivo = EditText(this).apply { hint = getString(R.string.comments_report_motivo) }
        val list = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(TextView(context).apply { text = "${comentario.nombre.orEmpty()}\n${comentario.comentario.orEmpty()}" })
            addView(motivo)
            addView(Button(context).apply {
                text = getString(R.string.report_comments)
                setOnClickListener { reportar(comentario, motivo.text.toString()) }
            })
        }
        setContentView(ScrollView(this).apply {
            addView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        })
    }

    private fun reportar(comentario: Comentario, motivo: String) {
        val address = Utils.getDataManager(this).getConfig(ContactActivity.KEY_COMMENTS_MAIL)
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address"))
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.comments_report_title) + " " + comentario.consecutivo.orEmpty())
            .putExtra(Intent.EXTRA_TEXT, "${comentario.nombre.orEmpty()}: \"${comentario.comentario.orEmpty()}\"\n\n$motivo")
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
            Utilities.showCustomToast(getString(R.string.comments_report_sent), Utils.LENGTH_SHORT, Utils.TOAST_CENTER, this)
        }
        finish()
    }

    companion object {
        const val KEY_COMENTARIO = "comentario"
    }
}
