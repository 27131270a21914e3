/*
 * Binds the book detail header by looking up its container, its text view, its page number field,
 * its divider lines and its buttons, and sends editor actions, focus changes and clicks to handler
 * methods on the header view. Each view that gets a listener is also kept in a private field, so
 * unbind can detach every listener after nulling the header's fields. The constructor runs first,
 * and unbind may run only once.
 */
package com.welvorio.welvorio.ui.views;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class BookDetailHeaderView_ViewBinding implements Unbinder {
  private BookDetailHeaderView target;

  /**
   * Views that carry listeners are kept here so unbind can remove them, including the three views
   * that have no field on the header.
   */
  private View viewPageNumberEditText;

  private View viewNextPageButton;

  private View viewPrevPageButton;

  private View viewBackButton;

  private View viewPageNumberLayout;

  private View viewChapterSectionLayout;

  /**
   * target is final because the anonymous listeners below capture it, and each one calls straight
   * into the header.
   */
  public BookDetailHeaderView_ViewBinding(final BookDetailHeaderView target, View source) {
    this.target = target;

    View view;
    target.headerContainer = Utils.findRequiredViewAsType(source, R.id.book_detail_header_view_top_book_layout, "field 'headerContainer'", LinearLayout.class);
    target.chapterSectionTextView = Utils.findRequiredViewAsType(source, R.id.book_detail_header_view_chapterSectionTextView, "field 'chapterSectionTextView'", TextView.class);
    // One lookup serves the field and both listeners, and the description names all three, so a
    // missing view's error message lists each binding.
    view = Utils.findRequiredView(source, R.id.book_detail_header_view_pageNumberEditText, "field 'pageNumberEditText', method 'onEditPageNumberEditText$app_release', and method 'onFocusPageNumberEditText$app_release'");
    // castView throws IllegalStateException if the view found under this id is not an EditText.
    target.pageNumberEditText = Utils.castView(view, R.id.book_detail_header_view_pageNumberEditText, "field 'pageNumberEditText'", EditText.class);
    viewPageNumberEditText = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The handler's boolean is passed back unchanged; true tells the text view that the editor
        // action, such as the keyboard's done key, was consumed.
        return target.onEditPageNumberEditText$app_release(textView, actionId, event);
      }
    });
    // This listener fires both when the field gains focus and when it loses it, and hasFocus tells
    // the handler which.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.onFocusPageNumberEditText$app_release(focusedView, hasFocus);
      }
    });
    target.pageNumberLine = Utils.findRequiredViewAsType(source, R.id.book_detail_header_view_pageNumberLine, "field 'pageNumberLine'", FrameLayout.class);
    target.chapterSectionLine = Utils.findRequiredViewAsType(source, R.id.book_detail_header_view_chapterSectionLine, "field 'chapterSectionLine'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.book_detail_header_view_nextPageButton, "field 'nextPageButton' and method 'onClickNextPageButton$app_release'");
    target.nextPageButton = Utils.castView(view, R.id.book_detail_header_view_nextPageButton, "field 'nextPageButton'", ImageButton.class);
    viewNextPageButton = view;
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself on the next
    // main-thread pass, so a fast double tap on next page calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickNextPageButton$app_release();
      }
    });
    view = Utils.findRequiredView(source, R.id.book_detail_header_view_prevPageButton, "field 'prevPageButton' and method 'onClickPrevPageButton$app_release'");
    target.prevPageButton = Utils.castView(view, R.id.book_detail_header_view_prevPageButton, "field 'prevPageButton'", ImageButton.class);
    viewPrevPageButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickPrevPageButton$app_release();
      }
    });
    // The back button and the two section layouts are bound for clicks only, and no field on the
    // header points at them.
    view = Utils.findRequiredView(source, R.id.book_detail_header_view_backButton, "method 'onClickBackButton$app_release'");
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickBackButton$app_release();
      }
    });
    view = Utils.findRequiredView(source, R.id.book_detail_header_view_pageNumberLayout, "method 'onClickPageSectionLayout$app_release'");
    viewPageNumberLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickPageSectionLayout$app_release();
      }
    });
    view = Utils.findRequiredView(source, R.id.book_detail_header_view_chapterSectionLayout, "method 'onClickChapterSectionLayout$app_release'");
    viewChapterSectionLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickChapterSectionLayout$app_release();
      }
    });
  }

  @Override
  public void unbind() {
    BookDetailHeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is nulled before anything else, so a repeated unbind throws above instead
    // of touching released views.
    this.target = null;

    target.headerContainer = null;
    target.chapterSectionTextView = null;
    target.pageNumberEditText = null;
    target.pageNumberLine = null;
    target.chapterSectionLine = null;
    target.nextPageButton = null;
    target.prevPageButton = null;

    ((TextView) viewPageNumberEditText).setOnEditorActionListener(null);
    // Removing the listeners drops the anonymous classes that captured the header, so these views
    // no longer reach it through them.
    viewPageNumberEditText.setOnFocusChangeListener(null);
    viewPageNumberEditText = null;
    viewNextPageButton.setOnClickListener(null);
    viewNextPageButton = null;
    viewPrevPageButton.setOnClickListener(null);
    viewPrevPageButton = null;
    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
    viewPageNumberLayout.setOnClickListener(null);
    viewPageNumberLayout = null;
    viewChapterSectionLayout.setOnClickListener(null);
    viewChapterSectionLayout = null;
  }
}
