package audio.player;

import errors.PlayerException;

public interface PlaybackListener
{
    /**
     * on new {@link PlaybackPosition} is set
     * @param position new {@link PositionSnapshot}
     */
    void onStatus(PositionSnapshot position);

    /**
     * on playback error happened.
     * @param exception {@link PlayerException} instance contains playback error.
     */
    void onError(PlayerException exception);

    /**
     * Called with the presentationTimeUs of the codec buffer each written chunk came from.
     */
    void onTimestamp(long timestamp);

}
