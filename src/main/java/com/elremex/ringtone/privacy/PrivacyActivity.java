/*
 * Displays the privacy screen layout under a toolbar whose up arrow closes the activity.
 */
package com.elremex.ringtone.privacy;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elremex.ringtone.R;
import com.elremex.ringtone.ResourceIds;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class PrivacyActivity extends AppCompatActivity {
    /**
     * Map from id to view, created lazily and used by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_privacy);
        setSupportActionBar((Toolbar)_$_findCachedViewById(ResourceIds.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Up finishes this activity and returns to whichever screen started it.
        finish();
        return true;
    }

    /**
     * Looks each id up with findViewById once and answers later calls from the map; null results
     * are looked up again.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View)this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
