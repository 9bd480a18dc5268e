package macromedia.jdbc.base;

import java.sql.SQLWarning;

/**
 * Collects the warnings of a connection, statement or result set as an SQLWarning chain.
 */
public class BaseWarnings
{
	private SQLWarning warnings;

	// A warning with the text of a base message id.
	public void add(int messageId)
	{
		add(new SQLWarning(new BaseLocalMessages().getString(messageId, null), "01000"));
	}

	// A warning the server sent.
	public void add(SQLWarning warning)
	{
		if (warnings == null)
		{
			warnings = warning;
		}
		else
		{
			warnings.setNextWarning(warning);
		}
	}

	// The chain, or null when there is none.
	public SQLWarning getWarnings()
	{
		return warnings;
	}

	public void clear()
	{
		warnings = null;
	}
}
