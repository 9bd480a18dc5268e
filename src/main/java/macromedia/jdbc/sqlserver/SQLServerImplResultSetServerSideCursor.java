package macromedia.jdbc.sqlserver;

import java.sql.SQLException;
import java.util.Vector;

import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.sqlserver.tds.TDSRPCCursorExecuteRequest;

/**
 * A result set over a server cursor. Rows come in blocks of the fetch size, fetched by absolute
 * position, so it can move anywhere.
 */
public class SQLServerImplResultSetServerSideCursor extends SQLServerImplResultSet
{
	private TDSRPCCursorExecuteRequest cursor;
	// The rows (BaseData[]) of the last block and the 0-based row of its first.
	private Vector block;
	private int blockStart;
	private int current;

	// Without a cursor (the server ran the SQL directly) the rows are read from the reply.
	public void initialize(TDSRPCCursorExecuteRequest request)
	{
		cursor = request.getExecutingSQLDirectly() ? null : request;
		if (cursor == null)
		{
			super.initialize(request);
			return;
		}
		columns = request.takeCursor();
		block = null;
	}

	public boolean fetchAtPosition(int row) throws SQLException
	{
		if (cursor == null)
		{
			return super.fetchAtPosition(row);
		}
		if (block == null || row < blockStart || row >= blockStart + block.size())
		{
			block = cursor.fetch(row + 1, implStatement.warnings);
			blockStart = row;
		}
		current = row;
		return row - blockStart < block.size();
	}

	public BaseData getData(int column, int kind) throws SQLException
	{
		if (cursor == null)
		{
			return super.getData(column, kind);
		}
		return ((BaseData[]) block.elementAt(current - blockStart))[column - 1];
	}

	public int getRowCount() throws SQLException
	{
		return cursor == null ? -1 : cursor.getRowCount();
	}

	// The row is fetched again, so it shows what the server now holds.
	public void updateRow(int row, BaseData[] values) throws SQLException
	{
		fetchAtPosition(row);
		cursor.update(row - blockStart + 1, values, implStatement.warnings);
		block = null;
		fetchAtPosition(row);
	}

	public void close() throws SQLException
	{
		if (cursor == null)
		{
			super.close();
			return;
		}
		cursor.closeCursor(implStatement.warnings);
	}
}
