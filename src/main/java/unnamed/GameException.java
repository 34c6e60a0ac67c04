package unnamed;

/**
 * Checked error of the game; callers show its message.
 */
public class GameException extends Exception
{
    public GameException(String message)
    {
	super(message);
    }
}
