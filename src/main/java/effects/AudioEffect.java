package effects;

import audio.player.AudioFormat2;

/**
 * Processing between the decoder and the AudioTrack: told the decoded format before a track is
 * built for it, then given each 256-sample chunk.
 */
public interface AudioEffect
{
    /**
     * Called with the decoded format before the AudioTrack is built. The player builds the track
     * from the same object and ignores the result, so a change of layout (e.g. mono in, stereo
     * out) is made on the given format.
     */
    AudioFormat2 configure(AudioFormat2 format);

    /**
     * Returns the samples to write to the track in place of the given chunk.
     */
    short[] process(short[] input, AudioFormat2 format);
}
