/*
 * Searches two sources as the user types, case-insensitively: ringtones from RingtoneStore by name
 * and cached local songs from LocalSongs by title. Each text change cancels the previous
 * SearchTask and starts a new one, so only the latest query's results reach the MixedListAdapter.
 * A task returns one flat list: a section heading string, then that section's matching items. An
 * empty result brings back the no-ringtones placeholder, and blank queries clear the list without
 * starting a task.
 */
package com.elremex.ringtone.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.ringtone.R;
import com.elremex.ringtone.RingtoneActivity;
import com.elremex.ringtone.ResourceIds;
import com.elremex.ringtone.adapter.MixedListAdapter;
import com.elremex.ringtone.local2.LocalSongs;
import com.elremex.ringtone.utils.LocalSong;
import com.elremex.ringtone.utils.RingtoneData;
import com.elremex.ringtone.utils.RingtoneStore;
import com.elremex.ringtone.utils.TaskRunner;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public final class SearchActivity extends RingtoneActivity implements SearchView.OnQueryTextListener {
    private HashMap _$_findViewCache;
    private InputMethodManager inputMethodManager;
    /**
     * Last text handled by onQueryTextChange. A repeat of it is ignored, including the second call
     * made by onQueryTextSubmit.
     */
    private String lastQuery;
    public MixedListAdapter searchAdapter;
    /**
     * The only task whose results may still be shown; older tasks are cancelled and dropped when a
     * new query arrives or the activity is destroyed.
     */
    private SearchTask searchTask;

    final class SearchTask extends AsyncTask<String, Unit, ArrayList<Object>> {
        public SearchTask() {
        }

        /**
         * Builds the mixed result list for strArr[0]. Example: query "BELL" with ringtones
         * "Doorbell" and "Bell Tone" and no matching local songs gives [download heading, "Bell
         * Tone", "Doorbell"]. A section's heading is added only when that section has at least one
         * match.
         */
        protected ArrayList<Object> doInBackground(String... strArr) {
            Intrinsics.checkNotNullParameter(strArr, "params");
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();
            String str = strArr[0];
            for (RingtoneData ringtoneData : RingtoneStore.getRingtones()) {
                if (StringsKt.contains(ringtoneData.getName(), str, true)) {
                    arrayList2.add(ringtoneData);
                }
            }
            if (arrayList2.size() > 0) {
                if (arrayList2.size() > 1) {
                    // Sorting is skipped for a single match, since nothing could move.
                    CollectionsKt.sortWith(arrayList2, new NameComparator());
                }
                arrayList.add(SearchActivity.this.getString(R.string.download_title));
                arrayList.addAll(arrayList2);
            }
            ArrayList arrayList3 = new ArrayList();
            // Null before LocalSongs has finished its first refresh; in that case the local
            // section is left out.
            ArrayList cachedSongs = LocalSongs.getCachedSongs();
            if (cachedSongs != null) {
                Iterator it = cachedSongs.iterator();
                while (it.hasNext()) {
                    LocalSong localSong = (LocalSong)it.next();
                    if (StringsKt.contains(localSong.getTitle(), str, true)) {
                        arrayList3.add(localSong);
                    }
                }
            }
            if (arrayList3.size() > 0) {
                if (arrayList3.size() > 1) {
                    CollectionsKt.sortWith(arrayList3, new LocalNameComparator());
                }
                arrayList.add(SearchActivity.this.getString(R.string.local_title));
                arrayList.addAll(arrayList3);
            }
            return arrayList;
        }

        /**
         * Each new query cancels the previous task with cancel(false), and AsyncTask skips
         * onPostExecute for a cancelled task, so only the newest task delivers results here.
         */
        protected void onPostExecute(ArrayList<Object> arrayList) {
            Intrinsics.checkNotNullParameter(arrayList, "result");
            super.onPostExecute(arrayList);
            // onQueryTextChange hides the placeholder before each new search, so it reappears only when the
            // latest completed search found nothing.
            if (arrayList.isEmpty()) {
                RelativeLayout relativeLayout = (RelativeLayout)SearchActivity.this._$_findCachedViewById(ResourceIds.no_ringtones_layout);
                Intrinsics.checkNotNullExpressionValue(relativeLayout, "no_ringtones_layout");
                relativeLayout.setVisibility(View.VISIBLE);
            }
            // The adapter receives the whole list, headings included, and it replaces what was
            // shown before.
            SearchActivity.this.getSearchAdapter().setItems(arrayList);
        }
    }

    /**
     * Orders local songs by title with compareValues, which uses plain String ordering and is
     * case-sensitive. For example, "Zen" sorts before "alarm" because uppercase letters come
     * before lowercase ones.
     */
    static final class LocalNameComparator<T> implements Comparator<T> {
        LocalNameComparator() {
        }

        public final int compare(T t, T t2) {
            LocalSong localSong2 = (LocalSong)t2;
            return ComparisonsKt.compareValues(((LocalSong)t).getTitle(), localSong2.getTitle());
        }
    }

    /**
     * Same ordering as LocalNameComparator, applied to ringtone names; elements must be
     * RingtoneData or the cast fails.
     */
    static final class NameComparator<T> implements Comparator<T> {
        NameComparator() {
        }

        public final int compare(T t, T t2) {
            RingtoneData ringtoneData2 = (RingtoneData)t2;
            return ComparisonsKt.compareValues(((RingtoneData)t).getName(), ringtoneData2.getName());
        }
    }

    /**
     * Submitting reuses the change handler, which returns early when the text equals lastQuery, so
     * a submit after typing starts no second search. The keyboard is then hidden.
     */
    public boolean onQueryTextSubmit(String str) {
        Intrinsics.checkNotNullParameter(str, "query");
        onQueryTextChange(str);
        hideKeyboard();
        return true;
    }

    /**
     * Throws UninitializedPropertyAccessException if called before onCreate assigns the adapter.
     */
    public final MixedListAdapter getSearchAdapter() {
        MixedListAdapter mixedListAdapter = this.searchAdapter;
        if (mixedListAdapter != null) {
            return mixedListAdapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("searchAdapter");
        throw null;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a task that finishes after destruction from calling onPostExecute on
        // this activity's views.
        if (this.searchTask != null) {
            this.searchTask.cancel(false);
        }
        ((RecyclerView)_$_findCachedViewById(ResourceIds.recycler_view)).setAdapter(null);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar)_$_findCachedViewById(ResourceIds.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        SearchView searchView = (SearchView)_$_findCachedViewById(ResourceIds.search_view);
        Intrinsics.checkNotNullExpressionValue(searchView, "search_view");
        // Expanding the search view and turning off iconified-by-default keep the text field open
        // from the start instead of showing a collapsed icon.
        searchView.setIconified(false);
        ((SearchView)_$_findCachedViewById(ResourceIds.search_view)).setIconifiedByDefault(false);
        ((SearchView)_$_findCachedViewById(ResourceIds.search_view)).setOnQueryTextListener(this);
        // Held for hideKeyboard.
        this.inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        this.searchAdapter = new MixedListAdapter(this);
        RecyclerView recyclerView = (RecyclerView)_$_findCachedViewById(ResourceIds.recycler_view);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "recycler_view");
        MixedListAdapter mixedListAdapter = this.searchAdapter;
        if (mixedListAdapter != null) {
            recyclerView.setAdapter(mixedListAdapter);
            RecyclerView recyclerView2 = (RecyclerView)_$_findCachedViewById(ResourceIds.recycler_view);
            Intrinsics.checkNotNullExpressionValue(recyclerView2, "recycler_view");
            recyclerView2.setLayoutManager(new LinearLayoutManager(this));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("searchAdapter");
        throw null;
    }

    /**
     * Hides the soft keyboard using the search view's window token and clears the view's focus.
     * Nothing happens if the search view isn't found, and the keyboard step is skipped if the
     * input method service was unavailable.
     */
    private final void hideKeyboard() {
        if (((SearchView)_$_findCachedViewById(ResourceIds.search_view)) != null) {
            InputMethodManager inputMethodManager2 = this.inputMethodManager;
            if (inputMethodManager2 != null) {
                SearchView searchView = (SearchView)_$_findCachedViewById(ResourceIds.search_view);
                Intrinsics.checkNotNullExpressionValue(searchView, "search_view");
                inputMethodManager2.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
            ((SearchView)_$_findCachedViewById(ResourceIds.search_view)).clearFocus();
        }
    }

    public boolean onQueryTextChange(String str) {
        Intrinsics.checkNotNullParameter(str, "newText");
        // Identical text is ignored, so repeated callbacks don't restart the search.
        if (Intrinsics.areEqual(str, this.lastQuery)) {
            return true;
        }
        SearchTask searchTask2 = this.searchTask;
        if (searchTask2 != null) {
            // cancel(false) lets doInBackground run to completion but prevents onPostExecute from
            // being called for this task.
            searchTask2.cancel(false);
            this.searchTask = null;
        }
        this.lastQuery = str;
        // Whitespace-only text counts as blank: the list is cleared directly, and no task is left
        // running.
        if (StringsKt.isBlank(str)) {
            MixedListAdapter mixedListAdapter = this.searchAdapter;
            if (mixedListAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("searchAdapter");
                throw null;
            } else {
                mixedListAdapter.clearItems();
            }
        } else {
            this.searchTask = new SearchTask();
            TaskRunner.execute(this.searchTask, new String[]{str});
        }
        // Hidden on every new query. SearchTask.onPostExecute shows it again only if that search
        // comes back empty, and a blank query leaves it hidden.
        RelativeLayout relativeLayout = (RelativeLayout)_$_findCachedViewById(ResourceIds.no_ringtones_layout);
        Intrinsics.checkNotNullExpressionValue(relativeLayout, "no_ringtones_layout");
        relativeLayout.setVisibility(View.GONE);
        return true;
    }

    /**
     * Events are ignored on this screen; each search reads the local cache as it stood when the
     * search ran.
     */
    @Override
    public void onEvent(int i, Object obj) {
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Up goes through this activity's normal back handling.
        onBackPressed();
        return true;
    }

    /**
     * Caches id-to-view lookups in _$_findViewCache, filling each entry on its first request; a
     * null result is stored but looked up again next time.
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
