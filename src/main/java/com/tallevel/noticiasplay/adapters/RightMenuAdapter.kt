/*
 * Lists right-menu entries with a title and an icon, and forwards taps to a RightMenuListener set
 * after construction. Click and long-click listeners are attached once per holder in
 * onCreateViewHolder. onBindViewHolder writes the row position into the container tag, which both
 * listeners read to find the item. A tap hands over the item's type, content and title. A long
 * press can send user data or subscribe the device to a Firebase Messaging topic.
 */
package com.tallevel.noticiasplay.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest

import com.google.firebase.Firebase
import com.google.firebase.messaging.messaging
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.objects.ItemMenuDerecho
import com.tallevel.noticiasplay.utilities.Utils

class RightMenuAdapter(context: Context, private val items: List<ItemMenuDerecho>) :
    RecyclerView.Adapter<RightMenuAdapter.ViewHolder>() {

    companion object {
        const val PARAM_OPEN_MODAL = "openModal"

        /**
         * Type codes passed as the first argument of onRightMenuAdapterItemClick, taken from the
         * item's getTipo().
         */
        const val TIPO_ACTIVIDAD = 1
        const val TIPO_FRAGMENT = 2
        const val TIPO_DIALOG_FRAGMENT = 3
        const val TIPO_WEBVIEW = 4
        const val TIPO_INTENT = 5
        const val TIPO_PLAYSTORE = 6
        const val TIPO_FEED = 7
        const val TIPO_TUTORIAL = 8
        const val TIPO_WIDGET = 9
    }


    interface RightMenuListener {
        fun onRightMenuAdapterItemClick(type: Int, content: String, title: String, item: ItemMenuDerecho?)
    }

    /**
     * Stays null until setRightMenuAdapterListener is called; taps before that are ignored.
     */
    private var listener: RightMenuListener? = null

    private val inflater = LayoutInflater.from(context)

    fun setRightMenuAdapterListener(listener: RightMenuListener?) {
        this.listener = listener
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitulo: TextView = itemView.findViewById(R.id.tvTituloItemRightMenu)
        val ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        val mainContainerRightMenu: LinearLayout =
            itemView.findViewById(R.id.mainContainerRightMenu)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = inflater.inflate(R.layout.item_right_menu, parent, false)
        val holder = ViewHolder(v)
        holder.mainContainerRightMenu.setOnClickListener(cListener)
        holder.mainContainerRightMenu.setOnLongClickListener(cLongListener)
        return holder
    }

    /**
     * The tag is rewritten on every bind because recycled holders keep the listeners attached at
     * creation and must point at the new position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: ItemMenuDerecho = items[position]
        holder.tvTitulo.text = item.titulo
        holder.mainContainerRightMenu.tag = position
        // Icon priority: a ready drawable wins, then localFile, then urlIcono. Both the file and
        // the URL go through Coil with SvgDecoder, so they are decoded as SVG.
        if (null == item.iconDrawable) {
            if (!item.localFile.isNullOrEmpty()) {
                val ivIcon = holder.ivIcon
                val loader: ImageLoader = Coil.imageLoader(ivIcon.context)
                val request = ImageRequest.Builder(ivIcon.context)
                    .data(item.localFile)
                    .target(ivIcon)
                    .decoderFactory { result, options, _ -> SvgDecoder(result.source, options) }
                    .build()
                loader.enqueue(request)
            } else if (!item.urlIcono.isNullOrEmpty()) {
                val ivIcon = holder.ivIcon
                val loader: ImageLoader = Coil.imageLoader(ivIcon.context)
                val request = ImageRequest.Builder(ivIcon.context)
                    .data(item.urlIcono)
                    .target(ivIcon)
                    .decoderFactory { result, options, _ -> SvgDecoder(result.source, options) }
                    .build()
                loader.enqueue(request)
            } else {
                holder.ivIcon.setImageDrawable(null)
            }
        } else holder.ivIcon.setImageDrawable(items[position].iconDrawable)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Null content or title become empty strings, so the listener always receives non-null text.
     */
    private val cListener =
        View.OnClickListener { v: View ->
            if (null != listener) {
                val item = items[v.tag as Int]
                listener!!.onRightMenuAdapterItemClick(item.getTipo(),
                    item.getContenido() ?: "",
                    item.titulo ?: "",
                    item
                )
            }
        }

    // Long press: contact items send user data, push items subscribe to the test topic
    private val cLongListener = View.OnLongClickListener { v: View ->
        val item = items[v.tag as Int]
        Log.i("RightMenuAdapter", "${v.tag} :: ${v.id} :: ${item.titulo}")
        // The title check runs first, so an item matching both conditions only sends user data.
        // Both comparisons ignore case through lowercase().
        when {
            item.titulo!!.lowercase() == "contáctanos" -> {
                Utils.sendUserData(v.context)
            }
            item.contenido!!.lowercase().contains("push") -> {
                // context here is the constructor parameter, captured by this property
                // initializer.
                subscribeClientToTestTopic(context)
            }
        }
        // Returning false leaves the long press unconsumed, so Android also performs the normal
        // click when the finger lifts, which reaches cListener.
        false
    }

    /**
     * The subscription completes asynchronously. The toast appears only when the task succeeds,
     * and a failure is only logged.
     */
    private fun subscribeClientToTestTopic(context: Context?) {
        val TAG = "FCMMessagingService"
        Log.d(TAG, "subscribeClientToTopic() suscribing to topic: \"test_bkn\"...");

        com.google.firebase.Firebase.messaging.subscribeToTopic("test_bkn")
            .addOnCompleteListener { task ->
                var msg = "Subscribed!"
                if (!task.isSuccessful) {
                    msg = "Subscribe failed"
                } else {
                    Utilities.showCustomToast("Se ha registrado al \"Topic\" : \"test_bkn\"",
                        1,
                        Toast.LENGTH_LONG,
                        context)
                }
                Log.d(TAG, "subscribeClientToTestTopic() $msg")
            }
    }

}
