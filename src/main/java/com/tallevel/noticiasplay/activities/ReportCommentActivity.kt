/*
 * Screen for reporting a reader comment, opened with the comment under the "comentario" extra.
 * Reporting itself belongs to the comments work, which is still to come.
 */
package com.tallevel.noticiasplay.activities

import androidx.appcompat.app.AppCompatActivity

class ReportCommentActivity : AppCompatActivity()
