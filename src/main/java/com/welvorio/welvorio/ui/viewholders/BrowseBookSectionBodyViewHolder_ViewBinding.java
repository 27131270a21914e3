/*
 * Finds the single text view of a browse-book section body cell by id under the cell root and
 * stores it in the holder; unbind has nothing to release.
 */
package com.welvorio.welvorio.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class BrowseBookSectionBodyViewHolder_ViewBinding implements Unbinder {
  public BrowseBookSectionBodyViewHolder_ViewBinding(
      BrowseBookSectionBodyViewHolder browseBookSectionBodyViewHolder, View view) {
    browseBookSectionBodyViewHolder.textView = Utils.findRequiredViewAsType(view, R.id.browse_book_section_body_view_textView, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
