/*
 * Binds an exercise solution cell: header image and name, rating and comment boxes, a nested
 * recycler view, and a result text and image. The two DisplayBoxes and the result image each get a
 * debounced click listener that calls the matching holder method. Those views are also stored
 * untyped here so unbind can detach them. unbind removes only those three listeners; the holder's
 * fields keep their views.
 */
package com.welvorio.welvorio.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;
import com.welvorio.welvorio.libs.TextImageView;
import com.welvorio.welvorio.ui.views.DisplayBox;

public final class ExerciseSolutionViewHolder_ViewBinding implements Unbinder {
  /**
   * This field and the two below are set in the constructor and nulled by unbind; they serve no
   * other purpose.
   */
  private View ratingBoxClickView;

  private View commentBoxClickView;

  private View resultImageClickView;

  public ExerciseSolutionViewHolder_ViewBinding(
      ExerciseSolutionViewHolder exerciseSolutionViewHolder, View view) {
    exerciseSolutionViewHolder.headerImageView = Utils.findRequiredViewAsType(view, R.id.header_imageView, "field 'headerImageView'", ImageView.class);
    // The comment cell binding also uses displayName_textView, but the lookup only searches this
    // cell's root, so it finds the view inside this cell.
    exerciseSolutionViewHolder.headerDisplayNameTextView = Utils.findRequiredViewAsType(view, R.id.displayName_textView, "field 'headerDisplayNameTextView'", TextView.class);
    // The plain View is kept for the listener and for unbind; castView then checks that it is a
    // DisplayBox and throws otherwise.
    View viewSource = Utils.findRequiredView(view, R.id.ratingBoxId, "field 'ratingBox' and method 'onClickRatingBox$app_release'");
    exerciseSolutionViewHolder.ratingBox = Utils.castView(viewSource, R.id.ratingBoxId, "field 'ratingBox'", DisplayBox.class);
    ratingBoxClickView = viewSource;
    // The tap is debounced: further clicks are ignored until the main thread has handled the first
    // one.
    viewSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        exerciseSolutionViewHolder.onClickRatingBox$app_release();
      }
    });
    View viewSource1 = Utils.findRequiredView(view, R.id.commentBoxId, "field 'commentBox' and method 'onClickCommentBox$app_release'");
    exerciseSolutionViewHolder.commentBox = Utils.castView(viewSource1, R.id.commentBoxId, "field 'commentBox'", DisplayBox.class);
    commentBoxClickView = viewSource1;
    viewSource1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        exerciseSolutionViewHolder.onClickCommentBox$app_release();
      }
    });
    // The comments fragment binding also uses R.id.recyclerView, but each lookup only searches its
    // own root, so the two do not clash.
    exerciseSolutionViewHolder.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    exerciseSolutionViewHolder.resultTextView = Utils.findRequiredViewAsType(view, R.id.result_textView, "field 'resultTextView'", TextView.class);
    // The result image is bound last, so if its id is missing, the earlier fields and listeners
    // are already set when the constructor throws.
    View viewSource2 = Utils.findRequiredView(view, R.id.result_ImageView, "field 'resultImageView' and method 'onClickResultImageView$app_release'");
    exerciseSolutionViewHolder.resultImageView = Utils.castView(viewSource2, R.id.result_ImageView, "field 'resultImageView'", TextImageView.class);
    resultImageClickView = viewSource2;
    viewSource2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        exerciseSolutionViewHolder.onClickResultImageView$app_release();
      }
    });
  }

  @Override
  public void unbind() {
    // Each listener is removed before its reference is dropped; without that, the view would keep
    // the listener and the holder it captures. A second call throws NullPointerException.
    ratingBoxClickView.setOnClickListener(null);
    ratingBoxClickView = null;
    commentBoxClickView.setOnClickListener(null);
    commentBoxClickView = null;
    resultImageClickView.setOnClickListener(null);
    resultImageClickView = null;
  }
}
