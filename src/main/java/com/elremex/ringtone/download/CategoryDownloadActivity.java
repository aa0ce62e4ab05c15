/*
 * Screen that lists either one category's ringtones or the favorite ringtones, chosen by the type
 * intent extra; sequence indexes the category tables in RingtoneConfig. onCreate sets the layout,
 * attaches a RingtoneAdapter and fills it from RingtoneStore, then builds the collapsing toolbar
 * and loads the banner ad. Views are fetched through findCachedView, which memoizes findViewById
 * by id. Clearing the adapter in onDestroy lets it leave the event bus.
 */
package com.elremex.ringtone.download;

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
import com.elremex.ringtone.adapter.RingtoneAdapter;
import com.elremex.ringtone.utils.RingtoneConfig;
import com.elremex.ringtone.utils.RingtoneData;
import com.elremex.ringtone.utils.RingtoneStore;
import com.elremex.ringtone.utils.RingtoneUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.HashMap;

public final class CategoryDownloadActivity extends RingtoneActivity {
    public RingtoneAdapter ringtoneAdapter;
    /**
     * Id-to-View map, created lazily and used only by findCachedView.
     */
    private HashMap viewCache;
    private int sequence = -1;
    private int type = -1;

    private final void setupToolbar() {
        // Any type other than typeCategory takes the favorites branch, including the default 0.
        if (this.type == DownloadTypes.getTypeCategory()) {
            Object obj = RingtoneConfig.getCategoryNames().get(this.sequence);
            String str = (String) obj;
            // The thumbnail map is keyed by category name; with no entry, the layout's own image
            // stays.
            Integer num = (Integer) RingtoneConfig.getAlternateThumbnailMap().get(str);
            if (num != null) {
                ((ImageView) findCachedView(ResourceIds.toolbar_bg)).setImageBitmap(RingtoneUtils.loadDrawableBitmap(num.intValue()));
            }
            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findCachedView(ResourceIds.collapsing_toolbar);
            collapsingToolbarLayout.setTitle(str);
        } else {
            ((ImageView) findCachedView(ResourceIds.toolbar_bg)).setImageResource(R.drawable.main_gradient);
            CollapsingToolbarLayout collapsingToolbarLayout2 = (CollapsingToolbarLayout) findCachedView(ResourceIds.collapsing_toolbar);
            collapsingToolbarLayout2.setTitle(getString(R.string.my_favorites));
        }
        setSupportActionBar((Toolbar) findCachedView(ResourceIds.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onEvent(int i, Object obj) {
    }

    /**
     * A null from findViewById is stored but still reads as a miss, so an absent view is looked up
     * again on every call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_category_download);
        // Missing extras default to 0: type 0 shows favorites, and sequence 0 picks the first
        // category.
        this.type = getIntent().getIntExtra("type", 0);
        this.sequence = getIntent().getIntExtra("sequence", 0);
        this.ringtoneAdapter = new RingtoneAdapter(this);
        RecyclerView recyclerView = (RecyclerView) findCachedView(ResourceIds.recycler_view);
        recyclerView.setAdapter(this.ringtoneAdapter);
        if (this.type == DownloadTypes.getTypeCategory()) {
            // The same sequence index picks the category id here and the name in setupToolbar, so
            // both RingtoneConfig lists must be in the same order.
            Object obj = RingtoneConfig.getNumberedIds().get(this.sequence);
            this.ringtoneAdapter.setRingtones(RingtoneStore.getRingtonesByCategory(((Number) obj).intValue()));
        } else {
            ArrayList<RingtoneData> favoriteRingtones = RingtoneStore.getFavoriteRingtones();
            this.ringtoneAdapter.setRingtones(favoriteRingtones);
            // Only the favorites branch shows or hides the empty placeholder; the category branch
            // leaves it as the layout set it.
            if (favoriteRingtones.size() == 0) {
                RelativeLayout relativeLayout = (RelativeLayout) findCachedView(ResourceIds.no_ringtones_layout);
                relativeLayout.setVisibility(View.VISIBLE);
                TextView textView = (TextView) findCachedView(ResourceIds.no_ringtones_text);
                textView.setText(getString(R.string.favorite_no_ringtones));
            } else {
                RelativeLayout relativeLayout2 = (RelativeLayout) findCachedView(ResourceIds.no_ringtones_layout);
                relativeLayout2.setVisibility(View.GONE);
            }
        }
        RecyclerView recyclerView2 = (RecyclerView) findCachedView(ResourceIds.recycler_view);
        recyclerView2.setLayoutManager(new LinearLayoutManager(this));
        setupToolbar();
        AdView adView = (AdView) findCachedView(ResourceIds.adView);
        RingtoneUtils.loadAd(adView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((RecyclerView) findCachedView(ResourceIds.recycler_view)).setAdapter(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's up arrow is handled here, and it acts like the back key.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        super.onBackPressed();
        return true;
    }
}
