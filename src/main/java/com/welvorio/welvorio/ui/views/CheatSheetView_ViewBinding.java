/*
 * Binds the cheat sheet view by storing its header container, its page number and range inputs,
 * its prompts, its recycler view and container and its segmented control. It also routes raw
 * touches on the recycler view and clicks on the add-page container to handlers on the view. Both
 * listener views are kept so unbind can detach them after clearing the fields.
 */
package com.welvorio.welvorio.ui.views;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public final class CheatSheetView_ViewBinding implements Unbinder {
  private CheatSheetView target;

  /**
   * These views are kept so unbind can remove the click and touch listeners set in the
   * constructor.
   */
  private View viewAddPageContainer;

  private View viewRecyclerView;

  /**
   * Lint warns when a view gets a touch listener without a performClick call, and this annotation
   * suppresses that warning for the recycler view's listener.
   */
  @SuppressLint("ClickableViewAccessibility")
  public CheatSheetView_ViewBinding(final CheatSheetView target, View source) {
    this.target = target;

    target.headerContainer = Utils.findRequiredViewAsType(source, R.id.cheat_sheet_header_container, "field 'headerContainer'", LinearLayout.class);
    target.pageNumber = Utils.findRequiredViewAsType(source, R.id.page_number_edit_text, "field 'pageNumber'", EditText.class);
    target.rangeNumber = Utils.findRequiredViewAsType(source, R.id.exercise_range_edit_text, "field 'rangeNumber'", EditText.class);
    target.addPage = Utils.findRequiredViewAsType(source, R.id.add_page, "field 'addPage'", TextView.class);
    // One lookup supplies both the recyclerView field and the view that receives the touch
    // listener.
    View view = Utils.findRequiredView(source, R.id.recycler_view, "field 'recyclerView' and method 'onTouchRecyclerView$app_release'");
    target.recyclerView = Utils.castView(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    viewRecyclerView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        // Android uses this return value: true consumes the event, so the RecyclerView's own touch
        // handling, such as scrolling, never sees it, while false passes it on.
        return target.onTouchRecyclerView$app_release(touchedView, event);
      }
    });
    target.pageNumberPrompt = Utils.findRequiredViewAsType(source, R.id.page_number_prompt, "field 'pageNumberPrompt'", TextView.class);
    target.exerciseRangePrompt = Utils.findRequiredViewAsType(source, R.id.exercise_range_prompt, "field 'exerciseRangePrompt'", TextView.class);
    target.recyclerContainer = Utils.findRequiredViewAsType(source, R.id.recycler_view_container, "field 'recyclerContainer'", RelativeLayout.class);
    target.segmentControl = Utils.findRequiredViewAsType(source, R.id.segmented_control, "field 'segmentControl'", SegmentedControl.class);
    // The click goes on the add_page_container layout rather than the addPage text view, so a tap
    // anywhere in the container reaches onClickAddPage$app_release.
    view = Utils.findRequiredView(source, R.id.add_page_container, "method 'onClickAddPage$app_release'");
    viewAddPageContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickAddPage$app_release();
      }
    });
  }

  @Override
  public void unbind() {
    CheatSheetView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target first makes a second unbind throw above.
    this.target = null;

    target.headerContainer = null;
    target.pageNumber = null;
    target.rangeNumber = null;
    target.addPage = null;
    target.recyclerView = null;
    target.pageNumberPrompt = null;
    target.exerciseRangePrompt = null;
    target.recyclerContainer = null;
    target.segmentControl = null;

    // Removing both listeners drops the anonymous classes that hold the cheat sheet view.
    viewRecyclerView.setOnTouchListener(null);
    viewRecyclerView = null;
    viewAddPageContainer.setOnClickListener(null);
    viewAddPageContainer = null;
  }
}
