/*
 * Replacement for ijkplayer's IjkMediaPlayer. The real one plays through ijkplayer's native ffmpeg
 * libraries, which are not here; this one hands playback on to android.media.MediaPlayer (it extends
 * AndroidMediaPlayer). The ffmpeg/player options the app sets (rtsp_transport, http_proxy,
 * overlay-format, safe, dns_cache_clear, protocol_whitelist, mediacodec) have no MediaPlayer
 * equivalent: setOption records them and applies none.
 */
package tv.danmaku.ijk.media.player;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int SDL_FCC_RV32 = 0x32335652; // 'RV32'

    /** Options as set, keyed "category:name"; recorded only, MediaPlayer has no such settings. */
    final Map<String, String> mOptions = new LinkedHashMap<>();

    public IjkMediaPlayer() {
        super();
    }

    public void setOption(int category, String name, String value) {
        mOptions.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        mOptions.put(category + ":" + name, String.valueOf(value));
    }
}
