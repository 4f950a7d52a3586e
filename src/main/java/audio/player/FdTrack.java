/*
 * Its constructor runs throw null, raising NullPointerException, so no instance can be built.
 */
package audio.player;

public final class FdTrack
{
    public FdTrack()
    {
        throw null;
    }

    @Override
    public String toString()
    {
        return "FdTrack{Fd=null, Length=0}";
    }
}
