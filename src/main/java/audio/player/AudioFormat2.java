/*
 * Captures the sample rate and channel count of a decoded MediaFormat, so the player can rebuild
 * its AudioTrack and describe each 256-sample chunk to the effects; toString prints both values.
 */
package audio.player;

import android.media.MediaFormat;
import androidx.annotation.NonNull;

public final class AudioFormat2
{
    public final int sampleRate;
    public int channelCount;

    public AudioFormat2(@NonNull MediaFormat format)
    {
        sampleRate = format.getInteger("sample-rate");
        channelCount = format.getInteger("channel-count");
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("Audio Format{");
        sb.append("Sample Rate=")
                .append(sampleRate)
                .append(", Channel Count=");
        return sb.append(channelCount).append('}').toString();
    }
}
