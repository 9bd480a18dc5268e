package macromedia.jdbc.base;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the base message ids, from the bundle macromedia.jdbc.base.BaseLocal.
 */
public class BaseLocalMessages
{
	private static final ResourceBundle messages = ResourceBundle.getBundle("macromedia.jdbc.base.BaseLocal");

	public BaseLocalMessages getBaseLocalMessages()
	{
		return this;
	}

	// The raw text: args are not applied here (BaseExceptions formats them).
	public String getString(int id, String[] args)
	{
		try
		{
			return messages.getString(Integer.toString(id));
		}
		catch (MissingResourceException e)
		{
			// An unknown id must not hide the error being reported.
			return "Message " + id + " could not be loaded.";
		}
	}
}
