package macromedia.jdbc.sqlserver.tds;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.util.UtilException;

/**
 * A select run as a server cursor: sp_cursoropen, then blocks of rows by sp_cursorfetch,
 * updates by sp_cursor, and sp_cursorclose.
 */
public class TDSRPCCursorExecuteRequest extends TDSRPCExecuteRequest
{
	// sp_cursoropen's @scrollopt and @ccopt
	private int scrollOption;
	private int concurrencyOption;
	private String table;
	private int cursor;
	private int rowCount;
	private int maxRows;
	private int fetchSize;

	/**
	 * The scroll type gives the cursor type (forward only, keyset, static). Updatable result sets
	 * (when the connection allows them) and FOR UPDATE selects lock by lockingMode, 1 with
	 * scroll locks, 0 optimistically; FOR READ ONLY is read only. The cursor is opened with its
	 * parameters on every execution, prepared statement or not.
	 */
	public TDSRPCCursorExecuteRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader,
		SQLServerByteOrderedDataWriter writer, boolean isPrepared, int scrollType, int concurrency, String singleTable,
		boolean forceLocking, int lockingMode, boolean hasForUpdate, boolean hasForReadOnly)
	{
		super(conn, reader, writer);
		scrollOption = scrollType == ResultSet.TYPE_FORWARD_ONLY ? 0x4 : scrollType == ResultSet.TYPE_SCROLL_SENSITIVE ? 0x1 : 0x8;
		boolean locking = !hasForReadOnly && (hasForUpdate || (forceLocking && concurrency == ResultSet.CONCUR_UPDATABLE));
		concurrencyOption = !locking ? 0x1 : lockingMode == 1 ? 0x2 : 0x4;
		table = singleTable == null ? "" : singleTable;
	}

	public void setFetchSize(int maxRows, int fetchSize)
	{
		this.maxRows = maxRows;
		this.fetchSize = fetchSize > 0 ? fetchSize : 64;
	}

	// The server runs SQL that is not a single select at once and opens no cursor: the statement
	// then reads the open's reply as its results.
	public boolean getExecutingSQLDirectly()
	{
		return cursor == 0;
	}

	public void execute(BaseWarnings warnings) throws SQLException
	{
		closeCursor(warnings);
		reset();
		internalOutputs = 4;
		addRPCToBatch("sp_cursoropen", 0);
		addInternal(null, true);
		addInternal(sql, false);
		addInternal(Integer.valueOf(scrollOption), true);
		addInternal(Integer.valueOf(concurrencyOption), true);
		addInternal(null, true);
		if (parameterSets != null)
		{
			Vector parameters = userParameters(0);
			addInternal(declaration(parameters), false);
			addAll(parameters);
		}
		submitRequest(warnings);
		// The handle comes after the results, so the reply is read twice: for the handle, then for
		// the cursor's columns or, when no cursor was opened, by the statement.
		int start;
		try
		{
			start = reader.holdReply();
		}
		catch (UtilException e)
		{
			throw fatal(e);
		}
		skipReply(new BaseWarnings());
		// A failed open gives no handle: its error is then the statement's.
		if (outputs.size() > 0)
		{
			cursor = intOutput(0);
			rowCount = intOutput(3);
		}
		if (maxRows > 0 && rowCount > maxRows)
		{
			rowCount = maxRows;
		}
		reader.rewind(start);
		resultType = 0;
		if (cursor != 0)
		{
			processReply(2, warnings);
			// The open's result set is the cursor, read by the result set that takes it.
			resultType = 2;
		}
	}

	// Hands the cursor to its result set: the statement sees no further result.
	public BaseColumns takeCursor()
	{
		resultType = 1;
		return columns;
	}

	public int getRowCount()
	{
		return rowCount;
	}

	// The rows (BaseData[]) from the 1-based row first, at most a fetch size of them.
	public Vector fetch(int first, BaseWarnings warnings) throws SQLException
	{
		call("sp_cursorfetch", new int[] {cursor, 0x10, first, fetchSize});
		submitRequest(warnings);
		Vector rows = new Vector();
		processReply(0, warnings);
		while (getRow(null))
		{
			rows.addElement(row);
		}
		processReply(2, warnings);
		return rows;
	}

	// Updates the row at the 1-based position in the last block; values are 1-based, a null
	// leaves its column alone.
	public void update(int position, BaseData[] values, BaseWarnings warnings) throws SQLException
	{
		call("sp_cursor", new int[] {cursor, 1, position});
		addInternal(table, false);
		for (int i = 1; i < values.length; i++)
		{
			if (values[i] != null)
			{
				TDSRPCParameter parameter = new TDSRPCParameter(conn.getTDSVersion(), maxPrecision, exceptions);
				parameter.initialize(values[i], Types.VARCHAR);
				parameter.name = "@" + columns.get(i).name;
				addRPCParameter(parameter);
			}
		}
		submitRequest(warnings);
		processReply(2, warnings);
	}

	public void closeCursor(BaseWarnings warnings) throws SQLException
	{
		if (cursor != 0)
		{
			int closing = cursor;
			cursor = 0;
			call("sp_cursorclose", new int[] {closing});
			submitRequest(warnings);
			processReply(2, warnings);
		}
	}

	public void unprepare(BaseWarnings warnings) throws SQLException
	{
		closeCursor(warnings);
	}

	// Starts a call of one of the sp_cursor procedures, whose first arguments are ints.
	private void call(String procedure, int[] arguments) throws SQLException
	{
		reset();
		addRPCToBatch(procedure, 0);
		for (int i = 0; i < arguments.length; i++)
		{
			addInternal(Integer.valueOf(arguments[i]), false);
		}
	}
}
