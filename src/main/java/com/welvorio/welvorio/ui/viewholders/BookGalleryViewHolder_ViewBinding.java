/*
 * Binds a book gallery cell's cover image, two text views, long-press layout and its two buttons
 * into the view holder, each found by id under the cell's root and checked for type. No listeners
 * are attached here, so unbind has nothing to remove.
 */
package com.welvorio.welvorio.ui.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class BookGalleryViewHolder_ViewBinding implements Unbinder {
  public BookGalleryViewHolder_ViewBinding(BookGalleryViewHolder bookGalleryViewHolder,
      View view) {
    bookGalleryViewHolder.bookCoverImageView = Utils.findRequiredViewAsType(view, R.id.book_gallery_cell_view_imageView, "field 'bookCoverImageView'", ImageView.class);
    bookGalleryViewHolder.titleTextView = Utils.findRequiredViewAsType(view, R.id.book_gallery_cell_view_title_textView, "field 'titleTextView'", TextView.class);
    bookGalleryViewHolder.isbnTextView = Utils.findRequiredViewAsType(view, R.id.book_gallery_cell_view_isbn_textView, "field 'isbnTextView'", TextView.class);
    // Typed as a LinearLayout, so the layout must use that class or a subclass for this id, or
    // binding throws.
    bookGalleryViewHolder.longPressView = Utils.findRequiredViewAsType(view, R.id.book_gallery_cell_long_press_view, "field 'longPressView'", LinearLayout.class);
    bookGalleryViewHolder.dismissButton = Utils.findRequiredViewAsType(view, R.id.book_gallery_cell_dismiss_button, "field 'dismissButton'", Button.class);
    bookGalleryViewHolder.deleteButton = Utils.findRequiredViewAsType(view, R.id.book_gallery_cell_delete_button, "field 'deleteButton'", Button.class);
  }

  @Override
  public void unbind() {
  }
}
