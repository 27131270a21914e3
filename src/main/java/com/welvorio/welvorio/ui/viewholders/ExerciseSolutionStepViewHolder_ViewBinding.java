/*
 * Binds one solution step cell: two TextImageViews that forward taps to the holder's click
 * handlers, plus two plain text views. The clickable views are also kept in this object's fields
 * so unbind can remove their listeners. unbind does not clear the holder's own fields.
 */
package com.welvorio.welvorio.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;
import com.welvorio.welvorio.libs.TextImageView;

public final class ExerciseSolutionStepViewHolder_ViewBinding implements Unbinder {
  /**
   * This field and the one below exist only for unbind and are null after it runs.
   */
  private View latexImageClickView;

  private View altImageClickView;

  public ExerciseSolutionStepViewHolder_ViewBinding(
      ExerciseSolutionStepViewHolder exerciseSolutionStepViewHolder, View view) {
    // The view is looked up once and used for both the holder field and the listener, so both
    // refer to the same view.
    View latexImageView = Utils.findRequiredView(view, R.id.latexImageView, "field 'latexImageView' and method 'onClickLatexImageView$app_release'");
    exerciseSolutionStepViewHolder.latexImageView = Utils.castView(latexImageView, R.id.latexImageView, "field 'latexImageView'", TextImageView.class);
    latexImageClickView = latexImageView;
    // The listener captures the holder, so the view keeps the holder reachable until unbind clears
    // the listener.
    latexImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        exerciseSolutionStepViewHolder.onClickLatexImageView$app_release();
      }
    });
    View altImageView = Utils.findRequiredView(view, R.id.altImageView, "field 'altImageView' and method 'onClickAltImageView$app_release'");
    exerciseSolutionStepViewHolder.altImageView = Utils.castView(altImageView, R.id.altImageView, "field 'altImageView'", TextImageView.class);
    altImageClickView = altImageView;
    altImageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        exerciseSolutionStepViewHolder.onClickAltImageView$app_release();
      }
    });
    exerciseSolutionStepViewHolder.textView = Utils.findRequiredViewAsType(view, R.id.textView, "field 'textView'", TextView.class);
    exerciseSolutionStepViewHolder.stepTextView = Utils.findRequiredViewAsType(view, R.id.stepTextView, "field 'stepTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // A second call throws NullPointerException because both fields are already null.
    latexImageClickView.setOnClickListener(null);
    latexImageClickView = null;
    altImageClickView.setOnClickListener(null);
    altImageClickView = null;
  }
}
