/*
 * CoordinatorLayout behavior that shrinks the attached view toward its top edge as an AppBarLayout
 * sibling moves up. The view reaches zero height once the bar has risen by half of waveHeight,
 * which is 40dp in pixels.
 */
package com.elremex.ringtone.custom_component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.elremex.ringtone.utils.RingtoneUtils;
import com.google.android.material.appbar.AppBarLayout;

public final class WaveBarBehavior extends CoordinatorLayout.Behavior<View> {
    private int waveHeight;

    public WaveBarBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.waveHeight = RingtoneUtils.dpToPx(context, 40.0f);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, View view, View view2) {
        return view2 instanceof AppBarLayout;
    }

    // Scales the child vertically as the app bar moves.
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, View view, View view2) {
        StringBuilder sb = new StringBuilder();
        sb.append(view2.getY());
        sb.append("  ");
        sb.append(this.waveHeight);
        sb.append("  ");
        sb.append(view.getHeight());
        RingtoneUtils.logMessage(sb.toString());
        view.setPivotY(0.0f);
        // The bar's offset is doubled and clamped at -waveHeight; -waveHeight / 2 is integer
        // division. With waveHeight 100 px: bar at 0 gives scale 1, bar at -25 gives y -50 and
        // scale 0.5, and bar at -50 or above gives scale 0.
        float y = view2.getY() > -this.waveHeight / 2 ? view2.getY() * 2.0f : (float) (-this.waveHeight);
        view.setScaleY((y + ((float) this.waveHeight)) / ((float) this.waveHeight));
        return true;
    }
}
