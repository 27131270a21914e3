// Stand-in for the SimpleRatingBar library (com.github.ome450901:SimpleRatingBar 1.4.x; not served here), written for this project: only the members the project calls.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

/** The rating bar the project's layouts name; the library's scale animation is left out. */
public class ScaleRatingBar extends BaseRatingBar {

    public ScaleRatingBar(Context context) {
        super(context);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
