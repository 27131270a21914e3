/*
 * Finds the single text view of a chapter row by id and assigns it to the holder's textView field;
 * unbind is empty, so the field stays set.
 */
package com.welvorio.welvorio.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class SectionViewHolder_ViewBinding implements Unbinder {
  public SectionViewHolder_ViewBinding(SectionViewHolder target, View view) {
    target.textView = Utils.findRequiredViewAsType(view, R.id.book_detail_chapter_view_textView, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
