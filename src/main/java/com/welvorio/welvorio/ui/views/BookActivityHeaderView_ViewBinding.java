/*
 * Connects a book header view to its layout. The constructor finds each child view by id inside
 * the given root, stores typed references in the target's fields, and routes clicks, editor
 * actions and focus changes on some children to the target's handler methods. The root passed in
 * must contain every id looked up, since each lookup is a required one. The constructor keeps the
 * target and the views that carry listeners. Unbind later uses the kept target to clear the field
 * references, and may run only once.
 */
package com.welvorio.welvorio.ui.views;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class BookActivityHeaderView_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the target's fields; unbind sets it to null, which marks the bindings
   * as cleared.
   */
  private BookActivityHeaderView target;

  private View pageNumberEditTextView;

  private View nextPageButtonView;

  private View prevPageButtonView;

  private View backButtonView;

  private View pageNumberLayoutView;

  private View chapterSectionLayoutView;

  public BookActivityHeaderView_ViewBinding(final BookActivityHeaderView target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent from source, so a layout missing any of
    // these children cannot be bound at all.
    target.bookImageView = Utils.findRequiredViewAsType(source, R.id.book_detail_header_view_imageView, "field 'bookImageView'", ImageView.class);
    target.bookTitleTextView = Utils.findRequiredViewAsType(source, R.id.book_detail_header_view_titleTextView, "field 'bookTitleTextView'", TextView.class);
    target.isbnTitleTextView = Utils.findRequiredViewAsType(source, R.id.book_detail_header_view_isbnTextView, "field 'isbnTitleTextView'", TextView.class);
    target.chapterSectionTextView = Utils.findRequiredViewAsType(source, R.id.book_detail_header_view_chapterSectionTextView, "field 'chapterSectionTextView'", TextView.class);
    // The description names the field and both handler methods, so the error for a missing view
    // lists everything that depended on it.
    View view = Utils.findRequiredView(source, R.id.book_detail_header_view_pageNumberEditText, "field 'pageNumberEditText', method 'onEditPageNumberEditText$app_release', and method 'onFocusPageNumberEditText$app_release'");
    // castView checks that the found view is an EditText, which also guarantees the TextView cast
    // for the editor listener below succeeds.
    target.pageNumberEditText = Utils.castView(view, R.id.book_detail_header_view_pageNumberEditText, "field 'pageNumberEditText'", EditText.class);
    pageNumberEditTextView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The target's boolean goes back to the framework, where true marks the editor action as
        // handled.
        return target.onEditPageNumberEditText$app_release(v, actionId, event);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusPageNumberEditText$app_release(v, hasFocus);
      }
    });
    target.pageNumberLine = Utils.findRequiredViewAsType(source, R.id.book_detail_header_view_pageNumberLine, "field 'pageNumberLine'", FrameLayout.class);
    target.chapterSectionLine = Utils.findRequiredViewAsType(source, R.id.book_detail_header_view_chapterSectionLine, "field 'chapterSectionLine'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.book_detail_header_view_nextPageButton, "field 'nextPageButton' and method 'onClickNextPageButton$app_release'");
    target.nextPageButton = Utils.castView(view, R.id.book_detail_header_view_nextPageButton, "field 'nextPageButton'", ImageButton.class);
    nextPageButtonView = view;
    // The debouncing listener drops taps that arrive while an earlier one is still being handled,
    // so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNextPageButton$app_release();
      }
    });
    view = Utils.findRequiredView(source, R.id.book_detail_header_view_prevPageButton, "field 'prevPageButton' and method 'onClickPrevPageButton$app_release'");
    target.prevPageButton = Utils.castView(view, R.id.book_detail_header_view_prevPageButton, "field 'prevPageButton'", ImageButton.class);
    prevPageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPrevPageButton$app_release();
      }
    });
    // The back button and both section layouts bind only a click handler and have no target field,
    // so unbind has nothing to clear for them.
    view = Utils.findRequiredView(source, R.id.book_detail_header_view_backButton, "method 'onClickBackButton$app_release'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBackButton$app_release();
      }
    });
    view = Utils.findRequiredView(source, R.id.book_detail_header_view_pageNumberLayout, "method 'onClickPageSectionLayout$app_release'");
    pageNumberLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPageSectionLayout$app_release();
      }
    });
    view = Utils.findRequiredView(source, R.id.book_detail_header_view_chapterSectionLayout, "method 'onClickChapterSectionLayout$app_release'");
    chapterSectionLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChapterSectionLayout$app_release();
      }
    });
  }

  @Override
  public void unbind() {
    BookActivityHeaderView target = this.target;
    // A second unbind fails here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are cleared; the click, editor and focus listeners stay attached to the
    // views.
    target.bookImageView = null;
    target.bookTitleTextView = null;
    target.isbnTitleTextView = null;
    target.chapterSectionTextView = null;
    target.pageNumberEditText = null;
    target.pageNumberLine = null;
    target.chapterSectionLine = null;
    target.nextPageButton = null;
    target.prevPageButton = null;
  }
}
