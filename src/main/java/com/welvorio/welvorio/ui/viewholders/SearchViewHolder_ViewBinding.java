/*
 * Looks up the cover image and the title and ISBN text views of a search result row in the given
 * row view and stores them on the holder's fields; the holder itself is not kept.
 */
package com.welvorio.welvorio.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class SearchViewHolder_ViewBinding implements Unbinder {
  public SearchViewHolder_ViewBinding(SearchViewHolder target, View view) {
    // Each lookup throws IllegalStateException, naming the quoted field, if the id is missing from
    // the row or the view has another type.
    target.coverImageView = Utils.findRequiredViewAsType(view, R.id.search_book_cell_view_imageView, "field 'coverImageView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(view, R.id.search_book_cell_view_titleTextView, "field 'titleTextView'", TextView.class);
    target.isbnTextView = Utils.findRequiredViewAsType(view, R.id.search_book_cell_view_isbnTextView, "field 'isbnTextView'", TextView.class);
  }

  /**
   * The body is empty and no holder is stored, so unbind clears nothing and can be called any
   * number of times.
   */
  @Override
  public void unbind() {
  }
}
