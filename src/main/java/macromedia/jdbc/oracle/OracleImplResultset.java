package macromedia.jdbc.oracle;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseImplResultSet;
import macromedia.util.UtilException;

/**
 * The rows of a query, forward only: the statement holds the rows of the last answer and
 * fetches the next ones when they are used up. Values are converted by their Oracle type.
 */
public class OracleImplResultset extends BaseImplResultSet
{
	private OracleImplStatement statement;
	// The position of the statement's first row.
	private int first;
	private byte[][] row;

	OracleImplResultset(OracleImplStatement statement, BaseColumns columns)
	{
		this.statement = statement;
		implStatement = statement;
		this.columns = columns;
	}

	/**
	 * A 7-byte date (century+100, year+100, month, day, hour+1, minute+1, second+1) in the
	 * default time zone; 11 bytes add the nanoseconds, big-endian.
	 */
	public static Timestamp ORADate2JDBCDate(byte[] b)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(((b[0] & 0xFF) - 100) * 100 + (b[1] & 0xFF) - 100, b[2] - 1, b[3], b[4] - 1, b[5] - 1, b[6] - 1);
		Timestamp timestamp = new Timestamp(calendar.getTimeInMillis());
		if (b.length >= 11)
		{
			timestamp.setNanos(((b[7] & 0xFF) << 24) | ((b[8] & 0xFF) << 16) | ((b[9] & 0xFF) << 8) | (b[10] & 0xFF));
		}
		return timestamp;
	}

	public boolean fetchAtPosition(int position) throws SQLException
	{
		while (position >= first + statement.rows.size())
		{
			if (statement.endOfRows)
			{
				return false;
			}
			first += statement.rows.size();
			statement.fetch();
		}
		row = (byte[][]) statement.rows.elementAt(position - first);
		return true;
	}

	public BaseData getData(int column, int kind) throws SQLException
	{
		byte[] b = row[column - 1];
		OracleColumn description = (OracleColumn) columns.get(column);
		if (b == null)
		{
			return new BaseData(kind, null);
		}
		switch (description.OCINativeType)
		{
			case 2:
				return new BaseData(8, new BigDecimal(OracleVNU.convertVNUToString(b, 0, b.length, description.scale)));
			case 12:
			case 180:
				return new BaseData(13, ORADate2JDBCDate(b));
			case 23:
			case 24:
				return new BaseData(2, b);
			case 112:
				return new BaseData(20, new OracleImplClob(b, statement, statement.implConn.originalReportedOraCharset));
			case 113:
				return new BaseData(19, new OracleImplBlob(b, statement));
			default:
				try
				{
					return new BaseData(10, statement.implConn.transliterator.decode(b, 0, b.length));
				}
				catch (UtilException e)
				{
					throw statement.implConn.exceptions.getException(e);
				}
		}
	}

	public void close() throws SQLException
	{
	}
}
