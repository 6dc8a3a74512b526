/*
 * Exposes a handful of Android framework constructors and one property read as static functions,
 * each forwarding its arguments unchanged and returning the framework result. No state is shared,
 * so the calls may come in any order.
 */
package androidx.compose.ui.text.android

import android.graphics.RenderNode
import android.graphics.text.LineBreakConfig
import android.text.BoringLayout
import android.text.Layout
import android.text.TextPaint
import android.text.TextUtils
import android.view.autofill.AutofillId
import android.view.translation.ViewTranslationRequest
import androidx.compose.ui.platform.AndroidComposeView

object Paint29ExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun createRenderNode(name: String): RenderNode = RenderNode(name)

    @JvmStatic
    fun createLineBreakConfigBuilder(): LineBreakConfig.Builder = LineBreakConfig.Builder()

    /**
     * Passes all eleven arguments, in order, to the BoringLayout constructor; metrics and
     * ellipsize may be null, as their types allow.
     */
    @JvmStatic
    fun createBoringLayout(text: CharSequence, paint: TextPaint, width: Int, alignment: Layout.Alignment, spacingMult: Float, spacingAdd: Float, metrics: BoringLayout.Metrics?, includePad: Boolean, ellipsize: TextUtils.TruncateAt?, ellipsizedWidth: Int, useFallbackLineSpacing: Boolean): BoringLayout = BoringLayout(text, paint, width, alignment, spacingMult, spacingAdd, metrics, includePad, ellipsize, ellipsizedWidth, useFallbackLineSpacing)

    @JvmStatic
    fun getAutofillId(view: AndroidComposeView): AutofillId? = view.autofillId

    /**
     * The autofillId parameter is non-null, so a null result from getAutofillId must be handled
     * before calling this.
     */
    @JvmStatic
    fun createViewTranslationRequestBuilder(autofillId: AutofillId, virtualChildId: Long): ViewTranslationRequest.Builder = ViewTranslationRequest.Builder(autofillId, virtualChildId)

    @JvmStatic
    fun preload() {
    }
}
