/*
 * Supplies the button labels for two settings dialogs as Compose lambdas that run inside a
 * RowScope, ready to pass as button content. Each label reads a string resource, uppercases it
 * with Locale.ROOT and draws it in the accent color with the labelLarge style. The lambdas hold no
 * state and can be used in any order.
 */
package com.tallevel.noticiasplay.settings.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.tallevel.noticiasplay.R
import java.util.Locale

/**
 * Groups the labels by the dialog that uses them.
 */
object ComposableSingletons {

    /**
     * This dialog gets only an accept label.
     */
    object WidgetUpdateDialogKt {
        // Content of the accept button
        internal val lambda_1: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.btn_aceptar).uppercase(Locale.ROOT),
                color = colorResource(R.color.colorAccent),
                style = MaterialTheme.typography.labelLarge
            )
        }
    }

    /**
     * The two labels differ only in their string resource. Locale.ROOT keeps the uppercasing the
     * same whatever the device language.
     */
    object SettingsAlertDialogKt {
        // Content of the accept button
        internal val lambda_1: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.btn_aceptar).uppercase(Locale.ROOT),
                color = colorResource(R.color.colorAccent),
                style = MaterialTheme.typography.labelLarge
            )
        }

        // Content of the cancel button
        internal val lambda_2: @Composable RowScope.() -> Unit = {
            Text(
                text = stringResource(R.string.btn_cancelar).uppercase(Locale.ROOT),
                color = colorResource(R.color.colorAccent),
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}
