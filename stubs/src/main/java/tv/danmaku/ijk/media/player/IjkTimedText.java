/*
 * Replacement for ijkplayer's IjkTimedText: the text and bounds of a subtitle cue, made here from
 * android.media.TimedText by AndroidMediaPlayer.
 */
package tv.danmaku.ijk.media.player;

import android.graphics.Rect;

public final class IjkTimedText {
    private final Rect mTextBounds;
    private final String mTextChars;

    public IjkTimedText(Rect bounds, String text) {
        mTextBounds = bounds;
        mTextChars = text;
    }

    public Rect getBounds() {
        return mTextBounds;
    }

    public String getText() {
        return mTextChars;
    }
}
