/*
 * Binds a cheat-sheet cell's text view and its ImageButton into the holder. The delete view must
 * be an ImageButton or a subclass, or the cast throws. unbind has nothing to undo.
 */
package com.welvorio.welvorio.ui.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class CheatSheetViewHolder_ViewBinding implements Unbinder {
  public CheatSheetViewHolder_ViewBinding(CheatSheetViewHolder cheatSheetViewHolder, View view) {
    cheatSheetViewHolder.textView = Utils.findRequiredViewAsType(view, R.id.cheat_sheet_cell_text_view, "field 'textView'", TextView.class);
    cheatSheetViewHolder.delete = Utils.findRequiredViewAsType(view, R.id.cheat_sheet_cell_delete_button, "field 'delete'", ImageButton.class);
  }

  @Override
  public void unbind() {
  }
}
