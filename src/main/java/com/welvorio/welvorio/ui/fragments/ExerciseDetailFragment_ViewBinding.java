/*
 * Binds the exercise detail fragment's three top-bar text views, its recycler view and its
 * no-content layout from the given root. Each view is found by id and checked for its type. The
 * first absent or mismatched view throws, leaving the fields bound before it already set.
 */
package com.welvorio.welvorio.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class ExerciseDetailFragment_ViewBinding implements Unbinder {
  public ExerciseDetailFragment_ViewBinding(ExerciseDetailFragment exerciseDetailFragment,
      View view) {
    exerciseDetailFragment.chapterSectionTextView = Utils.findRequiredViewAsType(view, R.id.fragment_detail_exercise_topBarLayout_chSecTextView, "field 'chapterSectionTextView'", TextView.class);
    exerciseDetailFragment.pageTextView = Utils.findRequiredViewAsType(view, R.id.fragment_detail_exercise_topBarLayout_pgTextView, "field 'pageTextView'", TextView.class);
    exerciseDetailFragment.exercisePageTextView = Utils.findRequiredViewAsType(view, R.id.fragment_detail_exercise_topBarLayout_exTextView, "field 'exercisePageTextView'", TextView.class);
    exerciseDetailFragment.recyclerView = Utils.findRequiredViewAsType(view, R.id.fragment_detail_exercise_recyclerView, "field 'recyclerView'", RecyclerView.class);
    // The view must be a LinearLayout or a subclass, or the cast throws.
    exerciseDetailFragment.noContentLayout = Utils.findRequiredViewAsType(view, R.id.fragment_detail_exercise_noContentLayout, "field 'noContentLayout'", LinearLayout.class);
  }

  /**
   * No listeners were attached here, so there is nothing to remove.
   */
  @Override
  public void unbind() {
  }
}
