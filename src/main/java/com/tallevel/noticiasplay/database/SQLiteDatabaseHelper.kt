/*
 * Opens the main database file. onCreate makes every table the DAOs read and write: the ones whose
 * DDL lives in database/tables through their own create calls, and here the sections, section
 * categories, videos, gallery photos, embeds, configs, styles and favorites tables, with the
 * columns their queries use. An upgrade drops every table and creates them again, since all of
 * their content is downloaded again from the server.
 */
package com.tallevel.noticiasplay.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.tallevel.noticiasplay.database.tables.AdConfigNoticiasTable
import com.tallevel.noticiasplay.database.tables.ArticleAdsTable
import com.tallevel.noticiasplay.database.tables.FavoritosFotosTable
import com.tallevel.noticiasplay.database.tables.NoticiasSeccionTable
import com.tallevel.noticiasplay.database.tables.NoticiasTable
import com.tallevel.noticiasplay.database.tables.PrimeTable
import com.tallevel.noticiasplay.database.tables.RelacionadosTable
import com.tallevel.noticiasplay.database.tables.RielTable

/**
 * Builds the schema of noticiasplay.db when the file is first made and rebuilds it when DB_VERSION
 * changes. onCreate runs the create calls of the table objects and then the statements of
 * CREATE_TABLES. onUpgrade drops whatever tables the file holds and then calls onCreate again, so
 * after any upgrade the file has exactly the tables a new install has.
 */
class SQLiteDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // Each table object runs its own DDL here; an exception from any of them leaves onCreate
        // before CREATE_TABLES runs.
        AdConfigNoticiasTable.onCreate(db)
        ArticleAdsTable.create(db)
        FavoritosFotosTable.create(db)
        NoticiasSeccionTable.create(db)
        NoticiasTable.create(db)
        PrimeTable.create(db)
        RelacionadosTable.create(db)
        RielTable.create(db)
        for (query in CREATE_TABLES) {
            db.execSQL(query)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Table names come from sqlite_master rather than from a fixed list, so tables from any
        // earlier schema are dropped too. The sqlite_ internal tables and android_metadata, where
        // Android keeps the database locale, are skipped.
        val c = db.rawQuery(
            "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'",
            null
        )
        // Names are gathered and the cursor is closed before any DROP, so the schema does not
        // change while sqlite_master is being read.
        val tables = mutableListOf<String>()
        while (c.moveToNext()) tables.add(c.getString(0))
        c.close()
        for (table in tables) db.execSQL("DROP TABLE IF EXISTS $table")
        onCreate(db)
    }

    companion object {
        const val DB_NAME = "noticiasplay.db"
        /**
         * Raising this makes existing installs run onUpgrade and lose every stored row, favorites
         * and configs included. Lowering it reaches SQLiteOpenHelper's default onDowngrade, which
         * throws.
         */
        const val DB_VERSION = 1

        /**
         * Of these tables only IncludeRsTable, Config and Favoritos have primary keys.
         * CONFLICT_REPLACE on Config therefore replaces by name, and a second plain insert of the
         * same IdArticulo and IdProducto into Favoritos fails. The other tables accept duplicate
         * rows, so saving the same rows twice stores them twice.
         */
        private val CREATE_TABLES = arrayOf(
            "CREATE TABLE Seccion (Id INTEGER, Uid INTEGER, TipoPortada INTEGER, IdCateg TEXT, " +
                    "Is3idfp TEXT, Is3FechaPub TEXT, Nombre TEXT, UrlFeed TEXT, Timestamp INTEGER, " +
                    "GrcIdSubc INTEGER, IdOpinion INTEGER, Visible INTEGER, Buscador INTEGER, NombreEI TEXT, " +
                    "Libre INTEGER, Posicion INTEGER, Checksum TEXT, ChecksumIndividual TEXT, Media INTEGER, " +
                    "TxtColor TEXT, IdGrupo INTEGER, BkgUrl TEXT, Descripcion TEXT, HeaderUrl TEXT, " +
                    "LogoUrl TEXT, urlc TEXT, is3idmod TEXT, Tipop INTEGER, alertas INTEGER, " +
                    "PreviewUrl TEXT, ca INTEGER, estilo TEXT)",
            "CREATE TABLE CategoriaSeccion (idCompound INTEGER, name TEXT, feedUrl TEXT, Orden INTEGER)",
            "CREATE TABLE Videos (idVideo INTEGER, idProducto INTEGER, libre INTEGER, tipoVideo INTEGER, " +
                    "titulo TEXT, resumen TEXT, tipowss TEXT, ProvideridVideo TEXT, videoUrl TEXT, " +
                    "imgUrl TEXT, discoverUrl TEXT, it TEXT, urlc TEXT, siteIndex INTEGER, idCanal INTEGER, " +
                    "idPrograma INTEGER, idCatPrograma INTEGER, feedUrl TEXT, nombre TEXT)",
            "CREATE TABLE ImpresaFoto (IdGaleria INTEGER, IdProducto INTEGER, Position INTEGER, " +
                    "UrlImgGdePrev TEXT, Pie TEXT, tipowss TEXT, it TEXT)",
            "CREATE TABLE IncludeRsTable (NewsId INTEGER, ProductId INTEGER, ItemIndex INTEGER, " +
                    "Html TEXT, Dominio TEXT, PRIMARY KEY(NewsId, ProductId, ItemIndex))",
            "CREATE TABLE Config (name TEXT PRIMARY KEY, value TEXT, persist INTEGER)",
            "CREATE TABLE Styles (style TEXT, property TEXT, styleId INTEGER, grupo INTEGER, " +
                    "color INTEGER, bgcolor INTEGER, size INTEGER, margin INTEGER, radius INTEGER, " +
                    "bold INTEGER, always INTEGER, layout INTEGER, scale INTEGER)",
            "CREATE TABLE Favoritos (IdArticulo INTEGER NOT NULL, IdProducto INTEGER NOT NULL, " +
                    "Tipo INTEGER, Libre INTEGER, Titulo TEXT, TituloDetalle TEXT, Resumen TEXT, " +
                    "Categoria TEXT, FechaPub TEXT, FechaHora TEXT, Autor TEXT, Ciudad TEXT, Texto TEXT, " +
                    "ImagenUrl TEXT, UrlCanonica TEXT, SharePath TEXT, it TEXT, Is3idfp TEXT, " +
                    "Is3fechapub TEXT, Mp3Url TEXT, Guardado INTEGER, PRIMARY KEY(IdArticulo, IdProducto))"
        )
    }
}
