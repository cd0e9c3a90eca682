/*
 * Replacement for ijkplayer's misc.AndroidTrackInfo: an ITrackInfo over
 * android.media.MediaPlayer.TrackInfo. getInfoInline is the TrackInfo's own text
 * ("android.media.MediaPlayer$TrackInfo{AUDIO, ...}"), which the app's player parses.
 */
package tv.danmaku.ijk.media.player.misc;

import android.media.MediaPlayer;

public class AndroidTrackInfo implements ITrackInfo {
    private final MediaPlayer.TrackInfo mTrackInfo;

    public static AndroidTrackInfo[] fromMediaPlayer(MediaPlayer mp) {
        MediaPlayer.TrackInfo[] trackInfos = mp.getTrackInfo();
        if (trackInfos == null) {
            return new AndroidTrackInfo[0];
        }
        AndroidTrackInfo[] result = new AndroidTrackInfo[trackInfos.length];
        for (int i = 0; i < trackInfos.length; i++) {
            result[i] = new AndroidTrackInfo(trackInfos[i]);
        }
        return result;
    }

    private AndroidTrackInfo(MediaPlayer.TrackInfo trackInfo) {
        mTrackInfo = trackInfo;
    }

    @Override
    public String getInfoInline() {
        return mTrackInfo != null ? mTrackInfo.toString() : "N/A";
    }

    @Override
    public int getTrackType() {
        return mTrackInfo != null ? mTrackInfo.getTrackType() : 0;
    }
}
