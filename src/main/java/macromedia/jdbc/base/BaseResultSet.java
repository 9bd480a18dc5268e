/*
 * Adapts a row source (BaseImplResultSet) to the JDBC ResultSet interface. Cursor methods turn
 * JDBC's 1-based or negative positions into a 0-based index and pass it to fetch, which asks the
 * impl for that row and records whether one is there. Typed getters pass a numeric kind to value,
 * which reads the column's BaseData from the impl and converts it with convert; SQL NULL becomes
 * null, which the primitive getters then turn into 0 or false. The updateXxx calls collect
 * BaseData values per column until updateRow hands them, with the current index, to the impl. Row
 * movement, reads, row writes and close all lock on the connection object, and the cursor, getter,
 * update and status calls first reject a closed result set.
 */
package macromedia.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * java.sql.ResultSet over a BaseImplResultSet. Rows are 0-based in the impl; the result set
 * moves with fetchAtPosition and converts the BaseData of getData to what the caller asks for.
 */
public class BaseResultSet implements ResultSet
{
	/**
	 * Returned by number() in place of a null value, so getInt, getLong and the other numeric
	 * getters give 0 for SQL NULL.
	 */
	private static final Integer ZERO = Integer.valueOf(0);

	/**
	 * Its monitor is the lock for fetching, reading, row writes and close, so two threads using
	 * this result set, or others over the same connection, run those steps one at a time.
	 */
	private BaseConnection connection;
	/**
	 * Null for a result set built without a statement; scrolling, updates and the maxRows limit
	 * are then all off.
	 */
	private BaseStatement statement;
	/**
	 * Package-private; receives every fetchAtPosition, getData, updateRow, deleteRow and close
	 * call made here.
	 */
	BaseImplResultSet implResultSet;
	/**
	 * Column metadata used to range-check indexes, to find columns by label or name and to size
	 * the update array.
	 */
	private BaseColumns columns;
	/**
	 * Taken from the connection in the constructor; every SQLException this class raises itself is
	 * built through it.
	 */
	private BaseExceptions exceptions;
	// The current row, 0-based; -1 before the first. onRow: a row is there.
	private int row = -1;
	private boolean onRow;
	/**
	 * Set by each value() call, so wasNull() reflects only the most recent getter.
	 */
	private boolean wasNull;
	/**
	 * Once true it is never reset; checkOpen throws from then on.
	 */
	private boolean closed;
	/**
	 * Fixed in the constructor and never changed; a false value makes every scrolling call throw
	 * RESULT_SET_FORWARD_ONLY.
	 */
	private boolean scrollable;
	private boolean updatable;
	/**
	 * Only stored by setFetchSize and returned by getFetchSize; nothing else here reads it.
	 */
	private int fetchSize;
	// Values of updateXxx, 1-based, for updateRow.
	private BaseData[] updates;

	// statement is null for a result set built by the driver (metadata).
	public BaseResultSet(BaseConnection connection, BaseStatement statement, BaseImplResultSet implResultSet, BaseColumns columns)
	{
		this.connection = connection;
		this.statement = statement;
		this.implResultSet = implResultSet;
		this.columns = columns;
		exceptions = connection.exceptions;
		if (statement != null)
		{
			// Links the impl to the statement's impl before any row is fetched.
			implResultSet.setImplStatement(statement.implStatement);
			// Scrolling needs both a non-forward-only type requested on the statement and impl
			// support for that type; otherwise the result set acts forward-only and getType
			// reports TYPE_FORWARD_ONLY.
			scrollable = statement.resultSetType != TYPE_FORWARD_ONLY && statement.implStatement.supportsScrolling(statement.resultSetType);
			// Updates likewise need CONCUR_UPDATABLE and impl support; without either, each update
			// call throws RESULT_SET_READ_ONLY.
			updatable = statement.resultSetConcurrency == CONCUR_UPDATABLE && statement.implStatement.supportsUpdates();
		}
	}

	// The value of a BaseData as a kind: the getter of each kind, a BaseBlob/BaseClob around a
	// native LOB, and the String for any other kind.
	static Object convert(BaseData data, int kind, BaseConnection connection, BaseExceptions exceptions) throws SQLException
	{
		// The kind numbers match the getters below: getString passes 10, which no case lists, so
		// it reaches the default and yields data.getString. Kinds 4 and 9 both give an Integer;
		// getByte passes 9 and narrows the result itself.
		switch (kind)
		{
			case 1:
				return Boolean.valueOf(data.getBoolean(exceptions));
			case 2:
				return data.getBytes(-1, exceptions);
			case 3:
				return Integer.valueOf(data.getShort(exceptions));
			case 4:
			case 9:
				return Integer.valueOf(data.getInteger(exceptions));
			case 5:
				return Long.valueOf(data.getLong(exceptions));
			case 6:
				return Float.valueOf(data.getFloat(exceptions));
			case 7:
				return Double.valueOf(data.getDouble(exceptions));
			case 8:
				return data.getBigDecimal(exceptions);
			case 11:
				return data.getDate(exceptions);
			case 12:
				return data.getTime(exceptions);
			case 13:
				return data.getTimestamp(exceptions);
			case 14:
				return data.getBinaryStream(-1, connection, exceptions);
			case 15:
				return data.getAsciiStream(-1, connection, exceptions);
			case 18:
				return data.getCharacterStreamReader(-1, connection, exceptions);
			case 19:
				// A payload that is a BaseImplBlob is wrapped in a new BaseBlob on each call; any
				// other payload goes to lob().
				return data.getData() instanceof BaseImplBlob ? new BaseBlob((BaseImplBlob) data.getData(), exceptions) : lob(data, Blob.class, exceptions);
			case 20:
				return data.getData() instanceof BaseImplClob ? new BaseClob((BaseImplClob) data.getData(), exceptions) : lob(data, Clob.class, exceptions);
			default:
				return data.getString(-1, exceptions);
		}
	}

	// A value of another type than the LOB asked for does not convert.
	private static Object lob(BaseData data, Class type, BaseExceptions exceptions) throws SQLException
	{
		// Example: getBlob on a column whose payload already implements Blob returns that object
		// unchanged, while a String payload fails with BaseData.failed.
		if (type.isInstance(data.getData()))
		{
			return data.getData();
		}
		throw BaseData.failed(exceptions);
	}

	static Number number(Object value)
	{
		// The non-null value is cast to Number, so the caller's kind must yield a numeric wrapper;
		// kinds 3, 4, 5, 6, 7 and 9 do.
		return value == null ? ZERO : (Number) value;
	}

	private void checkOpen() throws SQLException
	{
		if (closed)
		{
			throw exceptions.getException(BaseExceptions.OBJECT_CLOSED);
		}
	}

	private BaseColumn column(int c) throws SQLException
	{
		checkOpen();
		// Valid indexes run from 1 to columns.count(1); 0 or one past the end throws
		// INVALID_COLUMN_INDEX with the index as text.
		if (c < 1 || c > columns.count(1))
		{
			throw exceptions.getException(BaseExceptions.INVALID_COLUMN_INDEX, new String[] {Integer.toString(c)});
		}
		return columns.get(c);
	}

	// Column c as the given kind; null (and wasNull) for SQL NULL.
	Object value(int c, int kind) throws SQLException
	{
		synchronized (connection)
		{
			// Open state and index are checked before the row, so a closed result set reports
			// OBJECT_CLOSED even for a bad index.
			column(c);
			if (!onRow)
			{
				throw exceptions.getException(BaseExceptions.NO_CURRENT_ROW);
			}
			// The impl gets the kind as well; a null return counts the same as a BaseData whose
			// isNull is true.
			BaseData data = implResultSet.getData(c, kind);
			wasNull = data == null || data.isNull();
			// convert runs only for non-null values, so its converters never see SQL NULL.
			return wasNull ? null : convert(data, kind, connection, exceptions);
		}
	}

	public int findColumn(String label) throws SQLException
	{
		checkOpen();
		// Labels first, then names, ignoring case.
		for (int pass = 0; pass < 2; pass++)
		{
			// A label match in any column wins over a name match in an earlier one: if column 1 is
			// named ID and labeled X, and column 2 is labeled id, findColumn("Id") returns 2.
			for (int c = 1; c <= columns.count(1); c++)
			{
				if (label.equalsIgnoreCase(pass == 0 ? columns.get(c).label : columns.get(c).name))
				{
					return c;
				}
			}
		}
		// No match in either pass throws INVALID_COLUMN_NAME carrying the label.
		throw exceptions.getException(BaseExceptions.INVALID_COLUMN_NAME, new String[] {label});
	}

	// Moves to row r (0-based); false past either end. maxRows ends the rows early.
	private boolean fetch(int r) throws SQLException
	{
		synchronized (connection)
		{
			checkOpen();
			// Any move drops pending updateXxx values, so they must be sent with updateRow before
			// the cursor moves.
			updates = null;
			// Every negative target collapses to -1, the before-first position; a target past the
			// end is kept, which lets next, previous and relative tell after-last from
			// before-first.
			row = r < 0 ? -1 : r;
			// A maxRows of 0 means no limit; a result set without a statement never has one.
			int maxRows = statement == null ? 0 : statement.implStatement.maxRows;
			// The short-circuit order keeps the impl from being asked for a negative index or one
			// at or beyond maxRows: with maxRows 5, fetch(5) sets onRow false without calling
			// fetchAtPosition.
			onRow = r >= 0 && (maxRows == 0 || r < maxRows) && implResultSet.fetchAtPosition(r);
			return onRow;
		}
	}

	private void checkScroll() throws SQLException
	{
		checkOpen();
		if (!scrollable)
		{
			throw exceptions.getException(BaseExceptions.RESULT_SET_FORWARD_ONLY);
		}
	}

	// The number of rows; an impl that does not know it is scanned forward.
	private int count() throws SQLException
	{
		synchronized (connection)
		{
			// -1 from the impl means the count is unknown and triggers the scan below.
			int count = implResultSet.getRowCount();
			if (count == -1)
			{
				int r = row;
				boolean wasOnRow = onRow;
				// The scan starts after the current row and takes the rows up to it as present: on
				// index 3 the first probe is fetch(4); from before-first or after-last it starts
				// at 0.
				count = onRow ? row + 1 : 0;
				// Each probe goes through fetch, which also drops pending updates and honors
				// maxRows, so the count never exceeds maxRows.
				while (fetch(count))
				{
					count++;
				}
				// Back to where it was.
				row = r;
				// Only a cursor that was on a row is fetched again; otherwise row is restored and
				// onRow stays false from the failed probe, which matches its state before the
				// scan.
				if (wasOnRow)
				{
					fetch(r);
				}
			}
			return count;
		}
	}

	public boolean next() throws SQLException
	{
		checkOpen();
		// Past the end stays past the end.
		if (!onRow && row >= 0)
		{
			return false;
		}
		// From before-first, row is -1, so this asks for index 0.
		return fetch(row + 1);
	}

	public boolean previous() throws SQLException
	{
		checkScroll();
		// With 5 rows: on index 0 this goes to -1, before first, and returns false; before first
		// it stays there; after last it moves to count() - 1 = 4, the last row.
		return fetch(onRow ? row - 1 : row < 0 ? -1 : count() - 1);
	}

	public boolean first() throws SQLException
	{
		checkScroll();
		// On an empty result this leaves row at 0 with onRow false; isAfterLast still answers
		// false because count() is 0.
		return fetch(0);
	}

	public boolean last() throws SQLException
	{
		checkScroll();
		// An empty result gives fetch(-1): before first, returning false.
		return fetch(count() - 1);
	}

	public void beforeFirst() throws SQLException
	{
		checkScroll();
		// Always lands on -1, whatever the count.
		fetch(-1);
	}

	public void afterLast() throws SQLException
	{
		checkScroll();
		// Targets index count(), one past the last row, where fetch fails and leaves onRow false
		// with row >= 0.
		fetch(count());
	}

	public boolean absolute(int r) throws SQLException
	{
		checkScroll();
		// JDBC's 1-based r becomes a 0-based index: absolute(3) asks for index 2, absolute(0) goes
		// before first, and with 10 rows absolute(-1) asks for 9, the last, while absolute(-11)
		// gives -1, before first.
		return fetch(r > 0 ? r - 1 : r == 0 ? -1 : count() + r);
	}

	public boolean relative(int rows) throws SQLException
	{
		checkScroll();
		// Counts from the stored row even when off a row: after next fails on 3 rows, row is 3,
		// and relative(-1) lands on index 2.
		return fetch(row + rows);
	}

	public boolean isBeforeFirst() throws SQLException
	{
		checkScroll();
		// An empty result is never before first, even with row at -1.
		return row == -1 && count() > 0;
	}

	public boolean isAfterLast() throws SQLException
	{
		checkScroll();
		// The after-last state is recognized by row >= 0 with onRow false.
		return !onRow && row >= 0 && count() > 0;
	}

	public boolean isFirst() throws SQLException
	{
		checkScroll();
		return onRow && row == 0;
	}

	public boolean isLast() throws SQLException
	{
		checkScroll();
		// May scan the whole result to count it when the impl does not know the count.
		return onRow && row == count() - 1;
	}

	public int getRow() throws SQLException
	{
		checkScroll();
		// Reports JDBC's 1-based number, or 0 when off a row.
		return onRow ? row + 1 : 0;
	}

	public boolean wasNull() throws SQLException
	{
		checkOpen();
		return wasNull;
	}

	public String getString(int c) throws SQLException
	{
		return (String) value(c, 10);
	}

	public boolean getBoolean(int c) throws SQLException
	{
		// The null returned for SQL NULL is not TRUE, so NULL reads as false.
		return Boolean.TRUE.equals(value(c, 1));
	}

	public byte getByte(int c) throws SQLException
	{
		// Kind 9 yields an Integer, and byteValue keeps only its low 8 bits: 300 becomes 44.
		return number(value(c, 9)).byteValue();
	}

	public short getShort(int c) throws SQLException
	{
		return number(value(c, 3)).shortValue();
	}

	public int getInt(int c) throws SQLException
	{
		return number(value(c, 4)).intValue();
	}

	public long getLong(int c) throws SQLException
	{
		return number(value(c, 5)).longValue();
	}

	public float getFloat(int c) throws SQLException
	{
		return number(value(c, 6)).floatValue();
	}

	public double getDouble(int c) throws SQLException
	{
		return number(value(c, 7)).doubleValue();
	}

	public BigDecimal getBigDecimal(int c) throws SQLException
	{
		return (BigDecimal) value(c, 8);
	}

	public byte[] getBytes(int c) throws SQLException
	{
		return (byte[]) value(c, 2);
	}

	public Date getDate(int c) throws SQLException
	{
		return (Date) value(c, 11);
	}

	public Time getTime(int c) throws SQLException
	{
		return (Time) value(c, 12);
	}

	public Timestamp getTimestamp(int c) throws SQLException
	{
		return (Timestamp) value(c, 13);
	}

	public InputStream getAsciiStream(int c) throws SQLException
	{
		return (InputStream) value(c, 15);
	}

	public InputStream getBinaryStream(int c) throws SQLException
	{
		return (InputStream) value(c, 14);
	}

	public Reader getCharacterStream(int c) throws SQLException
	{
		return (Reader) value(c, 18);
	}

	public Object getObject(int c) throws SQLException
	{
		// The kind comes from the column's SQL type through BaseData.getJavaObjectType, so the
		// Java class returned follows the column.
		return value(c, BaseData.getJavaObjectType(null, column(c).type));
	}

	public Blob getBlob(int c) throws SQLException
	{
		// Kind 19 gives a BaseBlob or a Blob the data already holds; any other payload throws.
		return (Blob) value(c, 19);
	}

	public Clob getClob(int c) throws SQLException
	{
		return (Clob) value(c, 20);
	}

	public String getString(String label) throws SQLException
	{
		// The lookup runs on every call, and findColumn rejects a closed result set before the
		// index form runs.
		return getString(findColumn(label));
	}

	public boolean getBoolean(String label) throws SQLException
	{
		return getBoolean(findColumn(label));
	}

	public byte getByte(String label) throws SQLException
	{
		return getByte(findColumn(label));
	}

	public short getShort(String label) throws SQLException
	{
		return getShort(findColumn(label));
	}

	public int getInt(String label) throws SQLException
	{
		return getInt(findColumn(label));
	}

	public long getLong(String label) throws SQLException
	{
		return getLong(findColumn(label));
	}

	public float getFloat(String label) throws SQLException
	{
		return getFloat(findColumn(label));
	}

	public double getDouble(String label) throws SQLException
	{
		return getDouble(findColumn(label));
	}

	public BigDecimal getBigDecimal(String label) throws SQLException
	{
		return getBigDecimal(findColumn(label));
	}

	public byte[] getBytes(String label) throws SQLException
	{
		return getBytes(findColumn(label));
	}

	public Date getDate(String label) throws SQLException
	{
		return getDate(findColumn(label));
	}

	public Time getTime(String label) throws SQLException
	{
		return getTime(findColumn(label));
	}

	public Timestamp getTimestamp(String label) throws SQLException
	{
		return getTimestamp(findColumn(label));
	}

	public InputStream getAsciiStream(String label) throws SQLException
	{
		return getAsciiStream(findColumn(label));
	}

	public InputStream getBinaryStream(String label) throws SQLException
	{
		return getBinaryStream(findColumn(label));
	}

	public Reader getCharacterStream(String label) throws SQLException
	{
		return getCharacterStream(findColumn(label));
	}

	public Object getObject(String label) throws SQLException
	{
		return getObject(findColumn(label));
	}

	public Blob getBlob(String label) throws SQLException
	{
		return getBlob(findColumn(label));
	}

	public Clob getClob(String label) throws SQLException
	{
		return getClob(findColumn(label));
	}

	// Keeps value for column c until updateRow.
	private void update(int c, int kind, Object value) throws SQLException
	{
		// Updatability is checked before the index, so a read-only result set reports
		// RESULT_SET_READ_ONLY even for a bad index.
		checkUpdatable();
		column(c);
		if (updates == null)
		{
			// Allocated on the first update after a move; slot 0 is never filled, so column c sits
			// at slot c.
			updates = new BaseData[columns.count(0) + 1];
		}
		// A second update of the same column replaces the first; no current row is needed here,
		// only at updateRow.
		updates[c] = new BaseData(kind, value);
	}

	public void updateNull(int c) throws SQLException
	{
		// The kind comes from the column's SQL type, so the stored null carries that column's
		// kind.
		update(c, BaseData.getJavaObjectType(null, column(c).type), null);
	}

	public void updateBoolean(int c, boolean x) throws SQLException
	{
		update(c, 1, Boolean.valueOf(x));
	}

	public void updateByte(int c, byte x) throws SQLException
	{
		// Stored as a Byte under kind 9, the kind getByte reads with.
		update(c, 9, Byte.valueOf(x));
	}

	public void updateShort(int c, short x) throws SQLException
	{
		update(c, 3, Short.valueOf(x));
	}

	public void updateInt(int c, int x) throws SQLException
	{
		update(c, 4, Integer.valueOf(x));
	}

	public void updateLong(int c, long x) throws SQLException
	{
		update(c, 5, Long.valueOf(x));
	}

	public void updateFloat(int c, float x) throws SQLException
	{
		update(c, 6, Float.valueOf(x));
	}

	public void updateDouble(int c, double x) throws SQLException
	{
		update(c, 7, Double.valueOf(x));
	}

	public void updateBigDecimal(int c, BigDecimal x) throws SQLException
	{
		update(c, 8, x);
	}

	public void updateString(int c, String x) throws SQLException
	{
		update(c, 10, x);
	}

	public void updateBytes(int c, byte[] x) throws SQLException
	{
		update(c, 2, x);
	}

	public void updateDate(int c, Date x) throws SQLException
	{
		update(c, 11, x);
	}

	public void updateTime(int c, Time x) throws SQLException
	{
		update(c, 12, x);
	}

	public void updateTimestamp(int c, Timestamp x) throws SQLException
	{
		update(c, 13, x);
	}

	public void updateObject(int c, Object x) throws SQLException
	{
		// The kind is chosen from the value itself, with Types.OTHER passed as the SQL type.
		update(c, BaseData.getJavaObjectType(x, Types.OTHER), x);
	}

	public void updateNull(String label) throws SQLException
	{
		// The label forms resolve the column with findColumn and then run the index form.
		updateNull(findColumn(label));
	}

	public void updateBoolean(String label, boolean x) throws SQLException
	{
		updateBoolean(findColumn(label), x);
	}

	public void updateByte(String label, byte x) throws SQLException
	{
		updateByte(findColumn(label), x);
	}

	public void updateShort(String label, short x) throws SQLException
	{
		updateShort(findColumn(label), x);
	}

	public void updateInt(String label, int x) throws SQLException
	{
		updateInt(findColumn(label), x);
	}

	public void updateLong(String label, long x) throws SQLException
	{
		updateLong(findColumn(label), x);
	}

	public void updateFloat(String label, float x) throws SQLException
	{
		updateFloat(findColumn(label), x);
	}

	public void updateDouble(String label, double x) throws SQLException
	{
		updateDouble(findColumn(label), x);
	}

	public void updateBigDecimal(String label, BigDecimal x) throws SQLException
	{
		updateBigDecimal(findColumn(label), x);
	}

	public void updateString(String label, String x) throws SQLException
	{
		updateString(findColumn(label), x);
	}

	public void updateBytes(String label, byte[] x) throws SQLException
	{
		updateBytes(findColumn(label), x);
	}

	public void updateDate(String label, Date x) throws SQLException
	{
		updateDate(findColumn(label), x);
	}

	public void updateTime(String label, Time x) throws SQLException
	{
		updateTime(findColumn(label), x);
	}

	public void updateTimestamp(String label, Timestamp x) throws SQLException
	{
		updateTimestamp(findColumn(label), x);
	}

	public void updateObject(String label, Object x) throws SQLException
	{
		updateObject(findColumn(label), x);
	}

	private void checkUpdatable() throws SQLException
	{
		checkOpen();
		if (!updatable)
		{
			throw exceptions.getException(BaseExceptions.RESULT_SET_READ_ONLY);
		}
	}

	public void updateRow() throws SQLException
	{
		synchronized (connection)
		{
			checkUpdatable();
			if (!onRow)
			{
				throw exceptions.getException(BaseExceptions.NO_CURRENT_ROW);
			}
			// With no pending values an empty array of the same size is sent, so the impl always
			// gets one slot per column plus slot 0.
			implResultSet.updateRow(row, updates == null ? new BaseData[columns.count(0) + 1] : updates);
			// Cleared only after the impl call returns; if it throws, the values stay for a retry
			// or cancelRowUpdates.
			updates = null;
		}
	}

	public void deleteRow() throws SQLException
	{
		synchronized (connection)
		{
			checkUpdatable();
			if (!onRow)
			{
				throw exceptions.getException(BaseExceptions.NO_CURRENT_ROW);
			}
			// row and onRow are left as they were.
			implResultSet.deleteRow(row);
		}
	}

	public void insertRow() throws SQLException
	{
		// Insert-row calls throw the connection's notSupported exception, as do the remaining
		// rejected calls below.
		throw connection.notSupported();
	}

	public void moveToInsertRow() throws SQLException
	{
		throw connection.notSupported();
	}

	public void moveToCurrentRow() throws SQLException
	{
		throw connection.notSupported();
	}

	public void cancelRowUpdates() throws SQLException
	{
		checkUpdatable();
		// Drops pending values without moving the cursor; it needs an updatable result set even
		// when nothing is pending.
		updates = null;
	}

	public ResultSetMetaData getMetaData() throws SQLException
	{
		checkOpen();
		// Builds a new metadata object on each call over the same columns.
		return new BaseResultSetMetaData(columns, exceptions);
	}

	public Statement getStatement() throws SQLException
	{
		checkOpen();
		// Null for a result set built by the driver.
		return statement;
	}

	public int getType() throws SQLException
	{
		checkOpen();
		// statement is read only when scrollable is true, which the constructor sets only with a
		// statement present.
		return scrollable ? statement.resultSetType : TYPE_FORWARD_ONLY;
	}

	public int getConcurrency() throws SQLException
	{
		checkOpen();
		return updatable ? CONCUR_UPDATABLE : CONCUR_READ_ONLY;
	}

	public void setFetchSize(int rows) throws SQLException
	{
		checkOpen();
		fetchSize = rows;
	}

	public int getFetchSize() throws SQLException
	{
		checkOpen();
		return fetchSize;
	}

	public SQLWarning getWarnings() throws SQLException
	{
		checkOpen();
		// The impl may have no warning holder, in which case null is returned.
		return implResultSet.warnings == null ? null : implResultSet.warnings.getWarnings();
	}

	public void clearWarnings() throws SQLException
	{
		checkOpen();
		if (implResultSet.warnings != null)
		{
			implResultSet.warnings.clear();
		}
	}

	public void close() throws SQLException
	{
		synchronized (connection)
		{
			// A second close does nothing; closed is set before the impl close, so a failing impl
			// close still leaves this result set closed.
			if (!closed)
			{
				closed = true;
				implResultSet.close();
			}
		}
	}

	public boolean isClosed()
	{
		// Neither locked nor checked, so it answers at any time, even after close.
		return closed;
	}

	public Array getArray(String columnLabel) throws SQLException
	{
		throw connection.notSupported();
	}

	public Array getArray(int columnIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
	{
		// The scale overloads throw; only the one-argument getBigDecimal reads a value.
		throw connection.notSupported();
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
	{
		throw connection.notSupported();
	}

	public String getCursorName() throws SQLException
	{
		throw connection.notSupported();
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException
	{
		// The Calendar forms throw; getDate without a Calendar does the read.
		throw connection.notSupported();
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public int getFetchDirection() throws SQLException
	{
		throw connection.notSupported();
	}

	public int getHoldability() throws SQLException
	{
		throw connection.notSupported();
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException
	{
		throw connection.notSupported();
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	public NClob getNClob(String columnLabel) throws SQLException
	{
		throw connection.notSupported();
	}

	public NClob getNClob(int columnIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	public String getNString(String columnLabel) throws SQLException
	{
		throw connection.notSupported();
	}

	public String getNString(int columnIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	public Object getObject(String columnLabel, Class type) throws SQLException
	{
		throw connection.notSupported();
	}

	public Object getObject(String columnLabel, Map map) throws SQLException
	{
		throw connection.notSupported();
	}

	public Object getObject(int columnIndex, Class type) throws SQLException
	{
		throw connection.notSupported();
	}

	public Object getObject(int columnIndex, Map map) throws SQLException
	{
		throw connection.notSupported();
	}

	public Ref getRef(String columnLabel) throws SQLException
	{
		throw connection.notSupported();
	}

	public Ref getRef(int columnIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	public RowId getRowId(String columnLabel) throws SQLException
	{
		throw connection.notSupported();
	}

	public RowId getRowId(int columnIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException
	{
		throw connection.notSupported();
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public URL getURL(String columnLabel) throws SQLException
	{
		throw connection.notSupported();
	}

	public URL getURL(int columnIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	public InputStream getUnicodeStream(String columnLabel) throws SQLException
	{
		throw connection.notSupported();
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	public boolean isWrapperFor(Class type) throws SQLException
	{
		// isWrapperFor and unwrap both throw rather than answer.
		throw connection.notSupported();
	}

	public void refreshRow() throws SQLException
	{
		throw connection.notSupported();
	}

	public boolean rowDeleted() throws SQLException
	{
		throw connection.notSupported();
	}

	public boolean rowInserted() throws SQLException
	{
		throw connection.notSupported();
	}

	public boolean rowUpdated() throws SQLException
	{
		throw connection.notSupported();
	}

	public void setFetchDirection(int direction) throws SQLException
	{
		throw connection.notSupported();
	}

	public Object unwrap(Class type) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateArray(String columnLabel, Array x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateArray(int columnIndex, Array x) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * The stream, LOB and other update forms below all throw; only the kinds handled through
	 * update() can be set.
	 */
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateClob(String columnLabel, Reader reader) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateClob(int columnIndex, Reader reader) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateNClob(String columnLabel, Reader reader) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateNClob(String columnLabel, NClob nClob) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateNClob(int columnIndex, Reader reader) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateNClob(int columnIndex, NClob nClob) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateNString(String columnLabel, String nString) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateNString(int columnIndex, String nString) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * The scale or length overloads throw; updateObject with two arguments stores the value.
	 */
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * Last of the rejected calls; none of them checks the closed flag first.
	 */
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException
	{
		throw connection.notSupported();
	}
}
