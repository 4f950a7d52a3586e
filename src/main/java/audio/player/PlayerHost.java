/*
 * Lets DecoderThread reach its AudioPlayer through the Host interface.
 */
package audio.player;

public final class PlayerHost
        implements DecoderThread.Host
{
    public final AudioPlayer player;

    public PlayerHost(AudioPlayer player)
    {
        this.player = player;
    }

}
