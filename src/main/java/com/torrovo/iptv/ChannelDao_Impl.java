/*
 * Runs the channel queries against a RoomDatabase through one insert adapter, two reusable write
 * statements and a fresh pooled query for each read. Each write runs in its own transaction, which
 * commits only when the statement finishes without throwing. Each read maps cursor rows into new
 * ChannelEntity objects column by column. Every public method first checks that it is not inside a
 * suspending transaction. Every acquired statement or cursor is released in a finally block, so
 * pooled objects go back even on failure.
 */
package com.torrovo.iptv;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelDao_Impl implements ChannelDao {
  // Database shared by every statement below; all of them are built against it and open their
  // transactions on it.
  private final RoomDatabase __db;

  // Builds the replacing INSERT once and binds each entity in turn; insertAll drives it over a
  // whole list.
  private final EntityInsertionAdapter<ChannelEntity> __insertionAdapterOfChannelEntity;

  // Reusable compiled DELETE; each acquire must be paired with a release so the next call can
  // reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfSetFavorite;

  public ChannelDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Column order in createQuery must match the bind positions below: id is placeholder 1, the
    // six text fields are 2 to 7, originalIndex is 8 and isFavorite is 9.
    this.__insertionAdapterOfChannelEntity = new EntityInsertionAdapter<ChannelEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0, the default for a new entity, into NULL so SQLite assigns
        // a fresh key; any other id replaces the row that has that key.
        return "INSERT OR REPLACE INTO `channels` (`id`,`name`,`url`,`groupTitle`,`logoUrl`,`licenseKey`,`userAgent`,`originalIndex`,`isFavorite`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ChannelEntity entity) {
        statement.bindLong(1, entity.id);
        // Each text column binds SQL NULL for a null field instead of calling bindString, so
        // absent values such as a missing logo or license key are stored as NULL.
        if (entity.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.name);
        }
        if (entity.url == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.url);
        }
        if (entity.groupTitle == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.groupTitle);
        }
        if (entity.logoUrl == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.logoUrl);
        }
        if (entity.licenseKey == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.licenseKey);
        }
        if (entity.userAgent == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.userAgent);
        }
        statement.bindLong(8, entity.originalIndex);
        // The boolean is stored as 1 or 0; getFavorites relies on exactly 1 meaning true.
        final int _tmp = entity.isFavorite ? 1 : 0;
        statement.bindLong(9, _tmp);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM channels";
        return _query;
      }
    };
    // Placeholder 1 is the new flag and placeholder 2 is the list position, in the order they
    // appear in the SQL.
    this.__preparedStmtOfSetFavorite = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE channels SET isFavorite = ? WHERE originalIndex = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<ChannelEntity> channels) {
    // Room's guard against calling this blocking method from inside a suspending transaction; it
    // throws in that case.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list: if any row fails, endTransaction without
    // setTransactionSuccessful rolls back the rows already inserted, so the list lands all or
    // nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannelEntity.insert(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Hands out the shared compiled statement; the release in the outer finally returns it even if
    // the transaction throws.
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
  public void setFavorite(final int index, final boolean isFavorite) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetFavorite.acquire();
    // Binding happens before the transaction opens; for example setFavorite(7, true) binds 1 and
    // then 7, giving SET isFavorite = 1 WHERE originalIndex = 7. If no row matches, nothing is
    // updated.
    int _argIndex = 1;
    final int _tmp = isFavorite ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, index);
    try {
      __db.beginTransaction();
      try {
        // The affected-row count is discarded, so callers cannot tell whether any row matched.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSetFavorite.release(_stmt);
    }
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(*) FROM channels";
    // Zero bind arguments; the pooled query object must be released, which the finally block does
    // after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false tells Room not to copy the cursor into memory first, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row; the else branch returns 0 only if the cursor comes back empty.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, on both the return
      // path and the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChannelEntity> getAllChannels() {
    final String _sql = "SELECT * FROM channels ORDER BY originalIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "groupTitle");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfLicenseKey = CursorUtil.getColumnIndexOrThrow(_cursor, "licenseKey");
      final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "userAgent");
      final int _cursorIndexOfOriginalIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "originalIndex");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      // Capacity is the row count, so the list never grows while filling; zero rows give an empty
      // list, not null.
      final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChannelEntity _item;
        _item = new ChannelEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // A SQL NULL becomes a Java null rather than an empty string, matching how insertAll
        // stored null fields.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _item.url = null;
        } else {
          _item.url = _cursor.getString(_cursorIndexOfUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
          _item.groupTitle = null;
        } else {
          _item.groupTitle = _cursor.getString(_cursorIndexOfGroupTitle);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfLicenseKey)) {
          _item.licenseKey = null;
        } else {
          _item.licenseKey = _cursor.getString(_cursorIndexOfLicenseKey);
        }
        if (_cursor.isNull(_cursorIndexOfUserAgent)) {
          _item.userAgent = null;
        } else {
          _item.userAgent = _cursor.getString(_cursorIndexOfUserAgent);
        }
        _item.originalIndex = _cursor.getInt(_cursorIndexOfOriginalIndex);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        // Any nonzero value reads as true, so 0 is the only false.
        _item.isFavorite = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChannelEntity> getFavorites() {
    // Same mapping as getAllChannels; only rows whose isFavorite is exactly 1 come back, sorted by
    // name instead of list position.
    final String _sql = "SELECT * FROM channels WHERE isFavorite = 1 ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfGroupTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "groupTitle");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfLicenseKey = CursorUtil.getColumnIndexOrThrow(_cursor, "licenseKey");
      final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "userAgent");
      final int _cursorIndexOfOriginalIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "originalIndex");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChannelEntity _item;
        _item = new ChannelEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _item.url = null;
        } else {
          _item.url = _cursor.getString(_cursorIndexOfUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
          _item.groupTitle = null;
        } else {
          _item.groupTitle = _cursor.getString(_cursorIndexOfGroupTitle);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfLicenseKey)) {
          _item.licenseKey = null;
        } else {
          _item.licenseKey = _cursor.getString(_cursorIndexOfLicenseKey);
        }
        if (_cursor.isNull(_cursorIndexOfUserAgent)) {
          _item.userAgent = null;
        } else {
          _item.userAgent = _cursor.getString(_cursorIndexOfUserAgent);
        }
        _item.originalIndex = _cursor.getInt(_cursorIndexOfOriginalIndex);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavorite);
        _item.isFavorite = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because every column maps to an int, a boolean or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
