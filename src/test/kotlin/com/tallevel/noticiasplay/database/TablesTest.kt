/*
 * Creates the related-items table in an in-memory SQLite database, then checks its uniqueness rule
 * and its upgrade. The same item id may be stored under two parents but not twice under one
 * parent, and onUpgrade leaves the table empty.
 */
package com.tallevel.noticiasplay.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.tallevel.noticiasplay.database.tables.RelacionadosTable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TablesTest {
    @Test
    fun relatedItemsAreKeyedByItemAndParentAndDroppedOnUpgrade() {
        // A null path gives an in-memory database.
        val db = SQLiteDatabase.create(null)
        RelacionadosTable.create(db)
        val row = ContentValues().apply {
            put(RelacionadosTable.C_ID, 7); put(RelacionadosTable.C_PARENT_ID, 1); put(RelacionadosTable.C_TITLE, "a")
        }
        db.insertOrThrow(RelacionadosTable.T_NAME, null, row)
        // The same id 7 under parent 2 is accepted, so the key covers the parent as well as the
        // id.
        row.put(RelacionadosTable.C_PARENT_ID, 2)
        db.insertOrThrow(RelacionadosTable.T_NAME, null, row)
        // A third copy with id 7 and parent 2 is rejected; insert returns -1 where insertOrThrow
        // would throw.
        assertEquals(-1L, db.insert(RelacionadosTable.T_NAME, null, row))
        RelacionadosTable.onUpgrade(db, 1, 2)
        // The count query still runs, so the table exists after the upgrade, with zero rows.
        db.rawQuery("SELECT COUNT(*) FROM ${RelacionadosTable.T_NAME}", null).use {
            it.moveToFirst()
            assertEquals(0, it.getInt(0))
        }
    }
}
