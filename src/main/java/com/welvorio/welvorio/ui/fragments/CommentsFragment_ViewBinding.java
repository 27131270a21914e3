/*
 * Finds the comments fragment's RecyclerView by id under the given root and stores it; unbind has
 * nothing to release.
 */
package com.welvorio.welvorio.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class CommentsFragment_ViewBinding implements Unbinder {
  public CommentsFragment_ViewBinding(CommentsFragment commentsFragment, View view) {
    commentsFragment.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
