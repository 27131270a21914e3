// Stand-in for the SegmentedControl library (com.github.RobertApikyan:SegmentedControl; not served here), written for this project: only the members the project calls.
package segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column;

import android.view.View;

/** One segment: its view and its index in the control. */
public class SegmentViewHolder<D> {
    private final View sectionView;
    private final int absolutePosition;

    public SegmentViewHolder(View sectionView, int absolutePosition) {
        this.sectionView = sectionView;
        this.absolutePosition = absolutePosition;
    }

    public View getSectionView() {
        return sectionView;
    }

    public int getAbsolutePosition() {
        return absolutePosition;
    }
}
