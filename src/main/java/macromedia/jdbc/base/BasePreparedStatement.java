/*
 * Implements PreparedStatement on BaseStatement: the constructor sets the SQL, prepares it once
 * and sizes a BaseParameters to its marker count. Each typed setter wraps the value in a
 * BaseParameter of a fixed kind, stores it in slot 1, and takes its java.sql.Types type from
 * SQL_TYPES unless one is given. The execute methods call the inherited run; inputs hands over the
 * current set after checking that every parameter is set. addBatch queues the current set and
 * continues with a copy, and runEntry makes each queued set current in turn.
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;

/**
 * java.sql.PreparedStatement: the SQL is set and prepared once; the values go into slot 1 of
 * a BaseParameters, one set per execution or batch entry.
 */
public class BasePreparedStatement extends BaseStatement implements PreparedStatement
{
	// The java.sql.Types type a value of each kind is sent as.
	static final int[] SQL_TYPES = {Types.NULL, Types.BIT, Types.VARBINARY, Types.SMALLINT, Types.INTEGER,
		Types.BIGINT, Types.REAL, Types.DOUBLE, Types.DECIMAL, Types.TINYINT, Types.VARCHAR, Types.DATE, Types.TIME,
		Types.TIMESTAMP, Types.LONGVARBINARY, Types.LONGVARCHAR, Types.LONGVARCHAR, Types.LONGVARCHAR,
		Types.LONGVARCHAR, Types.BLOB, Types.CLOB};

	// The values of the next execution; null when the SQL has no parameters.
	BaseParameters params;

	/**
	 * setSQL runs before implStatement.prepare, and its parameter count sizes the value set; with
	 * no markers, params stays null, so every setter then fails the index check in params(i).
	 */
	BasePreparedStatement(BaseConnection connection, String text, int type, int concurrency) throws SQLException
	{
		super(connection, type, concurrency);
		int count = setSQL(text).getParameterCount();
		implStatement.prepare();
		params = count == 0 ? null : new BaseParameters(count, exceptions);
	}

	// The parameter set, after checking index i against it.
	BaseParameters params(int i) throws SQLException
	{
		checkOpen();
		// For a statement with 3 markers, i = 0 or i = 4 throws INVALID_PARAMETER_INDEX (SQLState
		// 07009) naming that index; with params null, any index fails.
		if (params == null || i < 1 || i > params.count())
		{
			throw exceptions.getException(BaseExceptions.INVALID_PARAMETER_INDEX, new String[] {Integer.toString(i)});
		}
		return params;
	}

	/**
	 * Stores a new BaseParameter in slot 1 only, so an output registration held in slot 2 stays as
	 * it was; it is returned so that a caller can add a scale or a stream length after it is
	 * stored.
	 */
	BaseParameter set(int i, int kind, Object value, int sqlType) throws SQLException
	{
		BaseParameter parameter = new BaseParameter(kind, value, sqlType);
		params(i).set(i, 1, parameter);
		return parameter;
	}

	/**
	 * The kind indexes SQL_TYPES, so it must lie between 0 and 20; setInt(2, 7), for example,
	 * stores kind 4, which is sent as Types.INTEGER.
	 */
	void set(int i, int kind, Object value) throws SQLException
	{
		set(i, kind, value, SQL_TYPES[kind]);
	}

	// Each parameter needs an input value or an output registration.
	void checkSet(BaseParameters set) throws SQLException
	{
		// Checked from 1 upward, so the first parameter with neither a value nor a registration is
		// the one reported, with SQLState 07002.
		for (int i = 1; i <= set.count(); i++)
		{
			if (set.get(i, 1) == null && set.get(i, 2) == null)
			{
				throw exceptions.getException(BaseExceptions.PARAMETER_NOT_SET, new String[] {Integer.toString(i)});
			}
		}
	}

	/**
	 * Null without markers; otherwise a one-element Vector holding the live params object itself,
	 * after checkSet.
	 */
	Vector inputs() throws SQLException
	{
		if (params == null)
		{
			return null;
		}
		checkSet(params);
		Vector sets = new Vector();
		sets.addElement(params);
		return sets;
	}

	public ResultSet executeQuery() throws SQLException
	{
		run(null);
		return query();
	}

	public int executeUpdate() throws SQLException
	{
		run(null);
		return update();
	}

	/**
	 * True exactly when resultSet is non-null after run returns.
	 */
	public boolean execute() throws SQLException
	{
		run(null);
		return resultSet != null;
	}

	public void addBatch() throws SQLException
	{
		checkOpen();
		if (batch == null)
		{
			batch = new Vector();
		}
		// Without markers, each call still queues one entry: an empty set of size 0.
		if (params == null)
		{
			batch.addElement(new BaseParameters(0, exceptions));
			return;
		}
		checkSet(params);
		// The current set object itself is queued, which is why the following values go into a new
		// set.
		batch.addElement(params);
		// The values stay set for the next entry, in a set of their own.
		BaseParameters next = new BaseParameters(params.count(), exceptions);
		// Only the BaseParameter references are copied, so entries share value objects until a
		// setter replaces one; parameter infos are not carried over.
		for (int i = 1; i <= params.count(); i++)
		{
			next.set(i, 1, params.get(i, 1));
			next.set(i, 2, params.get(i, 2));
		}
		params = next;
	}

	boolean supportsBatch()
	{
		return implStatement.supportsBatchParameters();
	}

	/**
	 * Batch entries already are parameter sets, so they are returned unchanged.
	 */
	Vector batchSets(Vector entries)
	{
		return entries;
	}

	void runEntry(Object entry) throws SQLException
	{
		// The entry becomes the current set so that run sees its values; params stays on that
		// entry afterwards.
		params = (BaseParameters) entry;
		run(null);
	}

	public void clearParameters() throws SQLException
	{
		checkOpen();
		if (params != null)
		{
			// A new set of the same size drops values, registrations and infos; entries already
			// batched keep their own sets.
			params = new BaseParameters(params.count(), exceptions);
		}
	}

	public ResultSetMetaData getMetaData() throws SQLException
	{
		synchronized (connection)
		{
			checkOpen();
			BaseColumns columns = implStatement.describeColumns(defaultColumns);
			// A null answer from describeColumns gives null metadata, not an empty description.
			return columns == null ? null : new BaseResultSetMetaData(columns, exceptions);
		}
	}

	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		synchronized (connection)
		{
			checkOpen();
			// Infos are described into the live set, so they stay until clearParameters or
			// addBatch replaces it; without markers an empty set of size 0 is described.
			BaseParameters set = params == null ? new BaseParameters(0, exceptions) : params;
			implStatement.describeParameters(set);
			return new BaseParameterMetaData(set, exceptions);
		}
	}

	/**
	 * The kind is derived from the null value and sqlType, while sqlType itself is kept as the
	 * type to send; setNull with a typeName ignores the name.
	 */
	public void setNull(int i, int sqlType) throws SQLException
	{
		set(i, BaseData.getJavaObjectType(null, sqlType), null, sqlType);
	}

	public void setNull(int i, int sqlType, String typeName) throws SQLException
	{
		setNull(i, sqlType);
	}

	/**
	 * The fixed kinds of these setters follow SQL_TYPES: 1 BIT, 9 TINYINT, 3 SMALLINT, 4 INTEGER,
	 * 5 BIGINT, 6 REAL, 7 DOUBLE, 8 DECIMAL, 10 VARCHAR, 2 VARBINARY, 11 DATE, 12 TIME, 13
	 * TIMESTAMP, 19 BLOB, 20 CLOB.
	 */
	public void setBoolean(int i, boolean x) throws SQLException
	{
		set(i, 1, Boolean.valueOf(x));
	}

	public void setByte(int i, byte x) throws SQLException
	{
		set(i, 9, Byte.valueOf(x));
	}

	public void setShort(int i, short x) throws SQLException
	{
		set(i, 3, Short.valueOf(x));
	}

	public void setInt(int i, int x) throws SQLException
	{
		set(i, 4, Integer.valueOf(x));
	}

	public void setLong(int i, long x) throws SQLException
	{
		set(i, 5, Long.valueOf(x));
	}

	public void setFloat(int i, float x) throws SQLException
	{
		set(i, 6, Float.valueOf(x));
	}

	public void setDouble(int i, double x) throws SQLException
	{
		set(i, 7, Double.valueOf(x));
	}

	public void setBigDecimal(int i, BigDecimal x) throws SQLException
	{
		set(i, 8, x);
	}

	public void setString(int i, String x) throws SQLException
	{
		set(i, 10, x);
	}

	public void setBytes(int i, byte[] x) throws SQLException
	{
		set(i, 2, x);
	}

	public void setDate(int i, Date x) throws SQLException
	{
		set(i, 11, x);
	}

	public void setTime(int i, Time x) throws SQLException
	{
		set(i, 12, x);
	}

	public void setTimestamp(int i, Timestamp x) throws SQLException
	{
		set(i, 13, x);
	}

	public void setBlob(int i, Blob x) throws SQLException
	{
		set(i, 19, x);
	}

	public void setClob(int i, Clob x) throws SQLException
	{
		set(i, 20, x);
	}

	/**
	 * The kind comes from the value, checked against Types.OTHER, and it also picks the type to
	 * send from SQL_TYPES.
	 */
	public void setObject(int i, Object x) throws SQLException
	{
		set(i, BaseData.getJavaObjectType(x, Types.OTHER), x);
	}

	public void setObject(int i, Object x, int sqlType) throws SQLException
	{
		set(i, BaseData.getJavaObjectType(x, Types.OTHER), x, sqlType);
	}

	/**
	 * The scale is set on the parameter after it is already stored in the set.
	 */
	public void setObject(int i, Object x, int sqlType, int scale) throws SQLException
	{
		set(i, BaseData.getJavaObjectType(x, Types.OTHER), x, sqlType).scale = scale;
	}

	// Streams keep their declared length (-1: not known) for the driver to check.
	public void setAsciiStream(int i, InputStream x, long length) throws SQLException
	{
		set(i, 15, x, Types.LONGVARCHAR).length = length;
	}

	/**
	 * The int overloads widen to long, and the forms without a length pass -1; ascii and character
	 * streams are sent as LONGVARCHAR (kinds 15 and 18), binary streams as LONGVARBINARY (kind
	 * 14).
	 */
	public void setAsciiStream(int i, InputStream x, int length) throws SQLException
	{
		setAsciiStream(i, x, (long) length);
	}

	public void setAsciiStream(int i, InputStream x) throws SQLException
	{
		setAsciiStream(i, x, -1L);
	}

	public void setBinaryStream(int i, InputStream x, long length) throws SQLException
	{
		set(i, 14, x, Types.LONGVARBINARY).length = length;
	}

	public void setBinaryStream(int i, InputStream x, int length) throws SQLException
	{
		setBinaryStream(i, x, (long) length);
	}

	public void setBinaryStream(int i, InputStream x) throws SQLException
	{
		setBinaryStream(i, x, -1L);
	}

	public void setCharacterStream(int i, Reader x, long length) throws SQLException
	{
		set(i, 18, x, Types.LONGVARCHAR).length = length;
	}

	public void setCharacterStream(int i, Reader x, int length) throws SQLException
	{
		setCharacterStream(i, x, (long) length);
	}

	public void setCharacterStream(int i, Reader x) throws SQLException
	{
		setCharacterStream(i, x, -1L);
	}

	/**
	 * From here on, each setter throws the exception that connection.notSupported returns, without
	 * checking its index or value.
	 */
	public void setArray(int parameterIndex, Array x) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * Only the Blob and Clob object forms above are stored; the forms fed by a stream or reader
	 * throw.
	 */
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * The date, time and timestamp setters that take a Calendar throw, while the forms without a
	 * calendar are stored.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNString(int parameterIndex, String value) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setURL(int parameterIndex, URL x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		throw connection.notSupported();
	}
}
