package com.elremex.ringtone.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public BaseViewHolder(View itemView) {
        super(itemView);
        // Every row view is clickable, so each concrete holder must supply onClick.
        itemView.setOnClickListener(this);
    }

    public abstract void bind(int position, HashMap<String, Object> payloads);

    /** Called when the holder's list is closed. A holder that joined the event bus leaves it here. */
    public void release() {
    }
}
