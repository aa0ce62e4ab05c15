/*
 * Feeds a RecyclerView with ringtone rows and ad rows, and tracks which row is expanded.
 * setRingtones copies the list, inserts placeholder entries with id -1, and builds a statusList of
 * the same length. getItemViewType and onCreateViewHolder turn placeholders into ad holders, and
 * onBindViewHolder gives each holder its entry and status. Row-expanded events from EventBus reach
 * updateSelection, and detaching from the RecyclerView unregisters the adapter and releases the
 * holders.
 */
package com.elremex.ringtone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elremex.ringtone.R;
import com.elremex.ringtone.RingtoneActivity;
import com.elremex.ringtone.utils.EventBus;
import com.elremex.ringtone.utils.EventObserver;
import com.elremex.ringtone.utils.ExpandedStatus;
import com.elremex.ringtone.utils.RingtoneData;
import com.elremex.ringtone.utils.RingtoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class RingtoneAdapter extends RecyclerView.Adapter<BaseViewHolder> implements EventObserver {
    private final int adViewTypeBase;
    private final RingtoneActivity activity;
    private final ArrayList<RingtoneData> ringtoneList;
    private final int ringtoneViewType;
    private final ArrayList<ExpandedStatus> statusList;
    /**
     * Each holder that has been bound is kept here so onDetachedFromRecyclerView can release it;
     * the set stops a rebound holder from being counted twice.
     */
    private final HashSet<BaseViewHolder> holders = new HashSet<>();

    public RingtoneAdapter(RingtoneActivity activity) {
        this.activity = activity;
        this.adViewTypeBase = 1000;
        this.ringtoneViewType = 1;
        // This registration is undone only in onDetachedFromRecyclerView.
        EventBus.addObserver(EventBus.getRowExpandedEvent(), this);
        this.ringtoneList = new ArrayList<>();
        this.statusList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.ringtoneList.size();
    }

    @Override
    public void onEvent(int eventCode, Object obj) {
        if (eventCode == EventBus.getRowExpandedEvent() && obj != null) {
            updateSelection(obj);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
        this.holders.add(baseViewHolder);
        HashMap<String, Object> hashMap = new HashMap<>();
        // ringtoneList and statusList share indexes, so one position picks both the entry and its
        // flag; the holder reads them under the keys ringtone and status.
        Object obj = this.ringtoneList.get(i);
        hashMap.put("ringtone", obj);
        Object obj2 = this.statusList.get(i);
        hashMap.put("status", obj2);
        baseViewHolder.bind(i, hashMap);
    }

    // Expands only the item whose ringtone id equals the given id.
    public final void updateSelection(Object obj) {
        int i = 0;
        // i walks ringtoneList in step with statusList. An argument that is not an Integer
        // collapses every row.
        for (ExpandedStatus expandedStatus : this.statusList) {
            int id = this.ringtoneList.get(i).getId();
            expandedStatus.setExpanded(obj instanceof Integer && id == ((Integer) obj).intValue());
            i++;
        }
        // The flags change in place without notifying the adapter, so redrawing is left to
        // observers of the expansion-changed event.
        EventBus.notifyObservers(EventBus.getExpansionChangedEvent(), null);
    }

    public final void setRingtones(List<RingtoneData> list) {
        this.ringtoneList.clear();
        this.ringtoneList.addAll(list);
        // Entries with id -1 are shown as ad rows.
        if (RingtoneUtils.isHoneycombOrLater()) {
            // The size checks use the caller's list, but the second insert runs after the first,
            // so index 11 is in the shifted list. Example: 11 inputs give an ad at 2, inputs 2 to
            // 9 at 3 to 10, an ad at 11 and input 10 at 12.
            if (list.size() >= 2) {
                this.ringtoneList.add(2, new RingtoneData(-1, "", "", "", "", "", 0, "", "", "", 0, 0, 0));
            }
            if (list.size() >= 11) {
                this.ringtoneList.add(11, new RingtoneData(-1, "", "", "", "", "", 0, "", "", "", 0, 0, 0));
            }
        }
        // One collapsed status per entry, ads included, so both lists stay the same length and a
        // new list starts fully collapsed.
        this.statusList.clear();
        Iterator<RingtoneData> it = this.ringtoneList.iterator();
        while (it.hasNext()) {
            it.next();
            this.statusList.add(new ExpandedStatus(false));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int i) {
        Object obj = this.ringtoneList.get(i);
        if (((RingtoneData) obj).getId() == -1) {
            // Each ad position gets its own view type, for example 1002 and 1011, so an ad holder
            // is not reused at another ad position.
            return this.adViewTypeBase + i;
        }
        return this.ringtoneViewType;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == this.ringtoneViewType) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ringtone_item, viewGroup, false);
            return new RingtoneViewHolder(inflate, this.activity);
        }
        // Any type other than ringtoneViewType gets an ad holder.
        View inflate2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_item, viewGroup, false);
        return new AdViewHolder(inflate2, this.activity);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        EventBus.removeObserver(EventBus.getRowExpandedEvent(), this);
        for (BaseViewHolder holder : this.holders) {
            holder.release();
        }
    }
}
