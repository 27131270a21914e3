/*
 * Opens the Room database that holds the books and users tables, and gives out one DAO of each
 * kind, each created on first use. createOpenHelper() wraps a RoomOpenHelper whose delegate
 * creates, drops, checks and opens the schema at version 5, and RoomOpenHelper calls those hooks
 * when the factory's helper opens the file. onOpen() stores the connection and starts invalidation
 * tracking before any user callback runs. createInvalidationTracker() names the same two tables,
 * so observers of either table hear about writes to it. clearAllTables() empties both tables in
 * one transaction, and bookDao() and userDao() lock on this instance the first time they create a
 * DAO.
 */
package com.welvorio.welvorio.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.welvorio.welvorio.persistence.dao.BookDao;
import com.welvorio.welvorio.persistence.dao.BookDao_Impl;
import com.welvorio.welvorio.persistence.dao.UserDao;
import com.welvorio.welvorio.persistence.dao.UserDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that a DAO assigned inside the synchronized block of bookDao() is fully visible to
  // threads that read it on the unlocked path.
  private volatile BookDao bookDao;

  // Volatile for the same reason as bookDao, for the path in userDao().
  private volatile UserDao userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The first string passed after the delegate is the same identity hash that createAllTables()
    // writes into room_master_table. RoomOpenHelper compares the two to decide whether the stored
    // schema matches.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The text isbn alone is the key, so a second row with an isbn that is already stored
        // conflicts with the first row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `books` (`isbn` TEXT NOT NULL, `content` TEXT NOT NULL, PRIMARY KEY(`isbn`))");
        // The four flag columns, pro through isAnonymous, are INTEGER because the user DAO stores
        // each boolean as 1 or 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER NOT NULL, `username` TEXT NOT NULL, `displayName` TEXT NOT NULL, `profilePicture` TEXT NOT NULL, `firstname` TEXT NOT NULL, `lastname` TEXT NOT NULL, `email` TEXT NOT NULL, `pro` INTEGER NOT NULL, `isHighSchoolPremium` INTEGER NOT NULL, `isCollegePremium` INTEGER NOT NULL, `googleToken` TEXT NOT NULL, `isAnonymous` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row, so running createAllTables() again
        // overwrites the hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cfe044e514f64108bde18b20416dfd3c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Every stored row is lost here. Registered callbacks are then told through
        // onDestructiveMigration, looping over a size taken once before the loop.
        _db.execSQL("DROP TABLE IF EXISTS `books`");
        _db.execSQL("DROP TABLE IF EXISTS `users`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase is assigned before internalInitInvalidationTracker() and the callbacks run, so anything they reach through
      // this database already sees this connection.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops any FTS sync triggers before the migration steps change the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBooks = new HashMap<String, TableInfo.Column>(2);
        // These column specs must mirror the CREATE TABLE statements in createAllTables(); any difference in
        // type, nullability or key makes validation fail. The 1 on isbn, and on id below, marks
        // the single primary-key column, and 0 marks the rest.
        _columnsBooks.put("isbn", new TableInfo.Column("isbn", "TEXT", true, 1, null, 1));
        _columnsBooks.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBooks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBooks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBooks = new TableInfo("books", _columnsBooks, _foreignKeysBooks, _indicesBooks);
        // TableInfo.read() loads the live table's columns, foreign keys and indices, and equals()
        // compares all three with the expected spec.
        final TableInfo _existingBooks = TableInfo.read(_db, "books");
        if (! _infoBooks.equals(_existingBooks)) {
          // The message names the entity class and prints the expected and the found schema. Books
          // is checked first, so if both tables differ only books is reported.
          return new RoomOpenHelper.ValidationResult(false, "books(com.welvorio.welvorio.persistence.entities.BookEntity).\n"
                  + " Expected:\n" + _infoBooks + "\n"
                  + " Found:\n" + _existingBooks);
        }
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(12);
        _columnsUsers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsUsers.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, 1));
        _columnsUsers.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, 1));
        _columnsUsers.put("profilePicture", new TableInfo.Column("profilePicture", "TEXT", true, 0, null, 1));
        _columnsUsers.put("firstname", new TableInfo.Column("firstname", "TEXT", true, 0, null, 1));
        _columnsUsers.put("lastname", new TableInfo.Column("lastname", "TEXT", true, 0, null, 1));
        _columnsUsers.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, 1));
        _columnsUsers.put("pro", new TableInfo.Column("pro", "INTEGER", true, 0, null, 1));
        _columnsUsers.put("isHighSchoolPremium", new TableInfo.Column("isHighSchoolPremium", "INTEGER", true, 0, null, 1));
        _columnsUsers.put("isCollegePremium", new TableInfo.Column("isCollegePremium", "INTEGER", true, 0, null, 1));
        _columnsUsers.put("googleToken", new TableInfo.Column("googleToken", "TEXT", true, 0, null, 1));
        _columnsUsers.put("isAnonymous", new TableInfo.Column("isAnonymous", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsers = new TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        final TableInfo _existingUsers = TableInfo.read(_db, "users");
        if (! _infoUsers.equals(_existingUsers)) {
          return new RoomOpenHelper.ValidationResult(false, "users(com.welvorio.welvorio.persistence.entities.UserEntity).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }
        // Reached only when both tables match their specs.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cfe044e514f64108bde18b20416dfd3c", "afe2c93a0a5958118129aa6fad98c978");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    // The database file name comes from the configuration.
    _sqliteConfig.name(config.name);
    // Registering _openHelper as the callback is what makes the delegate's create, upgrade and
    // open hooks run.
    _sqliteConfig.callback(_openHelper);
    return config.sqliteOpenHelperFactory.create(_sqliteConfig.build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so the tracker watches only these two table names.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "books","users");
  }

  @Override
  public void clearAllTables() {
    // Blocking work like this is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `books`");
      _db.execSQL("DELETE FROM `users`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction() has to come before the checkpoint and VACUUM, because SQLite will not run
      // VACUUM inside a transaction.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file. The cursor is closed at
      // once because only that effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // If this call is nested in an outer transaction, the connection is still in it, so VACUUM
      // is skipped and the deletes commit only with that outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BookDao bookDao() {
    // The common case returns without locking. The second null check inside the lock stops two
    // threads that both saw null from each building a DAO.
    if (bookDao != null) {
      return bookDao;
    } else {
      synchronized(this) {
        if(bookDao == null) {
          bookDao = new BookDao_Impl(this);
        }
        return bookDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        // Same double-checked creation as in bookDao(), using the same lock.
        if(userDao == null) {
          userDao = new UserDao_Impl(this);
        }
        return userDao;
      }
    }
  }
}
