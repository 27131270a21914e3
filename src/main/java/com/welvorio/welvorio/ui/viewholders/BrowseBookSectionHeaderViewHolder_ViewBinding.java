/*
 * Finds the title text view of a browse-book section header cell by id under the cell root and
 * stores it in the holder; unbind has nothing to release.
 */
package com.welvorio.welvorio.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class BrowseBookSectionHeaderViewHolder_ViewBinding implements Unbinder {
  public BrowseBookSectionHeaderViewHolder_ViewBinding(
      BrowseBookSectionHeaderViewHolder browseBookSectionHeaderViewHolder, View view) {
    browseBookSectionHeaderViewHolder.titleTextView = Utils.findRequiredViewAsType(view, R.id.browse_book_section_header_view_titleTextView, "field 'titleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
