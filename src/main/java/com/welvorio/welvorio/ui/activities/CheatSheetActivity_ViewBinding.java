/*
 * Connects a CheatSheetActivity to its layout. It stores the cheat sheet view and the generate
 * button in the activity, and routes clicks on the generate and close buttons to
 * onClickGenerateButton and onCloseButton. Both clicks go through debouncing listeners, so a burst
 * of taps triggers each handler once. unbind clears both listeners and drops the saved references.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;
import com.welvorio.welvorio.ui.views.CheatSheetView;

public final class CheatSheetActivity_ViewBinding implements Unbinder {
  private CheatSheetActivity target;

  private View generateButtonView;

  private View closeButtonView;

  public CheatSheetActivity_ViewBinding(CheatSheetActivity target, View source) {
    this.target = target;

    target.cheatSheetView = Utils.findRequiredViewAsType(source, R.id.cheat_sheet_view, "field 'cheatSheetView'", CheatSheetView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.generate_cheat_sheet_button, "field 'generateButton' and method 'onClickGenerateButton'");
    target.generateButton = Utils.castView(view, R.id.generate_cheat_sheet_button, "field 'generateButton'", Button.class);
    generateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGenerateButton();
      }
    });
    // The close button gets only a click handler. The activity has no field for it, so
    // closeButtonView is the only reference this binding keeps to it.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseButton'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseButton();
      }
    });
  }

  /**
   * Each listener is cleared before its reference is nulled. Calling unbind a second time would
   * therefore dereference null.
   */
  public void unbind() {

    this.generateButtonView.setOnClickListener(null);
    this.generateButtonView = null;
    this.closeButtonView.setOnClickListener(null);
    this.closeButtonView = null;
  }
}
