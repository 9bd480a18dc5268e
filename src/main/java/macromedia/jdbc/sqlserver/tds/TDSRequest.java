package macromedia.jdbc.sqlserver.tds;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.TimerTask;
import java.util.Vector;

import macromedia.jdbc.base.BaseColumn;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.util.UtilException;
import macromedia.util.UtilLocalMessages;

/**
 * A request and the reading of its reply, a stream of TDS 7.1 tokens (MS-TDS 2.2.7). Results are
 * read one at a time: a result set stops at its COLMETADATA, an update count at its DONE. Errors
 * of a statement are gathered and thrown at the DONE that ends it.
 */
public abstract class TDSRequest
{
	static final LocalDateTime BASE_DATE = LocalDateTime.of(1900, 1, 1, 0, 0);

	// Milliseconds to wait for the reply before an attention ends the request; 0 waits forever.
	public int queryTimeoutValue;
	TDSConnection conn;
	SQLServerByteOrderedDataReader reader;
	SQLServerByteOrderedDataWriter writer;
	BaseExceptions exceptions;
	// 0 nothing read yet, 1 no more results, 2 a result set, 3 an update count. A request not yet
	// sent has nothing to read.
	int resultType = 1;
	BaseColumns columns;
	// The TDS type of each column, which says how its values are read.
	private int[] columnTypes;
	BaseData[] row;
	private int rowsAffected;
	int returnStatus;
	// The RETURNVALUE tokens of the reply, as TDSRPCParameters, in reply order.
	Vector outputs = new Vector();
	// The current statement sent rows: its DONE ends a result set and gives no update count.
	private boolean inResultSet;
	private SQLException error;
	// Where warnings between rows go: those of the last processReply.
	private BaseWarnings warnings;
	private volatile boolean timedOut;

	TDSRequest(TDSConnection conn, SQLServerByteOrderedDataReader reader, SQLServerByteOrderedDataWriter writer)
	{
		this.conn = conn;
		this.reader = reader;
		this.writer = writer;
		exceptions = conn.exceptions;
	}

	// Sends the message built in the writer and waits for the first packet of the reply.
	void send() throws SQLException
	{
		conn.startRequest(this);
		resultType = 0;
		inResultSet = false;
		error = null;
		timedOut = false;
		outputs.removeAllElements();
		TimerTask task = null;
		try
		{
			writer.send();
			if (queryTimeoutValue > 0)
			{
				task = conn.scheduleAttention(new TimerTask()
				{
					public void run()
					{
						timedOut = true;
						try
						{
							conn.sendAttention();
						}
						catch (UtilException e)
						{
							// the waiting request sees the broken connection itself
						}
					}
				}, queryTimeoutValue);
			}
			reader.receive();
		}
		catch (UtilException e)
		{
			throw fatal(e);
		}
		finally
		{
			if (task != null)
			{
				task.cancel();
			}
		}
	}

	// A broken connection or a reply that cannot be read: the connection is closed, and the
	// message holds DDTEK1 so callers know it.
	SQLException fatal(UtilException e)
	{
		resultType = 1;
		conn.close();
		return new SQLException(UtilException.getLocalizedReason(UtilLocalMessages.INTERNAL_ERROR_DDTEK1, (String[]) null)
			+ " " + e.getMessage(), "08S01", 0, e);
	}

	public int getResultType()
	{
		return resultType;
	}

	public BaseColumns getColumnDescriptions()
	{
		return columns;
	}

	public int getNumRowsAffected()
	{
		return rowsAffected;
	}

	public BaseData getColumn(int column)
	{
		return row[column - 1];
	}

	/**
	 * Mode 0 moves to the next result. Mode 2 reads the whole reply, for requests the driver makes
	 * itself; the columns of its last result set stay described.
	 */
	public void processReply(int mode, BaseWarnings warnings) throws SQLException
	{
		this.warnings = warnings;
		while (resultType != 1)
		{
			int token = nextToken(warnings);
			if (token == 0)
			{
				resultType = 1;
			}
			else if (token == 0x81 || token == 3)
			{
				resultType = token == 3 ? 3 : 2;
				if (mode == 0)
				{
					return;
				}
			}
		}
	}

	// Reads the rest of the reply, dropping its errors.
	void skipReply(BaseWarnings warnings)
	{
		while (resultType != 1)
		{
			try
			{
				processReply(2, warnings);
			}
			catch (SQLException e)
			{
				// the request is being abandoned
			}
		}
	}

	public void discardReplyBytes() throws SQLException
	{
		if (conn.attentionPending)
		{
			// The acknowledgement must be seen, not dropped with the bytes.
			skipReply(new BaseWarnings());
		}
		try
		{
			reader.empty();
		}
		catch (UtilException e)
		{
			throw fatal(e);
		}
		resultType = 1;
	}

	// Releases what the server holds for this request; most requests hold nothing.
	public void unprepare(BaseWarnings warnings) throws SQLException
	{
	}

	// Reads the next row of the current result set; false at its end. The argument is unused.
	public boolean getRow(Object unused) throws SQLException
	{
		try
		{
			while (resultType == 2)
			{
				int token = reader.readToken() & 0xff;
				if (token == 0xd1)
				{
					readRow();
					return true;
				}
				reader.pushByte((byte) token);
				// The rows end at a DONE, unless errors came between them: then that DONE throws.
				if (token == 0 || token == 0x81 || (token >= 0xfd && error == null))
				{
					return false;
				}
				nextToken(warnings);
			}
			return false;
		}
		catch (UtilException e)
		{
			throw fatal(e);
		}
	}

	// Rows are decoded as they are read; this only turns a column into a BigDecimal (kind 8),
	// the one kind asked for.
	public void getColumnDataForRow(int column, int kind) throws SQLException
	{
		BaseData data = row[column - 1];
		if (kind == 8 && !(data.data instanceof BigDecimal) && data.data != null)
		{
			data.setData(8, data.getBigDecimal(exceptions));
		}
	}

	/**
	 * For a batch of RPCs: reads the reply of the next call, puts its update count into out[0]
	 * (SUCCESS_NO_INFO when it sent none) and returns false; returns true when the reply is done.
	 * A failed call throws its error, and the next call follows it.
	 */
	public boolean getResultOfSingleExecuteInBatch(int[] out, BaseWarnings warnings) throws SQLException
	{
		int count = Statement.SUCCESS_NO_INFO;
		for (;;)
		{
			int token = nextToken(warnings);
			if (token == 0)
			{
				resultType = 1;
				return true;
			}
			if (token == 3)
			{
				count = rowsAffected;
			}
			if (token == 0xfe)
			{
				out[0] = count;
				return false;
			}
		}
	}

	/**
	 * Reads and handles one token and returns it: 0 at the end of the reply, 3 for a DONE that
	 * gives an update count. A DONE that ends a failed statement throws its errors.
	 */
	private int nextToken(BaseWarnings warnings) throws SQLException
	{
		try
		{
			int token = reader.readToken() & 0xff;
			switch (token)
			{
				case 0:
					break;
				case 0x81:
					readColumns();
					break;
				case 0xd1:
					readRow();
					break;
				case 0xfd:
				case 0xfe:
				case 0xff:
					int status = reader.readUnsignedInt16();
					reader.readInt16();
					int count = reader.readInt32();
					boolean endsResultSet = inResultSet;
					inResultSet = false;
					if ((status & 0x20) != 0)
					{
						conn.attentionPending = false;
						error = timedOut ? new SQLTimeoutException("The query timeout expired.", "HYT00")
							: new SQLException("The operation was cancelled.", "HY008");
					}
					if (error != null)
					{
						SQLException e = error;
						error = null;
						throw e;
					}
					// Counts of DONEPROC repeat those of its statements.
					if ((status & 0x10) != 0 && token != 0xfe && !endsResultSet)
					{
						rowsAffected = count;
						return 3;
					}
					break;
				case 0x79:
					returnStatus = reader.readInt32();
					break;
				case 0xac:
					reader.readInt16();
					readUnicode(reader.readUnsignedInt8());
					// status, user type, flags
					reader.readAndDiscardBytes(5);
					TDSRPCParameter output = new TDSRPCParameter(conn.getTDSVersion(), 0, exceptions);
					BaseColumn column = new BaseColumn();
					BaseData data = readValue(readTypeInfo(column), column.scale);
					output.baseDataType = data.type;
					output.value = data.data;
					outputs.addElement(output);
					break;
				case 0xaa:
				case 0xab:
					reader.readInt16();
					int number = reader.readInt32();
					reader.readInt16();
					String text = readUnicode(reader.readUnsignedInt16());
					readUnicode(reader.readUnsignedInt8());
					readUnicode(reader.readUnsignedInt8());
					reader.readInt16();
					if (token == 0xab)
					{
						warnings.add(new SQLWarning(text, "01000", number));
					}
					else if (error == null)
					{
						error = new SQLException(text, "HY000", number);
					}
					else
					{
						error.setNextException(new SQLException(text, "HY000", number));
					}
					break;
				case 0xad:
					// LOGINACK: interface, TDS version, the server's name and version
					byte[] ack = new byte[reader.readUnsignedInt16()];
					reader.readBytes(ack, 0, ack.length);
					conn.programName = new String(ack, 6, 2 * (ack[5] & 0xff), StandardCharsets.UTF_16LE);
					System.arraycopy(ack, ack.length - 4, conn.serverVersion, 0, 4);
					break;
				case 0xe3:
				case 0xa9:
				case 0xa5:
				case 0xa4:
					// ENVCHANGE, ORDER, COLINFO, TABNAME: nothing the driver needs
					reader.readAndDiscardBytes(reader.readUnsignedInt16());
					break;
				default:
					throw new UtilException(UtilLocalMessages.INTERNAL_ERROR_DDTEK1);
			}
			return token;
		}
		catch (UtilException e)
		{
			throw fatal(e);
		}
	}

	private void readColumns() throws UtilException, SQLException
	{
		int count = reader.readUnsignedInt16();
		columns = new BaseColumns();
		columnTypes = new int[count];
		for (int i = 0; i < count; i++)
		{
			BaseColumn column = new BaseColumn();
			reader.readInt16();
			int flags = reader.readUnsignedInt16();
			columnTypes[i] = readTypeInfo(column);
			if (columnTypes[i] == 0x22 || columnTypes[i] == 0x23 || columnTypes[i] == 0x63)
			{
				// the table of a text or image column
				readUnicode(reader.readUnsignedInt16());
			}
			column.name = readUnicode(reader.readUnsignedInt8());
			column.label = column.name;
			column.isNullable = flags & 1;
			column.isAutoIncrement = (flags & 0x10) != 0;
			columns.add(column);
		}
		inResultSet = true;
	}

	private void readRow() throws UtilException, SQLException
	{
		row = new BaseData[columnTypes.length];
		for (int i = 0; i < row.length; i++)
		{
			row[i] = readValue(columnTypes[i], columns.get(i + 1).scale);
		}
	}

	/**
	 * Reads a TYPE_INFO, describes the column with it and returns the TDS type. Only the types
	 * of TDS 7.1 that carry a length or are fixed by it are known.
	 */
	int readTypeInfo(BaseColumn column) throws UtilException
	{
		int type = reader.readUnsignedInt8();
		int length;
		switch (type)
		{
			case 0x26:
			case 0x68:
			case 0x6d:
			case 0x6f:
				length = reader.readUnsignedInt8();
				break;
			case 0x6a:
			case 0x6c:
				reader.readUnsignedInt8();
				length = reader.readUnsignedInt8();
				column.scale = reader.readUnsignedInt8();
				break;
			case 0x22:
			case 0x23:
			case 0x63:
				length = reader.readInt32();
				break;
			default:
				length = reader.readUnsignedInt16();
		}
		if (type == 0xe7 || type == 0xef || type == 0xa7 || type == 0xaf || type == 0x23 || type == 0x63)
		{
			// collation
			reader.readAndDiscardBytes(5);
		}
		int precision = length;
		int sqlType;
		String name;
		switch (type)
		{
			case 0x26:
				sqlType = length == 8 ? Types.BIGINT : length == 2 ? Types.SMALLINT : length == 1 ? Types.TINYINT : Types.INTEGER;
				name = length == 8 ? "bigint" : length == 2 ? "smallint" : length == 1 ? "tinyint" : "int";
				precision = length == 8 ? 19 : length == 2 ? 5 : length == 1 ? 3 : 10;
				break;
			case 0x68:
				sqlType = Types.BIT;
				name = "bit";
				break;
			case 0x6d:
				sqlType = length == 4 ? Types.REAL : Types.DOUBLE;
				name = length == 4 ? "real" : "float";
				precision = length == 4 ? 7 : 15;
				break;
			case 0x6a:
				sqlType = Types.DECIMAL;
				name = "decimal";
				break;
			case 0x6c:
				sqlType = Types.NUMERIC;
				name = "numeric";
				break;
			case 0x6f:
				sqlType = Types.TIMESTAMP;
				name = "datetime";
				precision = 23;
				column.scale = 3;
				break;
			case 0xe7:
			case 0xef:
			case 0x63:
				sqlType = type == 0xef ? Types.CHAR : type == 0xe7 ? Types.VARCHAR : Types.LONGVARCHAR;
				name = type == 0xef ? "nchar" : type == 0xe7 ? "nvarchar" : "ntext";
				precision = length / 2;
				break;
			case 0xa7:
			case 0xaf:
			case 0x23:
				sqlType = type == 0xaf ? Types.CHAR : type == 0xa7 ? Types.VARCHAR : Types.LONGVARCHAR;
				name = type == 0xaf ? "char" : type == 0xa7 ? "varchar" : "text";
				break;
			default:
				sqlType = type == 0xad ? Types.BINARY : type == 0xa5 ? Types.VARBINARY : Types.LONGVARBINARY;
				name = type == 0xad ? "binary" : type == 0xa5 ? "varbinary" : "image";
		}
		column.type = sqlType;
		column.typeName = name;
		column.precision = precision;
		column.isSigned = type == 0x26 || type == 0x6d || type == 0x6a || type == 0x6c;
		column.isCaseSensitive = sqlType == Types.CHAR || sqlType == Types.VARCHAR || sqlType == Types.LONGVARCHAR;
		// digits with sign and point, the date as text, two hex digits a byte
		column.displaySize = column.isSigned ? precision + (column.scale > 0 ? 2 : 1) : type == 0x6f ? 23
			: (sqlType == Types.BINARY || sqlType == Types.VARBINARY) ? 2 * precision : precision;
		return type;
	}

	BaseData readValue(int type, int scale) throws UtilException, SQLException
	{
		Object value = null;
		int length;
		switch (type)
		{
			case 0x26:
				length = reader.readUnsignedInt8();
				if (length == 8)
				{
					value = Long.valueOf(reader.readInt64());
				}
				else if (length > 0)
				{
					value = Integer.valueOf(length == 4 ? reader.readInt32() : length == 2 ? reader.readInt16() : reader.readUnsignedInt8());
				}
				break;
			case 0x68:
				if (reader.readUnsignedInt8() != 0)
				{
					value = Boolean.valueOf(reader.readInt8() != 0);
				}
				break;
			case 0x6d:
				length = reader.readUnsignedInt8();
				if (length == 4)
				{
					value = Float.valueOf(reader.readIEEE32BitFloat());
				}
				else if (length == 8)
				{
					value = Double.valueOf(reader.readIEEE64BitDouble());
				}
				break;
			case 0x6a:
			case 0x6c:
				length = reader.readUnsignedInt8();
				if (length > 0)
				{
					boolean positive = reader.readInt8() != 0;
					// the magnitude is little-endian; BigInteger wants it big-endian
					byte[] magnitude = new byte[length - 1];
					for (int i = magnitude.length - 1; i >= 0; i--)
					{
						magnitude[i] = reader.readInt8();
					}
					BigInteger unscaled = new BigInteger(1, magnitude);
					value = new BigDecimal(positive ? unscaled : unscaled.negate(), scale);
				}
				break;
			case 0x6f:
				if (reader.readUnsignedInt8() != 0)
				{
					// days since 1900-01-01, then 1/300 seconds since midnight
					int days = reader.readInt32();
					long ticks = reader.readUnsignedInt32();
					value = Timestamp.valueOf(BASE_DATE.plusDays(days).plusNanos(Math.round(ticks * 10 / 3.0) * 1000000L));
				}
				break;
			case 0x22:
			case 0x23:
			case 0x63:
				length = reader.readUnsignedInt8();
				if (length > 0)
				{
					// text pointer and timestamp
					reader.readAndDiscardBytes(length + 8);
					value = readData(type, reader.readInt32());
				}
				break;
			default:
				length = reader.readUnsignedInt16();
				if (length != 0xffff)
				{
					value = readData(type, length);
				}
		}
		return new BaseData(BaseData.getJavaObjectType(value, Types.VARCHAR), value);
	}

	// Character data of the unicode types, character data in the code page, or bytes.
	private Object readData(int type, int length) throws UtilException
	{
		if (type == 0xe7 || type == 0xef || type == 0x63)
		{
			return readUnicode(length / 2);
		}
		if (type == 0xa7 || type == 0xaf || type == 0x23)
		{
			return reader.readString(length);
		}
		byte[] bytes = new byte[length];
		reader.readBytes(bytes, 0, length);
		return bytes;
	}

	String readUnicode(int characters) throws UtilException
	{
		byte[] bytes = new byte[characters * 2];
		reader.readBytes(bytes, 0, bytes.length);
		return new String(bytes, StandardCharsets.UTF_16LE);
	}
}
