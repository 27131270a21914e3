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
 * Data access for the books table, keyed by isbn. Every write runs between db.c() and db.g()
 * inside try/finally, and t() is reached only when the statement returned without throwing.
 */
@SuppressWarnings("unchecked")
public final class BookDao_Impl implements BookDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<BookEntity> insertOrReplaceAdapter;

  private final EntityInsertionAdapter<BookEntity> insertOrIgnoreAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement deleteByIsbnStatement;

  public BookDao_Impl(RoomDatabase __db) {
    this.db = __db;
    // On a duplicate isbn, the stored row is deleted and the new one takes its place. A null isbn
    // or content violates NOT NULL and, with no column default, aborts the insert.
    this.insertOrReplaceAdapter = new EntityInsertionAdapter<BookEntity>(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `books` (`isbn`,`content`) VALUES (?,?)";
      }

      @Override
      public void g(SupportSQLiteStatement stmt, BookEntity value) {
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
    // isbn or content are also skipped without an error, so insertAll can store fewer rows than it
    // was given.
    this.insertOrIgnoreAdapter = new EntityInsertionAdapter<BookEntity>(__db) {
      @Override
      public String d() {
        return "INSERT OR IGNORE INTO `books` (`isbn`,`content`) VALUES (?,?)";
      }

      @Override
      public void g(SupportSQLiteStatement stmt, BookEntity value) {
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
      public String d() {
        return "UPDATE OR ABORT `books` SET `isbn` = ?,`content` = ? WHERE `isbn` = ?";
      }

      @Override
      public void g(SupportSQLiteStatement stmt, BookEntity value) {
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
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM books";
        return _query;
      }
    };
    this.deleteByIsbnStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM books where isbn = ?";
        return _query;
      }
    };
  }

  /**
   * The finally block runs g() and f(_stmt) even when the delete throws.
   */
  @Override
  public void deleteAll() {
    this.db.b();
    final SupportSQLiteStatement _stmt = this.deleteAllStatement.a();
    this.db.c();
    try {
      _stmt.executeUpdateDelete();
      this.db.t();
    } finally {
      this.db.g();
      this.deleteAllStatement.f(_stmt);
    }
  }

  @Override
  public void deleteAllAndInsert(List<BookEntity> tokens) {
    this.db.c();
    try {
      // Runs the interface's default body inside one transaction.
      BookDao.DefaultImpls.replaceAll(BookDao_Impl.this, tokens);
      this.db.t();
    } finally {
      this.db.g();
    }
  }

  /**
   * A null isbn binds NULL, and "isbn = NULL" never matches in SQL, so nothing is deleted.
   */
  @Override
  public void deleteByIsbn(String isbn) {
    this.db.b();
    final SupportSQLiteStatement _stmt = this.deleteByIsbnStatement.a();
    if (isbn == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, isbn);
    }
    this.db.c();
    try {
      _stmt.executeUpdateDelete();
      this.db.t();
    } finally {
      this.db.g();
      this.deleteByIsbnStatement.f(_stmt);
    }
  }

  /**
   * Uses the OR IGNORE adapter, so books already present under an isbn keep their current content.
   */
  @Override
  public void insertAll(List<BookEntity> tokens) {
    this.db.b();
    this.db.c();
    try {
      this.insertOrIgnoreAdapter.h(tokens);
      this.db.t();
    } finally {
      this.db.g();
    }
  }

  /**
   * Uses the OR REPLACE adapter, so a book with an existing isbn overwrites that row's content.
   */
  @Override
  public void insert(BookEntity body) {
    this.db.b();
    this.db.c();
    try {
      this.insertOrReplaceAdapter.i(body);
      this.db.t();
    } finally {
      this.db.g();
    }
  }

  /**
   * Column positions are looked up by name, so the column order of SELECT * does not matter. An
   * empty table gives an empty list, never null.
   */
  @Override
  public List<BookEntity> getAll() {
    final String _sql = "SELECT * FROM books";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.c(_sql, 0);
    this.db.b();
    final Cursor _cursor = DBUtil.b(this.db, _statement, false, null);
    try {
      final int _cursorIndexOfIsbn = CursorUtil.b(_cursor, "isbn");
      final int _cursorIndexOfContent = CursorUtil.b(_cursor, "content");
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
      _statement.f();
    }
  }

  /**
   * The Callable reruns the query whenever the books table changes, so "books" here must match the
   * table name given to the invalidation tracker.
   */
  @Override
  public m.b.f<List<BookEntity>> observeAll() {
    final String _sql = "SELECT * FROM books";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.c(_sql, 0);
    return RxRoom.a(this.db, false, new String[]{"books"}, new Callable<List<BookEntity>>() {
      @Override
      public List<BookEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.b(BookDao_Impl.this.db, _statement, false, null);
        try {
          final int _cursorIndexOfIsbn = CursorUtil.b(_cursor, "isbn");
          final int _cursorIndexOfContent = CursorUtil.b(_cursor, "content");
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

      // _statement is shared by every run of call(), so, unlike in getAll(), its f() is deferred
      // until the Callable is finalized.
      @Override
      protected void finalize() {
        _statement.f();
      }
    });
  }
}
