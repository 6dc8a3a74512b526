/*
 * Glance state of the news widget: one DataStore file per widget holding its WidgetState as JSON.
 * An unreadable file gives the empty state.
 */
package com.tallevel.noticiasplay.widget.domain

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import androidx.datastore.dataStoreFile
import androidx.glance.state.GlanceStateDefinition
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object WidgetStateDefinition : GlanceStateDefinition<WidgetState> {

    private const val FILE_PREFIX = "news_widget_state_"

    /**
     * Cached per fileKey for the process. DataStore allows only one active instance per file, so
     * each widget's file must always get the same one.
     */
    private val dataStores = mutableMapOf<String, DataStore<WidgetState>>()

    /**
     * The lock makes check-and-create atomic, so two widgets updating at once can't build two
     * DataStores for one key.
     */
    override suspend fun getDataStore(context: Context, fileKey: String): DataStore<WidgetState> =
        synchronized(dataStores) {
            dataStores.getOrPut(fileKey) {
                DataStoreFactory.create(serializer = WidgetStateSerializer) {
                    // DataStore calls this lambda lazily to find the file; a key k gives
                    // news_widget_state_k under the app's datastore directory.
                    getLocation(context, fileKey)
                }
            }
        }

    override fun getLocation(context: Context, fileKey: String): File =
        context.applicationContext.dataStoreFile(FILE_PREFIX + fileKey)

    private object WidgetStateSerializer : Serializer<WidgetState> {
        override val defaultValue = WidgetState()

        override suspend fun readFrom(input: InputStream): WidgetState =
            try {
                // The whole stream is read and decoded as UTF-8, the encoding writeTo uses.
                Json.decodeFromString(WidgetState.serializer(), input.readBytes().decodeToString())
            } catch (e: SerializationException) {
                // Only SerializationException is caught here; such a file reads as WidgetState()
                // with every default.
                defaultValue
            }

        override suspend fun writeTo(t: WidgetState, output: OutputStream) {
            output.write(Json.encodeToString(WidgetState.serializer(), t).encodeToByteArray())
        }
    }
}
