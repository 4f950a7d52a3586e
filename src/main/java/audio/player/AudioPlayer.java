/*
 * Ties one playback session together: a shared status holder, the AudioTrack holder, optional
 * effects and the decoder thread it starts on construction. The nested EventHandler is bound to
 * the creating thread's looper, or else the main looper, and turns status, timestamp and error
 * messages from the decoder thread into listener calls on that looper's thread. reconfigure() is
 * called by the decoder when the codec's output format changes and on each entry to STOP, and it
 * swaps the AudioTrack for one matching the new rate and channel count. The decoder reaches this
 * object through PlayerHost and writes decoded chunks into trackHolder.track.
 */
package audio.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.audio3.PlayerEventListener;
import effects.AudioEffect;
import errors.PlayerException;

public final class AudioPlayer
{
    public static final int EVENT_ON_MEDIA_STATUS = 0;
    public static final int EVENT_ON_TIMESTAMP = 1;
    public static final int EVENT_ON_ERROR = 2;

    public final PlaybackPosition position;
    public final TrackHolder trackHolder;
    public final PlaybackListener listener;
    public final AudioEffect effects;
    public final EventHandler eventHandler;

    public DecoderThread decoder;

    public AudioPlayer(PlayerEventListener listener, @Nullable AudioEffect effects)
    {
        this.position = new PlaybackPosition();
        this.listener = listener;
        this.effects = effects;

        Looper looper;
        {
            // The calling thread's looper is preferred so listener callbacks come back on the
            // thread that built the player; a thread without a looper falls back to the main
            // looper.
            looper = Looper.myLooper();
            if (looper != null) {
                eventHandler = new EventHandler(looper);
            } else {
                looper = Looper.getMainLooper();
                if (looper != null) {
                    eventHandler = new EventHandler(looper);
                } else {
                    eventHandler = null;
                }
            }
        }
        this.trackHolder = new TrackHolder();

        // Must come last: the DecoderThread starts at once and its first transition posts to
        // eventHandler, and its output path reads trackHolder, so both have to be set before this
        // line.
        decoder = new DecoderThread(new PlayerHost(this));
    }

    /**
     * Effects are configured first, then any previous track is flushed and released before the new
     * one is built, so only one AudioTrack is held at a time.
     */
    public static void reconfigure(@NonNull AudioPlayer player, @NonNull AudioFormat2 format)
    {
        final AudioEffect effects = player.effects;
        if(effects != null)
        {
            effects.configure(format);
        }

        final TrackHolder data = player.trackHolder;
        if(data.track != null)
        {
            data.track.flush();
            data.track.release();
            data.track = null;
        }

        final int sampleRateHz = format.sampleRate;

        final int channelConfig;
        // Only 1, 2 or 4 channels map to an output mask; for example 6 channels throws
        // IllegalArgumentException after the old track was already released, leaving
        // trackHolder.track null.
        switch (format.channelCount)
        {
            case 1: { channelConfig = AudioFormat.CHANNEL_OUT_MONO; break; }
            case 2: { channelConfig = AudioFormat.CHANNEL_OUT_STEREO; break;}
            case 4: { channelConfig = AudioFormat.CHANNEL_OUT_SURROUND; break;}
            default: throw new IllegalArgumentException("Invalid channel count: " + format.channelCount);
        }

        try
        {
            // A streaming 16-bit PCM track sized to the platform minimum buffer; it is started
            // right away so chunks written by the decoder play as they arrive.
            data.track = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    sampleRateHz,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioTrack.getMinBufferSize(sampleRateHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT),
                    AudioTrack.MODE_STREAM
            );

            data.track.play();

        } catch (Exception e)
        {
            // Any failure while creating or starting the track is rethrown as
            // IllegalStateException with the original cause attached.
            throw new IllegalStateException("!!!!!", e);
        }


    }

    /**
     * Posts an EVENT_ON_ERROR whose message includes the current status code; the listener sees it
     * on eventHandler's looper, not on the caller's thread.
     */
    public void reportWrongState()
    {
        PlayerException exception = new PlayerException("Wrong state: " + (position != null ? position.state : 0));
        eventHandler.sendMessage(eventHandler.obtainMessage(EVENT_ON_ERROR, exception));
    }

    @SuppressWarnings("unused")
    public final class EventHandler
            extends Handler
    {
        public EventHandler(Looper looper)
        {
            super(looper);
        }

        /**
         * msg.what picks the listener call; codes other than the three EVENT constants are
         * ignored.
         */
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case EVENT_ON_MEDIA_STATUS:
                {
                    // arg1 carries the status code, which is stored in position.state.
                    position.state = msg.arg1;
                    // The snapshot copies the status value, so a later status message cannot
                    // change what this listener call received.
                    listener.onStatus(new PositionSnapshot(position));
                    break;
                }
                case EVENT_ON_TIMESTAMP:
                {
                    // obj is the boxed presentationTimeUs of the decoded buffer, in microseconds.
                    long timestamp = (long) msg.obj;
                    listener.onTimestamp(timestamp);
                    break;
                }
                case EVENT_ON_ERROR:
                {
                    // obj is built by reportWrongState, DecoderThread.transition or the codec's
                    // onError callback.
                    PlayerException exception = (PlayerException) msg.obj;
                    listener.onError(exception);
                    break;
                }
            }
        }
    }
}
