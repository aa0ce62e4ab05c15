/*
 * Shows a scrolling list of the songs returned by RingtoneStore.getWorkSongs under a collapsing
 * toolbar with an up arrow and a banner ad, with a placeholder message when the list is empty.
 * onCreate creates the adapter before anything reads it and then fills the list once. Later
 * reloads come from onEvent and onNewIntent, and both go through refreshList. onDestroy drops the
 * event registration and detaches the adapter from the RecyclerView.
 */
package com.elremex.ringtone.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.ringtone.R;
import com.elremex.ringtone.RingtoneActivity;
import com.elremex.ringtone.ResourceIds;
import com.elremex.ringtone.adapter.SongListAdapter;
import com.elremex.ringtone.utils.EventBus;
import com.elremex.ringtone.utils.LocalSong;
import com.elremex.ringtone.utils.RingtoneStore;
import com.elremex.ringtone.utils.RingtoneUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the songs from RingtoneStore.getWorkSongs. It observes the song-list event from
 * onCreate until onDestroy.
 */
public final class MyWorkActivity extends RingtoneActivity {
    /**
     * Map from boxed view id to the view found for it, created on the first lookup and filled by
     * _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;
    /**
     * Assigned in onCreate. Every method here that reads it throws
     * UninitializedPropertyAccessException while it is still null, so refreshList must not run
     * before onCreate has set it.
     */
    public SongListAdapter songAdapter;

    @Override protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_category_download);
        // Any delivery of this event between here and onDestroy reaches onEvent and reloads the
        // list.
        EventBus.addObserver(EventBus.getLocalSongsLoadedEvent(), this);
        this.songAdapter = new SongListAdapter(this);
        RecyclerView recyclerView = (RecyclerView)_$_findCachedViewById(ResourceIds.recycler_view);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recycler_view");
        SongListAdapter songListAdapter = this.songAdapter;
        if (songListAdapter != null) {
            recyclerView.setAdapter(songListAdapter);
            RecyclerView recyclerView2 = (RecyclerView)_$_findCachedViewById(ResourceIds.recycler_view);
            Intrinsics.checkNotNullExpressionValue(recyclerView2, "recycler_view");
            // The adapter and the layout manager are both attached before refreshList, so the
            // first data set has somewhere to render.
            recyclerView2.setLayoutManager(new LinearLayoutManager(this));
            refreshList();
            setupToolbar();
            AdView adView = (AdView)_$_findCachedViewById(ResourceIds.adView);
            Intrinsics.checkNotNullExpressionValue(adView, "adView");
            RingtoneUtils.loadAd(adView);
            return;
        }
        // Reached only if the field were null right after assignment; the call throws, so the
        // following throw null never executes.
        Intrinsics.throwUninitializedPropertyAccessException("songAdapter");
        throw null;
    }

    /**
     * Paints the toolbar background, titles the collapsing toolbar with the my-works string and
     * installs the toolbar as the action bar, so the home button shows as an up arrow.
     * onOptionsItemSelected handles that up press.
     */
    private final void setupToolbar() {
        ((ImageView)_$_findCachedViewById(ResourceIds.toolbar_bg)).setImageResource(R.drawable.main_gradient);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)_$_findCachedViewById(ResourceIds.collapsing_toolbar);
        Intrinsics.checkNotNullExpressionValue(collapsingToolbarLayout, "collapsing_toolbar");
        collapsingToolbarLayout.setTitle(getString(R.string.my_works));
        setSupportActionBar((Toolbar)_$_findCachedViewById(ResourceIds.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // Only the home (up) item is handled here; any other item goes to the superclass, and its
        // return value is passed through.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Up behaves exactly like the back button; it does not navigate to a declared parent
        // activity.
        super.onBackPressed();
        return true;
    }

    /**
     * Reloads the adapter from RingtoneStore.getWorkSongs and toggles the empty placeholder.
     * Example: with zero work songs the adapter is emptied, the placeholder becomes VISIBLE and
     * its text is set to the work-no-ringtones string. With three songs the placeholder is set to
     * GONE.
     */
    private final void refreshList() {
        ArrayList<LocalSong> workSongs = RingtoneStore.getWorkSongs();
        SongListAdapter songListAdapter = this.songAdapter;
        if (songListAdapter != null) {
            // The second argument is passed through unchanged, and notifyDataSetChanged follows so
            // the RecyclerView redraws the whole list.
            songListAdapter.setSongs(workSongs, 1);
            SongListAdapter songListAdapter2 = this.songAdapter;
            if (songListAdapter2 != null) {
                songListAdapter2.notifyDataSetChanged();
                // Both branches set the placeholder's visibility, so
                // repeated refreshes switch it correctly either way.
                if (workSongs.size() == 0) {
                    RelativeLayout relativeLayout = (RelativeLayout)_$_findCachedViewById(ResourceIds.no_ringtones_layout);
                    Intrinsics.checkNotNullExpressionValue(relativeLayout, "no_ringtones_layout");
                    relativeLayout.setVisibility(View.VISIBLE);
                    TextView textView = (TextView)_$_findCachedViewById(ResourceIds.no_ringtones_text);
                    Intrinsics.checkNotNullExpressionValue(textView, "no_ringtones_text");
                    textView.setText(getString(R.string.work_no_ringtones));
                    return;
                } else {
                    RelativeLayout relativeLayout2 = (RelativeLayout)_$_findCachedViewById(ResourceIds.no_ringtones_layout);
                    Intrinsics.checkNotNullExpressionValue(relativeLayout2, "no_ringtones_layout");
                    relativeLayout2.setVisibility(View.GONE);
                    return;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("songAdapter");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("songAdapter");
            throw null;
        }
    }

    /**
     * Only the local-songs-loaded event triggers a reload; other event ids are ignored.
     */
    @Override
    public void onEvent(int i, Object obj) {
        if (i == EventBus.getLocalSongsLoadedEvent()) {
            refreshList();
        }
    }

    /**
     * When an intent is re-delivered to an existing instance, the list is refreshed so it reflects
     * the current store contents.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshList();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the event bus from calling back into this finished activity, and
        // clearing the adapter releases the RecyclerView's hold on it.
        EventBus.removeObserver(EventBus.getLocalSongsLoadedEvent(), this);
        ((RecyclerView)_$_findCachedViewById(ResourceIds.recycler_view)).setAdapter(null);
    }

    /**
     * Returns the view for an id, looking it up once with findViewById and serving later calls
     * from the map. A null lookup result is stored but not treated as a hit, so that id is
     * searched again on the next call.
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
