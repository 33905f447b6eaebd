/*
 * Lists bundled tracks as text-only rows from the item_track_offline layout, one per TrackOffline
 * in the supplied list. Binding sets only the title, so the row layout needs just a track_title
 * view.
 */
package com.torvevia.master.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvevia.master.R;
import com.torvevia.master.item.TrackOffline;

import java.util.List;

@SuppressWarnings("ALL")
public class TrackAdapterOffline extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    Context context;
    /**
     * Every element must be a TrackOffline, or the cast in onBindViewHolder throws
     * ClassCastException.
     */
    List<Object> trackofflinelist;

    public TrackAdapterOffline(Context context, List<Object> trackofflinelist) {
        this.context = context;
        this.trackofflinelist = trackofflinelist;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_track_offline, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolder trackofflineholder = (ViewHolder)holder;

        TrackOffline track = (TrackOffline) trackofflinelist.get(position);

        // Only the title is bound; any other views in the row layout keep their inflated defaults.
        trackofflineholder.track_title.setText(track.getTrackTitle());
    }

    @Override
    public int getItemCount() {
        return trackofflinelist.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The only view cached per row, found once in the constructor to avoid repeated lookups on
         * rebinding.
         */
        TextView track_title;

        public ViewHolder(View v) {
            super(v);

            track_title = v.findViewById(R.id.track_title);
        }
    }
}
