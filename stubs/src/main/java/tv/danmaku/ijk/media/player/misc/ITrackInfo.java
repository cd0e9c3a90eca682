/*
 * Replacement for ijkplayer's misc.ITrackInfo, with only the members the app uses. The track type
 * values are the same as android.media.MediaPlayer.TrackInfo's.
 */
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

    String getInfoInline();

    int getTrackType();
}
