/*
 * CoordinatorLayout behavior that moves the attached view up at twice the speed of an AppBarLayout
 * sibling, stopping at -waveHeight (40dp in pixels).
 */
package com.elremex.ringtone.custom_component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.elremex.ringtone.utils.RingtoneUtils;
import com.google.android.material.appbar.AppBarLayout;

public final class WaveBgBehavior extends CoordinatorLayout.Behavior<View> {
    private int waveHeight;

    public WaveBgBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.waveHeight = RingtoneUtils.dpToPx(context, 40.0f);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, View view, View view2) {
        return view2 instanceof AppBarLayout;
    }

    // Moves the child along with the app bar.
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, View view, View view2) {
        StringBuilder sb = new StringBuilder();
        sb.append(view2.getY());
        sb.append("  ");
        sb.append(this.waveHeight);
        RingtoneUtils.logMessage(sb.toString());
        // With waveHeight 100 px: bar at -10 puts the view at -20, bar at -25 puts it at -50, and
        // at -50 or beyond the view stays at -100. Returning true tells CoordinatorLayout that the
        // child changed.
        view.setY(view2.getY() > -this.waveHeight / 2 ? view2.getY() * 2.0f : (float) (-this.waveHeight));
        return true;
    }
}
