package macromedia.jdbc.base;

import java.io.Reader;
import java.sql.SQLException;

/**
 * A driver's native CLOB value; BaseClob presents it as java.sql.Clob.
 */
public abstract class BaseImplClob
{
	public abstract long length() throws SQLException;

	// pos is 1-based, as in java.sql.Clob.
	public abstract String getSubString(long pos, int length) throws SQLException;

	public Reader getCharacterStream() throws SQLException
	{
		return new java.io.StringReader(getSubString(1, (int) length()));
	}
}
