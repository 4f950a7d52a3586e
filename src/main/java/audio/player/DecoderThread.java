/*
 * Decodes the first track of a media source with MediaCodec in asynchronous mode on a
 * HandlerThread and streams the PCM into the player's AudioTrack. Commands arrive as Messages on
 * handler; START, PAUSE and SEEK are checked by transition(), a bit-mask state machine that posts
 * status codes and errors to the player's EventHandler. The codec callbacks feed compressed
 * samples from the extractor, cut each decoded buffer into 256-sample chunks with leftovers
 * carried in a RingBuffer, pass chunks through the optional effects and write them, then hold the
 * output buffer while not playing until DECODE_START returns it. A source command (DECODE_FILE or
 * DECODE_DESCRIPTOR) has to bring the thread to STOP before START, PAUSE or SEEK are accepted. The
 * codec and extractor fields are shared between the handler, the callbacks and quit(), and
 * releaseResources() clears them together.
 */
package audio.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import effects.AudioEffect;
import errors.PlayerException;

public final class DecoderThread
        extends HandlerThread
{
    /**
     * Chunk length in 16-bit samples and the size of the carry window; the chunking loop uses the
     * literal 256, so both must change together.
     */
    static final int TARGET_BUFFER_LIMIT = 256;

    /**
     * Each use casts mHost to PlayerHost to reach the player, so any other Host implementation
     * would fail with ClassCastException.
     */
    public final Host mHost;
    /**
     * Holds one State bit; transition() is the only place that changes it.
     */
    public int mState = State.UNINITIALIZED;
    /**
     * Bytes of the current compressed sample still in the 64 KiB input buffer and not yet queued;
     * zero or less means the next input callback reads a new sample.
     */
    public int mPendingBytes = 0;
    public boolean playing = false;
    /**
     * Together with outputBufferIndex, marks an output buffer already written to the track but not
     * yet returned to the codec; it is returned at once while playing, otherwise by DECODE_START.
     */
    public volatile boolean outputReady = false;
    public int outputBufferIndex;
    public boolean paused = false;
    /**
     * Starts as the extractor's track format and is replaced by the codec's output format on a
     * format change; entering STOP rebuilds the AudioTrack from it.
     */
    public MediaFormat format;
    public MediaExtractor extractor;
    public MediaCodec codec;
    /**
     * Created in onLooperPrepared, so it is null until the thread's looper is running; commands
     * are posted here.
     */
    public Handler handler;

    /**
     * The thread is started inside the constructor, so onLooperPrepared and its first transition
     * can run before the caller's constructor finishes.
     */
    public DecoderThread(@NonNull PlayerHost host)
    {
        super("DecoderThread");

        mHost = host;

        start();
    }

    /**
     * Accepts a format only if both channel-count and sample-rate are present and there are at
     * most 2 channels; on rejection the extractor is released and set to null. Example: 2 channels
     * gives true, 4 channels gives false, and a missing key gives false without reading
     * channel-count.
     */
    public boolean isFormatSupported(MediaFormat format)
    {
        boolean hasKeys = false;
        boolean channelsSupported = false;
        {
            if(format.containsKey("channel-count") &&
                    format.containsKey("sample-rate"))
            {
                hasKeys = true;
            } else
            {
                extractor.release();
                extractor = null;
                hasKeys = channelsSupported;
            }
        }
        if(hasKeys && format.getInteger("channel-count") > 2)
        {
            extractor.release();
            extractor = null;
            channelsSupported = false;
        } else
        {
            channelsSupported = true;
        }
        return channelsSupported && hasKeys;
    }

    /**
     * Creates the decoder by MIME type and installs the async callbacks; the 64 KiB compressed
     * input buffer, the carry RingBuffer and the 256-sample chunk array are allocated once per
     * codec and shared by every callback. It must run before codec.configure, since MediaCodec
     * requires the callback to be set before configure for asynchronous mode.
     */
    public void startCodec(String codecName)
    {
        try
        {
            codec = MediaCodec.createDecoderByType(codecName);
            final ByteBuffer input = ByteBuffer.allocate(65536);
            final RingBuffer ringBuffer = new RingBuffer();
            final short srcBuffer[] = new short[TARGET_BUFFER_LIMIT];
            codec.setCallback(new MediaCodec.Callback()
            {
                // Codec errors are posted as EVENT_ON_ERROR wrapped in a PlayerException; the
                // decoder state is left unchanged.
                public final void onError(@NonNull MediaCodec mediaCodec, @NonNull MediaCodec.CodecException codecException)
                {
                    DecoderThread.DecoderException exception = new DecoderThread.DecoderException(codecException.getMessage(), codecException.getCause());
                    AudioPlayer player = ((PlayerHost) mHost).player;
                    player.eventHandler.sendMessage(player.eventHandler.obtainMessage(AudioPlayer.EVENT_ON_ERROR, new PlayerException(exception.getMessage(), exception)));
                    codecException.printStackTrace();
                }

                // Fills one codec input buffer per call and splits a compressed sample larger than
                // the buffer over several calls. Example: a 10000-byte sample with 4096-byte
                // buffers queues 4096, 4096 and then 1808 bytes, and only the first call reads and
                // advances the extractor.
                public final void onInputBufferAvailable(@NonNull MediaCodec mediaCodec, int index)
                {
                    ByteBuffer byteBuffer;
                    int capacity;
                    long sampleTime;
                    byteBuffer = mediaCodec.getInputBuffer(index);
                    if(byteBuffer != null)
                    {
                        byteBuffer.clear();
                        capacity = byteBuffer.capacity();
                        sampleTime = extractor.getSampleTime() / 1000L;
                        if (mPendingBytes <= 0)
                        {
                            mPendingBytes = extractor.readSampleData(input, 0);
                            if(mPendingBytes <= 0)
                            {
                                // readSampleData reports no further sample with a negative size;
                                // an empty buffer with flag 4, MediaCodec's end-of-stream flag,
                                // tells the codec that input has ended.
                                mediaCodec.queueInputBuffer(index, 0, 0, sampleTime, 4);
                                return;
                            }
                            // Advancing only after a fresh read keeps a sample that is still being
                            // split from being skipped.
                            extractor.advance();
                        }

                        // input.get continues from where the previous call stopped, so the pieces
                        // of one sample are queued in order.
                        if(mPendingBytes >= capacity)
                        {
                            byte bytes[] = new byte[capacity];
                            input.get(bytes);
                            byteBuffer.put(bytes, 0, capacity);
                            mediaCodec.queueInputBuffer(index, 0, capacity, sampleTime, 0);
                            mPendingBytes = mPendingBytes - capacity;
                        } else
                        {
                            byte bytes[] = new byte[mPendingBytes];
                            input.get(bytes);
                            byteBuffer.put(bytes, 0, mPendingBytes);
                            mediaCodec.queueInputBuffer(index, 0, mPendingBytes, sampleTime, 0);
                            mPendingBytes = 0;
                        }
                    }
                }

                public final void onOutputBufferAvailable(@NonNull MediaCodec mediaCodec, int index, @NonNull MediaCodec.BufferInfo bufferInfo)
                {
                    // Flag value 4 is end of stream: no samples are written and status 7 is posted
                    // to the player.
                    if(bufferInfo.flags == 4)
                    {
                        outputReady = false;
                        AudioPlayer player = ((PlayerHost) mHost).player;
                        player.eventHandler.sendMessage(player.eventHandler.obtainMessage(AudioPlayer.EVENT_ON_MEDIA_STATUS, 7, -1));
                        return;
                    }
                    // The index is kept so the buffer can be returned to the codec later if
                    // playback is not running.
                    outputBufferIndex = index;
                    outputReady = true;

                    {
                        boolean fullChunk;
                        ByteBuffer byteBuffer = mediaCodec.getOutputBuffer(index);
                        if(byteBuffer != null)
                        {
                            // Decoded bytes are read as 16-bit PCM samples; the view's limit gives
                            // how many samples this buffer holds.
                            ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
                            int count = shortBuffer.limit();
                            short samples[] = new short[count];
                            shortBuffer.get(samples, 0, count);
                            ringBuffer.source = samples;
                            ringBuffer.size = count;
                            ringBuffer.start = 0;
                            // Emit fixed-size chunks; samples that don't fill a chunk are kept for the next buffer
                            do
                            {
                                // A chunk is full only when carried plus new samples exceed 256; a
                                // total of exactly 256 is carried, so carry never exceeds the
                                // window. Example: carry 0 and 600 new samples emit chunks
                                // starting at 0 and 256 and carry 88; a next buffer of 300 emits
                                // 88 carried plus 168 new, then carries 132.
                                if(ringBuffer.size + ringBuffer.carry <= 256)
                                {
                                    fullChunk = false;
                                } else
                                {
                                    fullChunk = true;
                                }
                                if(fullChunk)
                                {
                                    // Carried samples fill the front of the chunk and only enough
                                    // new samples to reach 256 are taken; the carry is then
                                    // emptied.
                                    if(ringBuffer.carry > 0)
                                    {
                                        System.arraycopy(ringBuffer.window, 0, srcBuffer, 0, ringBuffer.carry);
                                        System.arraycopy(ringBuffer.source, ringBuffer.start, srcBuffer, ringBuffer.carry, 256 - ringBuffer.carry);
                                        ringBuffer.size = ringBuffer.size - (256 - ringBuffer.carry);
                                        ringBuffer.start = ringBuffer.start + (256 - ringBuffer.carry);
                                        ringBuffer.carry = 0;
                                    } else
                                    {
                                        System.arraycopy(ringBuffer.source, ringBuffer.start, srcBuffer, 0, 256);
                                        ringBuffer.size = ringBuffer.size - 256;
                                        ringBuffer.start = ringBuffer.start + 256;
                                    }
                                } else
                                {
                                    // Leftover samples are appended after any existing carry and
                                    // the source reference is dropped; this branch ends the loop.
                                    System.arraycopy(ringBuffer.source, ringBuffer.start, ringBuffer.window, ringBuffer.carry, ringBuffer.size);
                                    ringBuffer.start = ringBuffer.start + ringBuffer.size;
                                    ringBuffer.carry = ringBuffer.carry + ringBuffer.size;
                                    ringBuffer.size = 0;
                                    ringBuffer.source = null;
                                }
                                if(fullChunk)
                                {
                                    short[] buffer = srcBuffer;
                                    // Every chunk cut from one output buffer is stamped with that
                                    // buffer's presentation time, and the effects are told the
                                    // codec's current output format.
                                    long timeStamp = bufferInfo.presentationTimeUs;
                                    MediaFormat outputFormat = mediaCodec.getOutputFormat();
                                    AudioPlayer player = ((PlayerHost) mHost).player;
                                    if(buffer != null)
                                    {
                                        TrackHolder holder = player.trackHolder;

                                        final AudioEffect effects = player.effects;
                                        if(effects != null)
                                        {
                                            // The effect may return a different array; its full
                                            // length is written.
                                            buffer = effects.process(buffer, new AudioFormat2(outputFormat));
                                        }

                                        holder.track.write(buffer, 0, buffer.length);
                                        // One timestamp message is posted per written chunk, so a
                                        // 600-sample buffer with no carry posts two.
                                        player.eventHandler.sendMessage(player.eventHandler.obtainMessage(AudioPlayer.EVENT_ON_TIMESTAMP, timeStamp));
                                    }
                                }
                            } while(fullChunk);

                            // The buffer is returned only while playing; otherwise
                            // outputBufferIndex and outputReady stay set so DECODE_START can
                            // return it. Chunks are written before this check, so a paused decoder
                            // still writes the buffer it was handed.
                            if(codec != null && playing && outputReady)
                            {
                                outputReady = false;
                                codec.releaseOutputBuffer(index, false);
                                return;
                            }

                        } else
                        {
                            return;
                        }
                    }
                }

                public final void onOutputFormatChanged(@NonNull MediaCodec mediaCodec, @NonNull MediaFormat mediaFormat)
                {
                    // Stores the new output format and rebuilds the effects configuration and the
                    // AudioTrack to match it.
                    format = mediaFormat;
                    AudioPlayer.reconfigure(((PlayerHost) mHost).player, new AudioFormat2(mediaFormat));
                }

            });

        } catch (IOException e)
        {
            // If the decoder cannot be created, codec and extractor are released and the caller is
            // ended with an Error.
            releaseResources();
            throw new Error(e);
        }
    }

    /**
     * Synchronized together with quit(). It resets the per-stream counters, then stops and
     * releases the codec before the extractor. A held output buffer goes with the codec.
     */
    public synchronized void releaseResources()
    {
        playing = false;
        mPendingBytes = 0;
        outputBufferIndex = 0;
        outputReady = false;
        if(codec != null)
        {
            codec.stop();
            codec.release();
            codec = null;
        }
        if(extractor != null)
        {
            extractor.release();
            extractor = null;
        }
    }

    /**
     * @param state need representation constants of new state in {@link State}
     */
    public boolean transition(int state)
    {
        int mask;
        boolean allowed;
        // Mask of states from which the requested state may be entered
        switch (state)
        {
            // 29 = UNINITIALIZED | STOP | PLAYING | PAUSED.
            case State.INITIALIZING: { mask = 29; break;}
            // 30 = INITIALIZING | STOP | PLAYING | PAUSED, so a newly loaded track and a running
            // one can both go to STOP.
            case State.STOP: { mask = 30; break;}
            // 28 = STOP | PLAYING | PAUSED: playing needs a codec already configured and stopped,
            // playing or paused.
            case State.PLAYING: { mask = 28; break;}
            case State.PAUSED: { mask = 28; break;}
            // 60 = STOP | PLAYING | PAUSED | RELEASED.
            case State.RELEASED: { mask = 60; break;}
            // 63 = any state: quit() may come at any time.
            case State.UNINITIALIZED: { mask = 63; break;}
            // Any other value gets mask 0 and is always rejected.
            default: { mask = 0;}
        }

        // Example: PLAYING from STOP gives 28 & 4 = 4, allowed; from INITIALIZING it gives 28 & 2
        // = 0, so an error is posted and mState is unchanged.
        mask = mask & mState;

        if(mask > 0)
        {
            allowed = true;
        } else
        {
            StateException exception = new StateException("Wrong DecoderThread state : " + mState);
            AudioPlayer player = ((PlayerHost) mHost).player;
            player.eventHandler.sendMessage(player.eventHandler.obtainMessage(AudioPlayer.EVENT_ON_ERROR, new PlayerException(exception.getMessage(), exception)));
            allowed = false;
        }

        if(allowed)
        {
            mState = state;

            AudioPlayer player = ((PlayerHost) mHost).player;
            // Posted status codes differ from the State bits: INITIALIZING 1, STOP 2, PLAYING 3,
            // PAUSED 4, while UNINITIALIZED and RELEASED post nothing. Re-entering the current
            // state, as DECODE_SEEK does, posts the same status again.
            switch (state)
            {
                case State.INITIALIZING:
                {
                    player.eventHandler.sendMessage(player.eventHandler.obtainMessage(AudioPlayer.EVENT_ON_MEDIA_STATUS, 1, -1));
                    break;
                }
                case State.STOP:
                {
                    // Entering STOP rebuilds the AudioTrack from the decoder's current format, so
                    // a seek while stopped also replaces the track.
                    AudioPlayer.reconfigure(player, new AudioFormat2(player.decoder.format));
                    player.eventHandler.sendMessage(player.eventHandler.obtainMessage(AudioPlayer.EVENT_ON_MEDIA_STATUS, 2, -1));
                    break;
                }
                case State.PLAYING:
                {
                    player.eventHandler.sendMessage(player.eventHandler.obtainMessage(AudioPlayer.EVENT_ON_MEDIA_STATUS, 3, -1));
                    break;
                }
                case State.PAUSED:
                {
                    player.eventHandler.sendMessage(player.eventHandler.obtainMessage(AudioPlayer.EVENT_ON_MEDIA_STATUS, 4, -1));
                    break;
                }
            }
        }
        return allowed;
    }

    @Override
    public void onLooperPrepared()
    {
        // Commands run one at a time on this thread in arrival order, so the steps of one command
        // never interleave with another's.
        handler = new Handler(getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                boolean isAudio;
                String mime;
                switch (msg.what)
                {
                    case Command.DECODE_DESCRIPTOR:
                    {
                        // getClass() throws NullPointerException when no FdTrack was sent.
                        FdTrack track = (FdTrack) msg.obj;
                        {
                            try
                            {
                                isAudio = false;
                                // Any earlier codec and extractor are released first, so a new
                                // source replaces the old one.
                                releaseResources();
                                extractor = new MediaExtractor();
                                track.getClass();
                                extractor.setDataSource(null, 0, 0);
                                // Only track 0 is read; when its MIME type does not start with
                                // audio, resources are released and nothing is configured.
                                extractor.selectTrack(0);
                                format = extractor.getTrackFormat(0);
                                mime = format.getString("mime");
                                if(mime.startsWith("audio"))
                                {
                                    isAudio = true;
                                } else
                                {
                                    releaseResources();
                                    isAudio = false;
                                }
                                // configure starts decoding only for a supported audio format;
                                // otherwise mState is left as it was.
                                configure(isAudio, mime, format);
                                break;
                            } catch (IOException ioException)
                            {
                                throw new Error(ioException);
                            }
                        }
                    }
                    case Command.DECODE_FILE:
                    {
                        String path = (String) msg.obj;
                        try
                        {
                            isAudio = false;
                            releaseResources();
                            extractor = new MediaExtractor();
                            extractor.setDataSource(path);
                            extractor.selectTrack(0);
                            format = extractor.getTrackFormat(0);
                            mime = format.getString("mime");
                            if(mime.startsWith("audio"))
                            {
                                isAudio = true;
                            } else
                            {
                                releaseResources();
                                isAudio = false;
                            }
                        } catch (IOException ioException)
                        {
                            throw new Error(ioException);
                        }
                        configure(isAudio, mime, format);
                        break;
                    }

                    case Command.DECODE_START:
                    {
                        // Allowed from STOP, PLAYING or PAUSED; a held output buffer is returned
                        // so the codec resumes delivering output.
                        if(transition(State.PLAYING))
                        {
                            playing = true;
                            paused = false;
                            final int outputIndex = outputBufferIndex;
                            if(codec != null && outputReady)
                            {
                                outputReady = false;
                                codec.releaseOutputBuffer(outputIndex, false);
                            }
                        }
                        break;
                    }
                    case Command.DECODE_RELEASE:
                    {
                        // Resources are released before the transition. Going to INITIALIZING is
                        // rejected from INITIALIZING, which posts an error even though
                        // resources are already released.
                        releaseResources();
                        transition(State.INITIALIZING);
                        break;
                    }

                    case Command.DECODE_PAUSE:
                    {
                        // Only stops returning output buffers; the buffer already being delivered
                        // is still written to the track before it is held.
                        if(transition(State.PAUSED))
                        {
                            playing = false;
                            paused = true;
                        }
                        break;
                    }

                    case Command.DECODE_SEEK:
                    {
                        // obj has to be a Long in milliseconds; it is multiplied by 1000 because
                        // seekTo takes microseconds.
                        long positionMs = (Long) msg.obj;
                        // Transitioning to the current state acts as a check: it passes from STOP,
                        // PLAYING, PAUSED, RELEASED or UNINITIALIZED and rejects INITIALIZING,
                        // since 29 & 2 = 0.
                        if(transition(mState))
                        {
                            extractor.seekTo(positionMs * 1000L, 1);
                            // Samples from before the seek are dropped: the pending bytes, the
                            // held output buffer and what the codec still holds. In async mode
                            // the codec resumes only with start() after flush().
                            mPendingBytes = 0;
                            outputReady = false;
                            codec.flush();
                            codec.start();
                        }
                        break;
                    }

                }
            }

            private void configure(boolean isAudio, String mime, MediaFormat trackFormat)
            {
                // Order matters: startCodec sets the callback before configure, and the codec is
                // started before STOP so the AudioTrack exists once STOP is posted.
                if(isAudio && isFormatSupported(trackFormat))
                {
                    DecoderThread.this.startCodec(mime);
                    codec.configure(format, null, null, 0);
                    codec.start();
                    transition(State.STOP);
                }
            }

        };

        // The first transition, UNINITIALIZED to INITIALIZING, runs only once the handler exists
        // and posts status 1.
        transition(State.INITIALIZING);
    }

    @Override
    public synchronized boolean quit()
    {
        // UNINITIALIZED is accepted from any state; resources are then freed and the looper quits,
        // so commands still queued are not run.
        transition(State.UNINITIALIZED);

        releaseResources();
        return super.quit();
    }

    /**
     * Has no methods; the thread reaches the player by casting to PlayerHost.
     */
    public interface Host
    {
    }

    /**
     * This is a constants set for {@link DecoderThread#mState} variable.
     */
    static final class State
    {
        /**
         * Each state is a separate bit, so transition() can test a whole set of source states with
         * one AND.
         */
        static final int UNINITIALIZED = 0x01;
        static final int INITIALIZING = 0x02;
        static final int STOP = 0x04;
        static final int PLAYING = 0x08;
        static final int PAUSED = 0x10;
        static final int RELEASED = 0x20;
    }

    static final class Command
    {
        /**
         * Message what codes: DECODE_FILE carries a String path, DECODE_DESCRIPTOR an FdTrack,
         * DECODE_SEEK a Long in milliseconds, and the others carry nothing.
         */
        static final int DECODE_FILE = 0x01;
        static final int DECODE_START = 0x02;
        static final int DECODE_PAUSE = 0x03;
        static final int DECODE_SEEK = 0x04;
        static final int DECODE_RELEASE = 0x05;
        static final int DECODE_DESCRIPTOR = 0x06;
    }

    /**
     * Non-static inner class, so each instance belongs to a DecoderThread; codec and state errors
     * use it before being wrapped in a PlayerException.
     */
    public class DecoderException extends Exception {
        public DecoderException(String message)
        {
            super(message);
        }

        public DecoderException(String message, Throwable cause)
        {
            super(message, cause);
        }
    }

    public final class StateException
            extends DecoderException
    {
        public StateException(String message)
        {
            super(message);
        }
    }

}
