/*
 * Binds an exercise list cell's status view, name text, LaTeX image, text contents and answer
 * count views into the holder by id. Each view except the status view is checked for type. unbind
 * is empty because nothing here needs releasing.
 */
package com.welvorio.welvorio.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;
import com.welvorio.welvorio.libs.TextImageView;

public final class ExerciseViewHolder_ViewBinding implements Unbinder {
  public ExerciseViewHolder_ViewBinding(ExerciseViewHolder exerciseViewHolder, View view) {
    // Fetched with findRequiredView and no cast, so any View type is accepted for this id.
    exerciseViewHolder.statusBar = Utils.findRequiredView(view, R.id.exercise_cell_view_statusView, "field 'statusBar'");
    exerciseViewHolder.nameTextView = Utils.findRequiredViewAsType(view, R.id.exercise_cell_view_nameTextView, "field 'nameTextView'", TextView.class);
    exerciseViewHolder.laTexImageView = Utils.findRequiredViewAsType(view, R.id.exercise_cell_view_latexImageView, "field 'laTexImageView'", TextImageView.class);
    exerciseViewHolder.textContentsTextView = Utils.findRequiredViewAsType(view, R.id.exercise_cell_view_textContentsTextView, "field 'textContentsTextView'", TextView.class);
    exerciseViewHolder.answerCountTextView = Utils.findRequiredViewAsType(view, R.id.exercise_cell_view_nOfAnswerTextView, "field 'answerCountTextView'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
