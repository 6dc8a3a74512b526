/*
 * Stores survey answers as preguntaId/value rows in a Room table. The constructor prepares an
 * insert-or-replace adapter and a reusable delete statement, insertRespuesta and deleteAll run
 * them inside transactions, and getByPreguntaId reads the values back. Every method runs
 * synchronously and first calls assertNotSuspendingTransaction, so none may be called from inside
 * a suspending transaction.
 */
package com.tallevel.noticiasplay.surveys.data.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tallevel.noticiasplay.surveys.data.local.entity.SondeoRespuestaEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SondeoRespuestaDao_Impl implements SondeoRespuestaDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SondeoRespuestaEntity> __insertionAdapterOfSondeoRespuestaEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SondeoRespuestaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSondeoRespuestaEntity = new EntityInsertionAdapter<SondeoRespuestaEntity>(__db) {
      @Override
      protected String createQuery() {
        // With OR REPLACE, a row that conflicts with a unique or primary-key constraint is
        // replaced by the new one instead of making the insert fail.
        return "INSERT OR REPLACE INTO `SondeoRespuesta` (`preguntaId`,`value`) VALUES (?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, SondeoRespuestaEntity value) {
        // Placeholders are 1-based: preguntaId fills the first and value the second, matching the
        // column list in the query.
        stmt.bindLong(1, value.getPreguntaId());
        stmt.bindLong(2, value.getValue());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SondeoRespuesta";
        return _query;
      }
    };
  }

  @Override
  public void insertRespuesta(SondeoRespuestaEntity... sondeoRespuesta) {
    // All entities go into one transaction, so if any insert throws, the transaction is never
    // marked successful and none of them are kept. An empty array commits no rows.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSondeoRespuestaEntity.insert(sondeoRespuesta);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is borrowed from the shared holder and released in the outer finally even when
    // the transaction fails, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Integer> getByPreguntaId(int preguntaId) {
    final String _sql = "SELECT value FROM SondeoRespuesta WHERE preguntaId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, preguntaId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is presized to the row count. An id with no rows yields an empty list, never
      // null.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        // A NULL in the value column becomes a null element rather than 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even if reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because this DAO uses no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
