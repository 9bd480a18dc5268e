package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * A result set with no rows.
 */
public class BaseImplResultSetClientSideEmpty extends BaseImplResultSet
{
	public boolean fetchAtPosition(int row) throws SQLException
	{
		return false;
	}

	public BaseData getData(int column, int kind) throws SQLException
	{
		throw new BaseExceptions().getException(BaseExceptions.NO_CURRENT_ROW);
	}

	public void close() throws SQLException
	{
	}

	public int getRowCount() throws SQLException
	{
		return 0;
	}
}
