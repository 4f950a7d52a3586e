/*
 * Carries decoded samples across output buffers: window keeps up to 256 leftovers; source, start
 * and size track the current buffer.
 */
package audio.player;

public final class RingBuffer
{
    public final short[] window;
    public short[] source;
    public int start;
    public int size;
    public int carry;

    public RingBuffer()
    {
        this.window = new short[DecoderThread.TARGET_BUFFER_LIMIT];
        this.carry = 0;
    }

}
