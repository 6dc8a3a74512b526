/*
 * Writes one config with saveConfig and another through saveConfigs as a ContentValues row of
 * name, value and persist, then reads both back through the same DataBaseManager.
 */
package com.tallevel.noticiasplay.database

import android.app.Application
import android.content.ContentValues
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigsTest {

    @Test
    fun savedConfigsAreReadBack() {
        val dbm = DataBaseManager(ApplicationProvider.getApplicationContext<Application>())
        // The int 12 is read back below as the string "12".
        dbm.saveConfig("id_portada_tr", 12, true)
        dbm.saveConfigs(listOf(ContentValues().apply {
            put("name", "redes_sociales")
            // The value is a JSON array; redesSociales reads it back as a list whose single entry
            // has this url.
            put("value", """[{"id": 2, "nombre": "X", "url": "https://x.example"}]""")
            put("persist", 1)
        }))

        assertEquals("12", dbm.getConfig("id_portada_tr"))
        // A name that is missing yields the default passed in.
        assertEquals("def", dbm.getConfig("no_existe", "def"))
        assertEquals("https://x.example", dbm.redesSociales.single().url)
    }
}
