/*
 * Finds the fragment's RecyclerView by id under the given root and stores it in the fragment; a
 * missing or mistyped view throws.
 */
package com.welvorio.welvorio.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class AnswersOnlyFragment_ViewBinding implements Unbinder {
  public AnswersOnlyFragment_ViewBinding(AnswersOnlyFragment answersOnlyFragment, View view) {
    answersOnlyFragment.recyclerView = Utils.findRequiredViewAsType(view, R.id.fragment_exercise_recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  /**
   * No listeners were attached, so there is nothing to undo, and the field keeps its view.
   */
  @Override
  public void unbind() {
  }
}
