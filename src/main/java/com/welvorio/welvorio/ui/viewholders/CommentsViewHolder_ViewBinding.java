/*
 * Binds the profile image, the display name, date and comment text views, and the MathJaxView of
 * one comment cell into the holder. Each view is found by id under the cell root and checked for
 * type.
 */
package com.welvorio.welvorio.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;
import com.welvorio.welvorio.ui.views.MathJaxView;

public final class CommentsViewHolder_ViewBinding implements Unbinder {
  public CommentsViewHolder_ViewBinding(CommentsViewHolder commentsViewHolder, View view) {
    commentsViewHolder.profileImageView = Utils.findRequiredViewAsType(view, R.id.profileImageView, "field 'profileImageView'", ImageView.class);
    commentsViewHolder.displayNameTextView = Utils.findRequiredViewAsType(view, R.id.displayName_textView, "field 'displayNameTextView'", TextView.class);
    commentsViewHolder.writeDateTextView = Utils.findRequiredViewAsType(view, R.id.writeDateTextView, "field 'writeDateTextView'", TextView.class);
    commentsViewHolder.commentTextView = Utils.findRequiredViewAsType(view, R.id.commentTextView, "field 'commentTextView'", TextView.class);
    // The view must be a MathJaxView, or binding throws like the other lookups.
    commentsViewHolder.mathJaxView = Utils.findRequiredViewAsType(view, R.id.mathJaxView, "field 'mathJaxView'", MathJaxView.class);
  }

  @Override
  public void unbind() {
  }
}
