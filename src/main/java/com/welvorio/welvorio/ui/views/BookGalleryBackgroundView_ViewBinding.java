package com.welvorio.welvorio.ui.views;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class BookGalleryBackgroundView_ViewBinding implements Unbinder {
  private BookGalleryBackgroundView target;

  public BookGalleryBackgroundView_ViewBinding(BookGalleryBackgroundView target, View source) {
    this.target = target;

    // Only the bottom image is bound, and this view gets no listeners from here.
    target.bottomImageView = Utils.findRequiredViewAsType(source, R.id.bottom_imageView, "field 'bottomImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    BookGalleryBackgroundView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomImageView = null;
  }
}
