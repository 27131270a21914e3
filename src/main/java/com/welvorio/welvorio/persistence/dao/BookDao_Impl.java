/*
 * Reads and writes the books table through the Room database passed to the constructor. Inserts
 * use an OR REPLACE adapter compiled once, deletes reuse cached shared statements, and reads turn
 * each row into a BookEntity in descending isbn order. getAll() runs its query once on the
 * caller's thread, while observeAll() wraps the same query in a Flowable that runs it again
 * whenever the books table is invalidated. deleteAllAndInsert() puts the interface's default body
 * inside one outer transaction, so the DAO calls that body makes commit or roll back together.
 */
package com.welvorio.welvorio.persistence.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welvorio.welvorio.persistence.entity.BookEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the books table, keyed by isbn. Every write runs between db.beginTransaction() and db.endTransaction()
 * inside try/finally, and setTransactionSuccessful() is reached only when the statement returned without throwing.
 */
@SuppressWarnings("unchecked")
public final class BookDao_Impl implements BookDao {
  /**
   * The database supplies the transactions and is also passed to every adapter and statement built
   * in the constructor.
   */
  private final RoomDatabase db;

  /**
   * Compiles the INSERT once and reuses it for insert() and insertAll().
   */
  private final EntityInsertionAdapter<BookEntity> insertOrReplaceAdapter;

  private final EntityInsertionAdapter<BookEntity> insertOrIgnoreAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement deleteByIsbnStatement;

  public BookDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertOrReplaceAdapter = new EntityInsertionAdapter<BookEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `books` (`isbn`,`content`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookEntity value) {
        // A null getter binds SQL NULL. Under OR REPLACE, a NULL in a NOT NULL column with no
        // default falls back to ABORT, so the insert throws instead of storing the row.
        if (value.getIsbn() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIsbn());
        }
        if (value.getContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContent());
        }
      }
    };
    // On a duplicate isbn, the stored row is kept and the new one is dropped. Rows with a null
    // isbn or content are also skipped without an error. No method uses it: the interface asks
    // for REPLACE.
    this.insertOrIgnoreAdapter = new EntityInsertionAdapter<BookEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `books` (`isbn`,`content`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookEntity value) {
        if (value.getIsbn() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIsbn());
        }
        if (value.getContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContent());
        }
      }
    };
    // The update adapter is created but never kept.
    new EntityDeletionOrUpdateAdapter<BookEntity>(__db) {
      @Override
      public String createQuery() {
        // Positions 1 and 2 take the new values, and position 3, the WHERE key, is bound from the
        // same getIsbn(). A row is therefore matched by its own isbn and keeps that isbn.
        return "UPDATE OR ABORT `books` SET `isbn` = ?,`content` = ? WHERE `isbn` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookEntity value) {
        if (value.getIsbn() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIsbn());
        }
        if (value.getContent() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContent());
        }
        if (value.getIsbn() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIsbn());
        }
      }
    };
    // A SharedSQLiteStatement compiles its SQL once and gives the statement out through acquire(),
    // which has to be paired with release().
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM books";
        return _query;
      }
    };
    this.deleteByIsbnStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Binding null gives `isbn = NULL`, which is never true, so deleteByIsbn(null) removes
        // nothing.
        final String _query = "DELETE FROM books where isbn = ?";
        return _query;
      }
    };
  }

  /**
   * The finally block runs endTransaction() and release(_stmt) even when the delete throws.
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

  @Override
  public void deleteAllAndInsert(List<BookEntity> books) {
    this.db.beginTransaction();
    try {
      // Runs the interface's default body inside one transaction.
      BookDao.DefaultImpls.deleteAllAndInsert(BookDao_Impl.this, books);
      // Marking success here makes every write done by the default body commit together. If that
      // body throws, this line is skipped and they all roll back.
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void deleteByIsbn(String isbn) {
    this.db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteByIsbnStatement.acquire();
    // The statement is bound before the transaction begins. It was just acquired, so no other
    // caller can rebind it in between.
    if (isbn == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, isbn);
    }
    this.db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
      this.deleteByIsbnStatement.release(_stmt);
    }
  }

  /**
   * Uses the OR REPLACE adapter, as the interface declares, so a book with an existing isbn
   * overwrites that row's content.
   */
  @Override
  public void insertAll(List<BookEntity> books) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // The adapter runs the statement once for each list element inside this single transaction.
      // If one element throws, for example because its isbn is null, the whole list rolls back.
      this.insertOrReplaceAdapter.insert(books);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void insert(BookEntity body) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.insertOrReplaceAdapter.insert(body);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public List<BookEntity> getAll() {
    // isbn is text, so the order is by characters, not by number. For isbns "10" and "9", "9"
    // comes first.
    final String _sql = "SELECT * FROM books ORDER BY isbn DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop, and an exception is thrown if the
      // query lacks a column.
      final int _cursorIndexOfIsbn = CursorUtil.getColumnIndexOrThrow(_cursor, "isbn");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      // The row count only sizes the list, and an empty table returns an empty list, never null.
      final List<BookEntity> _result = new ArrayList<BookEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BookEntity _item;
        _item = new BookEntity();
        final String _tmpIsbn;
        _tmpIsbn = _cursor.getString(_cursorIndexOfIsbn);
        _item.setIsbn(_tmpIsbn);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled statement goes back to the pool only after the cursor is closed.
      _statement.release();
    }
  }

  @Override
  public io.reactivex.Flowable<List<BookEntity>> observeAll() {
    final String _sql = "SELECT * FROM books ORDER BY isbn DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false means the query runs outside a transaction. The table array lets the invalidation
    // tracker run call() again, and emit a new list, each time books changes.
    return RxRoom.createFlowable(this.db, false, new String[]{"books"}, new Callable<List<BookEntity>>() {
      @Override
      public List<BookEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(BookDao_Impl.this.db, _statement, false, null);
        try {
          final int _cursorIndexOfIsbn = CursorUtil.getColumnIndexOrThrow(_cursor, "isbn");
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final List<BookEntity> _result = new ArrayList<BookEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookEntity _item;
            _item = new BookEntity();
            final String _tmpIsbn;
            _tmpIsbn = _cursor.getString(_cursorIndexOfIsbn);
            _item.setIsbn(_tmpIsbn);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // _statement is shared by every run of call(), so, unlike in getAll(), its release() is deferred
      // until the Callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
