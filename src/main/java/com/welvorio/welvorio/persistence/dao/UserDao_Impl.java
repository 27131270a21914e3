/*
 * Reads and writes the users table, keyed by an integer id, through the Room database passed to
 * the constructor. insert() writes a full row with OR REPLACE, update() rewrites the row whose id
 * matches, deleteAll() empties the table, and getUser() reads back the single row with the highest
 * id. Both adapters bind all twelve columns by position in the same order as their SQL, storing
 * the four booleans as 1 or 0. getUser() turns any nonzero value back into true. Each write runs
 * in its own transaction, so a statement that throws leaves the table unchanged.
 */
package com.welvorio.welvorio.persistence.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welvorio.welvorio.persistence.entity.UserEntity;

/**
 * Data access for the users table, keyed by integer id. Writes follow the same beginTransaction(), setTransactionSuccessful(), endTransaction()
 * try/finally shape as the book DAO.
 */
public final class UserDao_Impl implements UserDao {
  /**
   * The database supplies the transactions and is also passed to the adapters and statements built
   * in the constructor.
   */
  private final RoomDatabase db;

  /**
   * Used by insert(). A user whose id is already stored replaces the whole existing row, all
   * twelve columns.
   */
  private final EntityInsertionAdapter<UserEntity> insertOrReplaceAdapter;

  /**
   * Used by update(). Its handle() count is what update() returns.
   */
  private final EntityDeletionOrUpdateAdapter<UserEntity> updateAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public UserDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertOrReplaceAdapter = new EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // The order of the columns sets the bind positions 1 to 12 used in bind() below.
        // Reordering one side without the other would store values in the wrong columns.
        return "INSERT OR REPLACE INTO `users` (`id`,`username`,`displayName`,`profilePicture`,`firstname`,`lastname`,`email`,`pro`,`isHighSchoolPremium`,`isCollegePremium`,`googleToken`,`isAnonymous`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        // The id is always bound, and has no null branch like the text columns.
        stmt.bindLong(1, value.getId());
        if (value.getUsername() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUsername());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDisplayName());
        }
        if (value.getProfilePicture() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProfilePicture());
        }
        if (value.getFirstname() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFirstname());
        }
        if (value.getLastname() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastname());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        final int _tmp;
        // true is stored as 1 and false as 0, which is what getUser() reverses.
        _tmp = value.getPro() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isHighSchoolPremium() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isCollegePremium() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        if (value.getGoogleToken() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGoogleToken());
        }
        final int _tmp_3;
        _tmp_3 = value.isAnonymous() ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // Both the SET id and the WHERE id come from getId(), so the key never moves. A user with
        // id 7 gives `SET id = 7 ... WHERE id = 7`.
        return "UPDATE OR REPLACE `users` SET `id` = ?,`username` = ?,`displayName` = ?,`profilePicture` = ?,`firstname` = ?,`lastname` = ?,`email` = ?,`pro` = ?,`isHighSchoolPremium` = ?,`isCollegePremium` = ?,`googleToken` = ?,`isAnonymous` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getUsername() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUsername());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDisplayName());
        }
        if (value.getProfilePicture() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProfilePicture());
        }
        if (value.getFirstname() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFirstname());
        }
        if (value.getLastname() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastname());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        final int _tmp;
        _tmp = value.getPro() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isHighSchoolPremium() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isCollegePremium() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        if (value.getGoogleToken() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGoogleToken());
        }
        final int _tmp_3;
        _tmp_3 = value.isAnonymous() ? 1 : 0;
        stmt.bindLong(12, _tmp_3);
        // Position 13 is the WHERE parameter. It is bound from the same id as position 1.
        stmt.bindLong(13, value.getId());
      }
    };
    // The delete-by-id statement is created but never kept.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM users where id = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This has no WHERE clause, so every row goes, whatever its id.
        final String _query = "DELETE FROM users ";
        return _query;
      }
    };
  }

  /**
   * Removes every stored user. The finally block runs endTransaction() and release(_stmt) even if the delete throws.
   */
  @Override
  public void deleteAll() {
    // Refuses to run this blocking call while a suspending transaction holds the database.
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteAllStatement.release(_stmt);
    }
  }

  /**
   * The count is taken inside the try, and setTransactionSuccessful() runs before the return. If the update throws, endTransaction()
   * still runs and no count is returned.
   */
  @Override
  public int update(UserEntity user) {
    int _total = 0;
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // handle() returns the number of rows changed. Because id is the primary key, that is 1 when
      // a row with the user's id exists and 0 when none does, in which case nothing is inserted.
      _total +=this.updateAdapter.handle(user);
      this.db.setTransactionSuccessful();
      return _total;
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void insert(UserEntity user) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // A user whose id is not yet stored becomes a new row. An existing id is overwritten, so
      // calling this twice with the same user leaves one row.
      this.insertOrReplaceAdapter.insert(user);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public UserEntity getUser() {
    // Only the row with the largest id is read. If ids 3 and 8 are stored, user 8 is returned.
    final String _sql = "SELECT * FROM users ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Each column position is looked up by name before the row is read, and an exception is
      // thrown if the query result lacks that column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfProfilePicture = CursorUtil.getColumnIndexOrThrow(_cursor, "profilePicture");
      final int _cursorIndexOfFirstname = CursorUtil.getColumnIndexOrThrow(_cursor, "firstname");
      final int _cursorIndexOfLastname = CursorUtil.getColumnIndexOrThrow(_cursor, "lastname");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPro = CursorUtil.getColumnIndexOrThrow(_cursor, "pro");
      final int _cursorIndexOfIsHighSchoolPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "isHighSchoolPremium");
      final int _cursorIndexOfIsCollegePremium = CursorUtil.getColumnIndexOrThrow(_cursor, "isCollegePremium");
      final int _cursorIndexOfGoogleToken = CursorUtil.getColumnIndexOrThrow(_cursor, "googleToken");
      final int _cursorIndexOfIsAnonymous = CursorUtil.getColumnIndexOrThrow(_cursor, "isAnonymous");
      final UserEntity _result;
      // moveToFirst() is false on an empty table, which leads to the null result below.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final String _tmpProfilePicture;
        _tmpProfilePicture = _cursor.getString(_cursorIndexOfProfilePicture);
        final String _tmpFirstname;
        _tmpFirstname = _cursor.getString(_cursorIndexOfFirstname);
        final String _tmpLastname;
        _tmpLastname = _cursor.getString(_cursorIndexOfLastname);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final boolean _tmpPro;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPro);
        // Any nonzero value reads as true, so a stored 2 becomes true, just like 1.
        _tmpPro = _tmp != 0;
        final boolean _tmpIsHighSchoolPremium;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsHighSchoolPremium);
        _tmpIsHighSchoolPremium = _tmp_1 != 0;
        final boolean _tmpIsCollegePremium;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsCollegePremium);
        _tmpIsCollegePremium = _tmp_2 != 0;
        final String _tmpGoogleToken;
        _tmpGoogleToken = _cursor.getString(_cursorIndexOfGoogleToken);
        final boolean _tmpIsAnonymous;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAnonymous);
        _tmpIsAnonymous = _tmp_3 != 0;
        // The arguments must follow the order of UserEntity's constructor parameters, because they
        // are matched by position, not by name.
        _result = new UserEntity(_tmpId,_tmpUsername,_tmpDisplayName,_tmpProfilePicture,_tmpFirstname,_tmpLastname,_tmpEmail,_tmpPro,_tmpIsHighSchoolPremium,_tmpIsCollegePremium,_tmpGoogleToken,_tmpIsAnonymous);
      } else {
        // Callers get null, not an exception, when no user is stored.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement returned even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

}
