package errors;

/**
 * A playback error reported to the player's listener: a wrong state for a command or a codec
 * error.
 */
public class PlayerException
        extends Exception
{
    public PlayerException(String message)
    {
        super(message);
    }

    public PlayerException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
