/*
 * Builds RoomDB in memory and runs two DAOs against it. Survey answers are inserted and read back
 * by question id, and section widgets are inserted twice under one widget id to see which row
 * remains. The database is closed at the end.
 */
package com.tallevel.noticiasplay.database

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.tallevel.noticiasplay.surveys.data.local.entity.SondeoRespuestaEntity
import com.tallevel.noticiasplay.widget.data.SectionWidgetEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RoomDaoTest {

    @Test
    fun entitiesGoThroughTheirDaos() {
        // The database lives in memory, so nothing outlives the test; main-thread queries are
        // allowed so the DAO calls can run directly in the test.
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext<Application>(), RoomDB::class.java)
            .allowMainThreadQueries().build()

        db.sondeoRespuestaDao().insertRespuesta(SondeoRespuestaEntity(1, 2), SondeoRespuestaEntity(1, 3))
        // The answers are sorted before comparing, so the order the DAO returns them in is not
        // checked.
        assertEquals(listOf(2, 3), db.sondeoRespuestaDao().getByPreguntaId(1).sortedBy { it })

        db.sectionWidgetDao().insertSectionWidget(SectionWidgetEntity(7, 12, "Local"))
        db.sectionWidgetDao().insertSectionWidget(SectionWidgetEntity(7, 14, "Deportes"))
        // Only one row remains for widget 7, and it is the second insert, so inserting for an
        // existing widget id replaces its row.
        assertEquals("Deportes", db.sectionWidgetDao().getSectionWidgetFromWidgetId(7).single().nombre)
        db.close()
    }
}
