/*
 * Holds one bundled track unchanged after construction.
 */
package com.torvevia.master.item;

/**
 * One bundled track: its title, its MP3 under assets/mp3 and the asset path of its lyrics.
 */
public class TrackOffline
{
    String trackTitle;
    /**
     * A file name under assets/mp3, such as morning_light.mp3 in the tests, rather than a full
     * path.
     */
    String trackUrl;
    String trackLyricUrl;

    public TrackOffline(String trackTitle, String trackUrl, String trackLyricUrl) {
        this.trackTitle = trackTitle;
        this.trackUrl = trackUrl;
        this.trackLyricUrl = trackLyricUrl;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public String getTrackLyricUrl() {
        return trackLyricUrl;
    }
}
