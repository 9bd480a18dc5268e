package macromedia.jdbc.oracle;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.oracle.net8.OracleDataProvider;
import macromedia.jdbc.oracle.net8.TTIDCBDataPacket;
import macromedia.jdbc.oracle.net8.TTIFUNDataPacket;
import macromedia.jdbc.oracle.net8.TTIOERDataPacket;
import macromedia.jdbc.oracle.net8.TTIRXDDataPacket;
import macromedia.jdbc.oracle.net8.TTIRXHDataPacket;
import macromedia.util.UtilException;

/**
 * A statement on its own server cursor. The execute call carries the SQL, the bind types and the
 * input values; a query is answered with its columns (code 16) and the first rows (code 6, then
 * code 7 per row), a procedure call with its output values (code 7), then the status. More rows
 * are fetched by the result set.
 */
public class OracleImplStatement extends BaseImplStatement
{
	public OracleImplConnection implConn;
	private BaseExceptions exceptions;
	private int cursor;
	private BaseColumns cols;
	private TTIRXDDataPacket rowReader;
	// The rows of the last answer, each a byte[] per column (null: NULL).
	Vector rows = new Vector();
	// The server has sent the last row.
	boolean endOfRows = true;
	private int rowCount;
	// What getNextResultType gives next.
	private int nextResult = 1;

	OracleImplStatement(OracleImplConnection implConn, int cursor)
	{
		this.implConn = implConn;
		implConnection = implConn;
		exceptions = implConn.exceptions;
		this.cursor = cursor;
	}

	// Oracle types of the binds, as TTIRXDDataPacket writes and reads them.
	private static int bindType(int sqlType, boolean inOut, boolean procedure)
	{
		switch (sqlType)
		{
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				return 2;
			case Types.DECIMAL:
			case Types.NUMERIC:
				// IN OUT decimals travel as text
				return inOut ? 1 : 2;
			case Types.DATE:
			case Types.TIME:
				return 12;
			case Types.TIMESTAMP:
				return 180;
			case Types.BINARY:
			case Types.VARBINARY:
				return 23;
			case Types.LONGVARBINARY:
				return procedure ? 23 : 24;
			case Types.LONGVARCHAR:
				return procedure ? 1 : 8;
			case Types.BLOB:
				return 113;
			case Types.CLOB:
				return 112;
			default:
				return 1;
		}
	}

	public void execute() throws SQLException
	{
		cols = null;
		rows.removeAllElements();
		TTIFUNDataPacket function = new TTIFUNDataPacket(TTIFUNDataPacket.EXECUTE);
		function.cursor = cursor;
		function.arg1 = fetchRows();
		function.data1 = implConn.encode(sql.getFormatted());
		boolean procedure = sql.getType() == 3;
		if (parameterSets != null)
		{
			BaseParameters params = (BaseParameters) parameterSets.elementAt(0);
			int count = params.count();
			function.bindTypes = new int[count];
			function.bindModes = new int[count];
			for (int i = 0; i < count; i++)
			{
				BaseParameter in = params.getInput(i + 1);
				BaseParameter out = params.getOutput(i + 1);
				// RXD writes nothing for a NULL long value; as VARCHAR it goes out as an empty CLR.
				if (in != null && in.data == null && (in.sqlType == Types.LONGVARCHAR || in.sqlType == Types.LONGVARBINARY))
				{
					in.sqlType = Types.VARCHAR;
				}
				function.bindModes[i] = (in != null ? 1 : 0) | (out != null ? 2 : 0);
				function.bindTypes[i] = bindType((in != null ? in : out).sqlType, function.bindModes[i] == 3, procedure);
			}
			function.binds = new TTIRXDDataPacket(params, this, procedure);
			function.binds.setBaseExceptions(exceptions);
		}
		// A failed execute leaves no cursor for close() to close.
		endOfRows = true;
		TTIOERDataPacket status = implConn.call(function, function.binds, this);
		rowCount = status.rowCount;
		endOfRows = cols == null || status.errorNumber == 1403;
		nextResult = (cols != null) ? 2 : procedure ? 1 : 3;
	}

	private int fetchRows()
	{
		return (fetchSize > 0) ? fetchSize : 10;
	}

	// The describe (code 16) and the rows (code 6) of an answer.
	void receive(int code, OracleDataProvider reader) throws UtilException, SQLException
	{
		if (code == 16)
		{
			TTIDCBDataPacket describe = new TTIDCBDataPacket();
			describe.streamIn(reader);
			cols = describe.columns;
			rowReader = new TTIRXDDataPacket(cols);
			return;
		}
		TTIRXHDataPacket header = new TTIRXHDataPacket();
		header.streamIn(reader);
		for (int r = 0; r < header.Iterations; r++)
		{
			// each row is a message of its own (code 7)
			reader.getByte();
			rowReader.streamIn(reader);
			byte[][] row = new byte[header.NumColumns][];
			for (int c = 0; c < row.length; c++)
			{
				OracleColumn column = (OracleColumn) cols.get(c + 1);
				row[c] = (column.indicator == 0) ? column.data : null;
			}
			rows.addElement(row);
		}
	}

	// Replaces the rows with the next ones from the server.
	void fetch() throws SQLException
	{
		rows.removeAllElements();
		TTIFUNDataPacket function = new TTIFUNDataPacket(TTIFUNDataPacket.FETCH);
		function.cursor = cursor;
		function.arg1 = fetchRows();
		endOfRows = implConn.call(function, null, this).errorNumber == 1403;
	}

	public int getNextResultType() throws SQLException
	{
		int next = nextResult;
		nextResult = 1;
		return next;
	}

	public BaseImplResultSet getNextResultSet() throws SQLException
	{
		return new OracleImplResultset(this, cols);
	}

	public int getNextRowsAffectedCount() throws SQLException
	{
		return rowCount;
	}

	public BaseColumns describeColumns(BaseColumns defaults) throws SQLException
	{
		return cols;
	}

	public void close() throws SQLException
	{
		// A cursor whose rows were not all read is closed on the server.
		if (!endOfRows)
		{
			TTIFUNDataPacket function = new TTIFUNDataPacket(TTIFUNDataPacket.CLOSE);
			function.cursor = cursor;
			implConn.call(function, null, null);
		}
	}

	public void executeBatch() throws SQLException, BatchUpdateException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public int[] getBatchRowsAffectedCount() throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public BaseColumns describeAutoGeneratedKeyColumns() throws SQLException
	{
		return null;
	}

	public BaseImplResultSet getAutoGeneratedKeyResultSet() throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public void cancel() throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public boolean supportsBatchParameters()
	{
		return false;
	}
}
