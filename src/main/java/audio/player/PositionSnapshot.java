/*
 * Fixed copy of a PlaybackPosition's status code, taken when a status message is handled; a null
 * position throws.
 */
package audio.player;

import androidx.annotation.NonNull;

public final class PositionSnapshot
{
    public final int state;

    public PositionSnapshot(@NonNull PlaybackPosition position)
    {
        if(position == null) throw new NullPointerException("position");
        this.state = position.state;

    }

}
