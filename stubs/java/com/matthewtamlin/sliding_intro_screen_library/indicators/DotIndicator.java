// Stand-in for the DotIndicator of Matthew Tamlin's sliding-intro-screen library (not served here), written for this project: only the members the project calls.
package com.matthewtamlin.sliding_intro_screen_library.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A centred row of dots, one per item; the selected one is drawn larger in its own colour. */
public class DotIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private int numberOfItems;
    private int selectedItem;
    private int selectedDotColor = Color.WHITE;
    private int unselectedDotColor = Color.LTGRAY;

    public DotIndicator(Context context) {
        this(context, null);
    }

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberOfItems(int numberOfItems) {
        this.numberOfItems = numberOfItems;
        requestLayout();
        invalidate();
    }

    /**
     * The animate flag is ignored here: the selected dot changes at the next draw with no
     * transition, whereas the library's DotIndicator animates the change when the flag is true.
     */
    public void setSelectedItem(int index, boolean animate) {
        selectedItem = index;
        invalidate();
    }

    public void setSelectedDotColor(int color) {
        selectedDotColor = color;
        invalidate();
    }

    public void setUnselectedDotColor(int color) {
        unselectedDotColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (numberOfItems * 14 * density) + getPaddingLeft() + getPaddingRight();
        int height = (int) (14 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = 14 * density;
        float startX = (getWidth() - numberOfItems * spacing) / 2f + spacing / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < numberOfItems; i++) {
            boolean selected = i == selectedItem;
            paint.setColor(selected ? selectedDotColor : unselectedDotColor);
            canvas.drawCircle(startX + i * spacing, cy, (selected ? 5 : 3.5f) * density, paint);
        }
    }
}
