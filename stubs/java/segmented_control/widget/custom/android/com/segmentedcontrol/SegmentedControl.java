// Stand-in for the SegmentedControl library (com.github.RobertApikyan:SegmentedControl; not served here), written for this project: only the members the project calls.
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentClickListener;

/**
 * A single row of equally wide text segments; a tap selects the segment and notifies the click
 * listeners. setSelectedSegment selects without notifying.
 */
public class SegmentedControl<D> extends LinearLayout {
    /**
     * Colours are fixed here: dark grey for the border, the selected fill and unselected text, and
     * white for selected text; the library lets attributes and setters choose them.
     */
    private static final int ACCENT_COLOR = Color.DKGRAY;

    private final List<SegmentViewHolder<D>> segments = new ArrayList<>();
    private final List<OnSegmentClickListener<D>> clickListeners = new ArrayList<>();
    private int strokeWidth = 1;
    private int selectedPosition = -1;

    public SegmentedControl(Context context) {
        this(context, null);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addSegments(List<D> segmentData) {
        for (D data : segmentData) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setText(String.valueOf(data));
            final SegmentViewHolder<D> holder = new SegmentViewHolder<>(view, segments.size());
            segments.add(holder);
            view.setOnClickListener(v -> {
                setSelectedSegment(holder.getAbsolutePosition());
                for (OnSegmentClickListener<D> listener : new ArrayList<>(clickListeners)) {
                    listener.onSegmentClick(holder);
                }
            });
            // All segments share one row at equal weight; the library can also split them over
            // several rows by a column count.
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        render();
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        render();
    }

    public void addOnSegmentClickListener(OnSegmentClickListener<D> listener) {
        clickListeners.add(listener);
    }

    public void setSelectedSegment(int position) {
        selectedPosition = position;
        render();
    }

    private void render() {
        for (SegmentViewHolder<D> holder : segments) {
            boolean selected = holder.getAbsolutePosition() == selectedPosition;
            GradientDrawable background = new GradientDrawable();
            background.setStroke(strokeWidth, ACCENT_COLOR);
            background.setColor(selected ? ACCENT_COLOR : Color.TRANSPARENT);
            TextView view = (TextView) holder.getSectionView();
            view.setBackground(background);
            view.setTextColor(selected ? Color.WHITE : ACCENT_COLOR);
        }
    }
}
