/*
 * Holds one parsed track unchanged after construction; the lists read it through the getters, and
 * the duration and like count are stored without a getter.
 */
package com.torvevia.master.item;

/**
 * One track of the track API, as FragmentMusicOnline and FragmentSearchMusic parse it.
 */
public class Track
{
    String trackTitle;
    String trackImg;
    String trackUrl;
    String trackUser;
    String trackLink;
    int trackDuration;
    int trackLikes;

    /**
     * Arguments go in field order, five strings then duration and likes; swapping two strings
     * still compiles.
     */
    public Track(String trackTitle, String trackImg, String trackUrl, String trackUser, String trackLink, int trackDuration, int trackLikes) {
        this.trackTitle = trackTitle;
        this.trackImg = trackImg;
        this.trackUrl = trackUrl;
        this.trackUser = trackUser;
        this.trackLink = trackLink;
        this.trackDuration = trackDuration;
        this.trackLikes = trackLikes;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getTrackImg() {
        return trackImg;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public String getTrackUser() {
        return trackUser;
    }

    public String getTrackLink() {
        return trackLink;
    }
}
