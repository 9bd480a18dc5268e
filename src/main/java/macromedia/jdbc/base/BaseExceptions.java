package macromedia.jdbc.base;

import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * Builds SQLExceptions from the message ids of the base bundle, each with its default SQLState.
 */
public class BaseExceptions
{
	// Named ids of the base bundle.
	public static final int NOT_SUPPORTED = 6001;
	public static final int INVALID_PARAMETER_INDEX = 6002;
	public static final int CONVERSION_FAILED = 6003;
	public static final int INVALID_COLUMN_INDEX = 6004;
	public static final int INVALID_COLUMN_NAME = 6005;
	public static final int NO_CURRENT_ROW = 6006;
	public static final int RESULT_SET_FORWARD_ONLY = 6007;
	public static final int PARAMETER_NOT_SET = 6008;
	public static final int OBJECT_CLOSED = 6009;
	public static final int NO_RESULT_SET = 6010;
	public static final int RESULT_SET_RETURNED = 6011;
	public static final int OUTPUT_NOT_REGISTERED = 6012;
	public static final int RESULT_SET_READ_ONLY = 6013;
	public static final int CONNECTION_FAILED = 6014;
	// Malformed SQL text: an unbalanced or unknown escape, an unterminated literal or comment.
	public static final int INVALID_SQL = 6015;

	// Default SQLStates; every other id gives HY000.
	private static final int[] STATE_IDS = { 6001, 6002, 6003, 6004, 6005, 6006, 6008, 6009, 6014, 6031, 6065, 7020 };
	private static final String[] STATES = { "HYC00", "07009", "22018", "07009", "42S22", "24000", "07002", "HY010",
		"08001", "22026", "HY090", "HYC00" };

	BaseLocalMessages baseMessages = new BaseLocalMessages();

	public SQLException getException(int id)
	{
		return getException(id, null);
	}

	public SQLException getException(int id, String[] args)
	{
		String state = "HY000";
		for (int i = 0; i < STATE_IDS.length; i++)
		{
			if (STATE_IDS[i] == id)
			{
				state = STATES[i];
			}
		}
		return getException(id, args, state, 0);
	}

	public SQLException getException(int id, String[] args, String sqlState, int vendorCode)
	{
		String text = baseMessages.getString(id, args);
		if (args != null)
		{
			text = MessageFormat.format(text, (Object[]) args);
		}
		return new SQLException(text, sqlState, vendorCode);
	}

	// Keeps the text of a UtilException or IOException: callers look for markers such as DDTEK1 in it.
	public SQLException getException(Exception e)
	{
		if (e instanceof SQLException)
		{
			return (SQLException) e;
		}
		return new SQLException(e.getMessage(), "HY000", 0, e);
	}
}
