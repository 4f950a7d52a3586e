/*
 * Mutable status code set by the EventHandler and copied into each PositionSnapshot.
 */
package audio.player;

public final class PlaybackPosition
{
    public int state = 0;
}
