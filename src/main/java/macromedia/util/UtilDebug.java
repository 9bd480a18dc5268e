package macromedia.util;

public class UtilDebug
{
	// Throws an Error carrying message when condition is false.
	public static void assert_(String message, boolean condition)
	{
		if (!condition)
		{
			throw new AssertionError(message);
		}
	}
}
