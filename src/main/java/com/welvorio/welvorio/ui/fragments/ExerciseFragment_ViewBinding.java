/*
 * Looks up the recycler view by its layout id inside the given root view and stores it in the
 * fragment's recyclerView field; unbind leaves that field unchanged.
 */
package com.welvorio.welvorio.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class ExerciseFragment_ViewBinding implements Unbinder {
  public ExerciseFragment_ViewBinding(ExerciseFragment target, View source) {
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_exercise_recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
