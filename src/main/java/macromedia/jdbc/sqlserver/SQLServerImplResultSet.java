package macromedia.jdbc.sqlserver;

import java.sql.SQLException;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.sqlserver.tds.TDSRequest;

/**
 * A forward-only result set read from the reply as it comes: row n is reached by reading the
 * rows before it.
 */
public class SQLServerImplResultSet extends BaseImplResultSet
{
	private TDSRequest request;
	// The row the request holds, -1 before the first.
	private int position;

	public void initialize(TDSRequest request)
	{
		this.request = request;
		columns = request.getColumnDescriptions();
		position = -1;
	}

	public boolean fetchAtPosition(int row) throws SQLException
	{
		while (position < row)
		{
			if (!request.getRow(null))
			{
				return false;
			}
			position++;
		}
		return position == row;
	}

	public BaseData getData(int column, int kind) throws SQLException
	{
		return request.getColumn(column);
	}

	// Reads past the rows not read, so the reply is at the next result.
	public void close() throws SQLException
	{
		while (request.getRow(null))
		{
		}
	}
}
