// Stand-in for the ExpandableLayout library's net.cachapa.expandablelayout.ExpandableLayout: a
// FrameLayout that shows its children only when expanded. It starts collapsed; a change is
// immediate (the animate flag is accepted and not animated).
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {
    private boolean expanded;

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    /**
     * Ignores el_expanded and the other attributes, which the library reads for its starting
     * state.
     */
    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand(boolean animate) {
        expanded = true;
        setVisibility(VISIBLE);
    }

    public void collapse(boolean animate) {
        expanded = false;
        setVisibility(GONE);
    }
}
