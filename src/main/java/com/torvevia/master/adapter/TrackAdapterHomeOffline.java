/*
 * Shows one row per list element using the same item_track_home layout as the online home list,
 * but every element must be a TrackOffline. No per-track image is loaded: each row gets the
 * bundled icon512 drawable and the track's title.
 */
package com.torvevia.master.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.torvevia.master.R;
import com.torvevia.master.item.TrackOffline;

import java.util.List;

@SuppressWarnings("ALL")
public class TrackAdapterHomeOffline extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    Context context;
    /**
     * The constructor stores the caller's list reference, so rows reflect whatever that list holds
     * when the RecyclerView next binds.
     */
    List<Object> trackhomelistoff;

    public TrackAdapterHomeOffline(Context context, List<Object> trackhomelistoff) {
        this.context = context;
        this.trackhomelistoff = trackhomelistoff;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.item_track_home, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolder trackviewholder = (ViewHolder)holder;

        // Any element that is not a TrackOffline at this position throws ClassCastException here.
        TrackOffline track = (TrackOffline) trackhomelistoff.get(position);

        // The image is set again on every bind even though it is always the same drawable, so
        // recycled holders stay consistent.
        Glide.with(context).load(R.drawable.icon512).into(trackviewholder.track_image);
        trackviewholder.track_title.setText(track.getTrackTitle());

    }

    @Override
    public int getItemCount() {
        // Row count follows the list size; an empty list shows nothing.
        return trackhomelistoff.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        CircularImageView track_image;
        TextView track_title;

        public ViewHolder(View v) {
            super(v);

            track_image = v.findViewById(R.id.track_image);
            track_title = v.findViewById(R.id.track_title);
        }
    }
}
