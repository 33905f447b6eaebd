/*
 * Shows one row per list element using the item_track_home layout, where every element must be a
 * Track. Each bind loads the track image through Glide into a circular image view, with the
 * icon512 drawable shown if that load fails, and sets the title text.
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
import com.torvevia.master.item.Track;

import java.util.List;

@SuppressWarnings("ALL")
public class TrackAdapterHome extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    Context context;
    /**
     * The constructor stores the caller's list reference, so rows reflect whatever that list holds
     * when the RecyclerView next binds.
     */
    List<Object> trackhomelist;

    public TrackAdapterHome(Context context, List<Object> trackhomelist) {
        this.context = context;
        this.trackhomelist = trackhomelist;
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

        // Any element that is not a Track at this position throws ClassCastException here.
        Track track = (Track) trackhomelist.get(position);

        // Glide replaces the image on each bind, so a recycled holder never keeps the previous
        // row's picture.
        Glide.with(context).load(track.getTrackImg()).error(R.drawable.icon512).into(trackviewholder.track_image);
        trackviewholder.track_title.setText(track.getTrackTitle());

    }

    @Override
    public int getItemCount() {
        // An empty list yields zero rows and onBindViewHolder is never called.
        return trackhomelist.size();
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
