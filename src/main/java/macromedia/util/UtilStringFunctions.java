package macromedia.util;

public class UtilStringFunctions
{
	// Index of the first match of find in text, ignoring case; -1 if absent.
	public static int searchStringCi(String text, String find)
	{
		for (int i = 0; i + find.length() <= text.length(); i++)
		{
			if (text.regionMatches(true, i, find, 0, find.length()))
			{
				return i;
			}
		}
		return -1;
	}
}
