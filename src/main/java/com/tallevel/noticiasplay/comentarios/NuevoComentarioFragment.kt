/*
 * Dialog for writing a new comment on an article. The comments job (posting, validation) is a
 * separate piece of work; this dialog only holds the arguments DetailActivity hands it.
 */
package com.tallevel.noticiasplay.comentarios

import androidx.fragment.app.DialogFragment

class NuevoComentarioFragment : DialogFragment()
