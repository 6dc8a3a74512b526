/*
 * Reads and writes display styles in one SQLite table named Styles, where each row holds one
 * property of one style along with that style's name, id, group and layout. saveStyles flattens
 * every Style into one row per property, inside a transaction that first deletes all rows.
 * getStyleList reads rows back sorted by group and style id, so buildStyles can regroup
 * consecutive rows into Style objects and fill each property through buildProperty.
 * getStyleContent writes the same column names that buildStyles and buildProperty read, so a
 * column renamed in one place must be renamed in all three.
 */
package com.tallevel.noticiasplay.database.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.objects.Style

class StylesDAO(private val db: SQLiteDatabase) {

    /**
     * Copies the integer columns of the cursor's current row into the property, so the cursor must
     * already be on a row.
     */
    private fun buildProperty(p: Style.Property, c: Cursor) {
        p.color = c.getInt(c.getColumnIndex("color"))
        p.bgColor = c.getInt(c.getColumnIndex("bgcolor"))
        p.size = c.getInt(c.getColumnIndex("size"))
        p.maring = c.getInt(c.getColumnIndex("margin"))
        p.radius = c.getInt(c.getColumnIndex("radius"))
        p.bold = c.getInt(c.getColumnIndex("bold"))
        p.always = c.getInt(c.getColumnIndex("always"))
        p.scale = c.getInt(c.getColumnIndex("scale"))
    }

    private fun buildStyles(c: Cursor): MutableMap<String, Style> {
        val map: MutableMap<String, Style> = HashMap()

        var id = -1
        var style: Style? = null
        // Rows are ordered by style, so a new style starts whenever the styleId changes
        while (c.moveToNext()) {
            val styleId = c.getInt(c.getColumnIndex("styleId"))
            if (id != styleId) {
                val name = c.getString(c.getColumnIndex("style"))
                style = Style.getStyle("", name)
                style.layout = c.getInt(c.getColumnIndex("layout"))
                style.id = styleId
                style.group = c.getInt(c.getColumnIndex("grupo"))
                // Styles are keyed by name, so if two style ids share a name, the one read later
                // wins. Because rows are sorted by grupo, a style of the requested group replaces
                // a group 0 style with the same name.
                map[name] = style
                id = styleId
            }
            // getProperty's result is forced non-null, so a stored property name it does not
            // resolve throws here, and getStyleList catches the error.
            val property = style!!.getProperty(c.getString(c.getColumnIndex("property")))
            buildProperty(property!!, c)
        }
        return map
    }

    fun saveStyles(styles: List<Style>): Boolean {
        db.beginTransaction()
        try {
            // An empty list returns before the delete, leaving the stored styles untouched, and
            // endTransaction still runs in finally.
            if (Utilities.isNullorEmptyList(styles)) return false
            // Every save replaces the whole table. If any insert throws, the transaction is never
            // marked successful, so endTransaction rolls back this delete too.
            db.delete("Styles", null, null)
            for (style in styles) {
                val layout = style.layout
                val name = style.name
                val properties = style.properties
                // For example, two styles with three properties each produce six rows.
                for (s in properties.keys) {
                    val property = properties[s]
                    val values = getStyleContent(property!!, name, style.group, layout, style.id)
                    db.insert("Styles", null, values)
                }
            }
            db.setTransactionSuccessful()
        } catch (ex: Exception) {
            Log.e(TAG, "Ex saving styles " + ex.message)
            return false
        } finally {
            db.endTransaction()
        }
        return true
    }

    fun hasStyles(): Boolean {
        var count = 0
        try {
            // COUNT(*) always returns one row. An SQLException leaves count at 0, so an error
            // reads as no styles.
            val cursor = db.rawQuery("SELECT COUNT(*) FROM Styles", null)
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0)
            }
            cursor.close()
        } catch (ex: SQLException) {
            Log.e(TAG, "Ex counting styles " + ex.message)
        }
        return count > 0
    }

    fun getStyleList(group: Int): MutableMap<String, Style> {
        var map: MutableMap<String, Style> = HashMap()
        try {
            // Group 0 rows are always included. For group 3 the filter selects grupo 0 and 3, with
            // the group 0 rows first. Any exception leaves map as the empty HashMap.
            val cursor = db.query(
                "Styles", null,
                "grupo = ? OR grupo = ?",
                arrayOf("0", group.toString()),
                null, null, "grupo, styleId"
            )
            try {
                map = buildStyles(cursor)
            } finally {
                cursor.close()
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Exception retrieving config " + ex.message)
        }
        return map
    }

    private fun getStyleContent(p: Style.Property, name: String, group: Int, layout: Int, styleId: Int): ContentValues {
        val values = ContentValues()

        values.put("style", name)
        values.put("property", p.name)
        values.put("styleId", styleId)
        values.put("grupo", group)
        values.put("color", p.color)
        values.put("bgcolor", p.bgColor)
        values.put("size", p.size)
        values.put("margin", p.maring)
        values.put("radius", p.radius)
        values.put("bold", p.isBold)
        values.put("always", p.isAlways)
        values.put("layout", layout)
        values.put("scale", p.scale)
        return values
    }

    companion object {
        private const val TAG = "StylesDAO"
    }

}
