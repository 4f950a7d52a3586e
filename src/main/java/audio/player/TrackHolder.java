/*
 * Holds the current AudioTrack, which AudioPlayer.reconfigure replaces on each format change.
 */
package audio.player;

import android.media.AudioTrack;

public final class TrackHolder
{
    public AudioTrack track;
}
