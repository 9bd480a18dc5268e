/*
 * Implements CallableStatement on top of BasePreparedStatement for outputs addressed by index.
 * registerOutParameter records each output's kind and SQL type. Each typed getter goes through
 * out, which holds the connection's lock, steps through any pending results, looks the output up
 * and converts it to the getter's kind through BaseResultSet.convert. wasNull reports the null
 * state of the last output read. Parameters by name, Calendar and type-map forms, and Array, Ref,
 * RowId, SQLXML, URL and national-character values are refused through connection.notSupported.
 */
package macromedia.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * java.sql.CallableStatement: registerOutParameter puts an empty BaseParameter into slot 2,
 * which the impl fills; the getters read it once the results are done.
 */
public class BaseCallableStatement extends BasePreparedStatement implements CallableStatement
{
	/**
	 * Null state of the output last read through out. Being private, it changes only there, and it
	 * keeps its value across later executions until another output is read.
	 */
	private boolean wasNull;

	/**
	 * Package-private, so statements of this kind are made inside macromedia.jdbc.base; text, type
	 * and concurrency go to BasePreparedStatement unchanged.
	 */
	BaseCallableStatement(BaseConnection connection, String text, int type, int concurrency) throws SQLException
	{
		super(connection, text, type, concurrency);
	}

	public void registerOutParameter(int i, int sqlType) throws SQLException
	{
		// The output's kind comes from sqlType alone, since getJavaObjectType gets no value:
		// Types.INTEGER gives 4, Types.TINYINT 9 and Types.DECIMAL 8. A type outside its table,
		// such as Types.VARCHAR, gives 10 (String).
		params(i).set(i, 2, new BaseParameter(BaseData.getJavaObjectType(null, sqlType), null, sqlType));
	}

	public void registerOutParameter(int i, int sqlType, int scale) throws SQLException
	{
		// Must run first, as it creates the slot 2 entry that the next line reads back to store
		// the scale. A later two-argument call for i puts a new BaseParameter there, built without
		// this scale.
		registerOutParameter(i, sqlType);
		params.get(i, 2).scale = scale;
	}

	// Output i as the given kind; null (and wasNull) for SQL NULL. The remaining results are
	// read first, as outputs arrive after them.
	private Object out(int i, int kind) throws SQLException
	{
		// Locks the connection object, which other statements of the same connection share.
		// Stepping through pending results and reading the output therefore cannot interleave with
		// other work that locks it.
		synchronized (connection)
		{
			// Its value is unused; the call runs for its effect on index i before any pending
			// result is stepped through.
			params(i);
			// Outputs are looked up only once execution is done: while an executed statement still
			// has results, nextResult steps to the next one. If nothing was executed, the loop
			// does not run and the lookup happens at once.
			while (executed && !done)
			{
				nextResult();
			}
			BaseParameter parameter = params.getOutput(i);
			// A null entry means no output is registered at i; the error carries i as its single
			// text argument.
			if (parameter == null)
			{
				throw exceptions.getException(BaseExceptions.OUTPUT_NOT_REGISTERED, new String[] {Integer.toString(i)});
			}
			// Set before conversion, so it reflects this output even when convert then fails.
			wasNull = parameter.isNull();
			// Kind 0 comes only from getObject(int): the kind then follows the registered sqlType,
			// e.g. Types.DECIMAL gives 8 (BigDecimal) and Types.DATE gives 11.
			if (kind == 0)
			{
				kind = BaseData.getJavaObjectType(null, parameter.sqlType);
			}
			// SQL NULL short-circuits to null without calling convert. Any other value is
			// converted to kind with this statement's connection and exceptions.
			return wasNull ? null : BaseResultSet.convert(parameter, kind, connection, exceptions);
		}
	}

	public boolean wasNull() throws SQLException
	{
		// Fails on a closed statement through checkOpen before reporting; the flag itself is that
		// of the last out call.
		checkOpen();
		return wasNull;
	}

	public String getString(int i) throws SQLException
	{
		// The number given to out is the kind of the getter's Java class in BaseData's table, here
		// 10 for String; the cast relies on convert returning that class.
		return (String) out(i, 10);
	}

	public boolean getBoolean(int i) throws SQLException
	{
		// Boolean.TRUE.equals gives false both for SQL NULL and for any result other than
		// Boolean.TRUE, so a null output reads as false with wasNull set.
		return Boolean.TRUE.equals(out(i, 1));
	}

	public byte getByte(int i) throws SQLException
	{
		// Kind 9 is the Byte kind, as 3 in getShort is the Short kind; the result of
		// BaseResultSet.number is then narrowed with byteValue.
		return BaseResultSet.number(out(i, 9)).byteValue();
	}

	public short getShort(int i) throws SQLException
	{
		return BaseResultSet.number(out(i, 3)).shortValue();
	}

	public int getInt(int i) throws SQLException
	{
		return BaseResultSet.number(out(i, 4)).intValue();
	}

	public long getLong(int i) throws SQLException
	{
		return BaseResultSet.number(out(i, 5)).longValue();
	}

	public float getFloat(int i) throws SQLException
	{
		// Float and double outputs convert to kinds 6 and 7, then narrow through floatValue and
		// doubleValue.
		return BaseResultSet.number(out(i, 6)).floatValue();
	}

	public double getDouble(int i) throws SQLException
	{
		return BaseResultSet.number(out(i, 7)).doubleValue();
	}

	public BigDecimal getBigDecimal(int i) throws SQLException
	{
		// Kind 8 returns the BigDecimal from convert; a SQL NULL output gives null rather than
		// zero.
		return (BigDecimal) out(i, 8);
	}

	public byte[] getBytes(int i) throws SQLException
	{
		return (byte[]) out(i, 2);
	}

	public Date getDate(int i) throws SQLException
	{
		return (Date) out(i, 11);
	}

	public Time getTime(int i) throws SQLException
	{
		return (Time) out(i, 12);
	}

	public Timestamp getTimestamp(int i) throws SQLException
	{
		return (Timestamp) out(i, 13);
	}

	public Object getObject(int i) throws SQLException
	{
		// Kind 0 lets out choose the kind from the type given at registration.
		return out(i, 0);
	}

	public Blob getBlob(int i) throws SQLException
	{
		// Kinds 19 and 20 are the LOB kinds, which BaseData gives both to the java.sql and to the
		// native LOB classes; the result is cast to the java.sql interface.
		return (Blob) out(i, 19);
	}

	public Clob getClob(int i) throws SQLException
	{
		return (Clob) out(i, 20);
	}

	public Reader getCharacterStream(int i) throws SQLException
	{
		// Kind 18 is the Reader kind.
		return (Reader) out(i, 18);
	}

	public Array getArray(String parameterName) throws SQLException
	{
		// throw applies to the value notSupported returns, which lets each of these non-void
		// methods end without a return statement.
		throw connection.notSupported();
	}

	/**
	 * Array outputs are refused by index as well as by name.
	 */
	public Array getArray(int parameterIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * Every lookup by parameter name is refused here, so callers must address outputs by index.
	 */
	public BigDecimal getBigDecimal(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * The deprecated form with a scale is refused; getBigDecimal(int) without a scale works.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
	{
		throw connection.notSupported();
	}

	public Blob getBlob(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public boolean getBoolean(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public byte getByte(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public byte[] getBytes(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public Reader getCharacterStream(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public Clob getClob(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public Date getDate(String parameterName, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public Date getDate(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * Calendar forms are refused even by index; getDate(int), getTime(int) and getTimestamp(int)
	 * convert without a Calendar.
	 */
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public double getDouble(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public float getFloat(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public int getInt(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public long getLong(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * National character forms are refused; getCharacterStream(int) and getString(int) read
	 * character outputs.
	 */
	public Reader getNCharacterStream(int parameterIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	public NClob getNClob(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public NClob getNClob(int parameterIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	public String getNString(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public String getNString(int parameterIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	public Object getObject(String parameterName, Class type) throws SQLException
	{
		throw connection.notSupported();
	}

	public Object getObject(String parameterName, Map map) throws SQLException
	{
		throw connection.notSupported();
	}

	public Object getObject(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * A target class or type map is refused; getObject(int) picks the class from the registered
	 * type.
	 */
	public Object getObject(int parameterIndex, Class type) throws SQLException
	{
		throw connection.notSupported();
	}

	public Object getObject(int parameterIndex, Map map) throws SQLException
	{
		throw connection.notSupported();
	}

	public Ref getRef(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * Ref, RowId, SQLXML and URL outputs have no kind in BaseData's tables and are refused.
	 */
	public Ref getRef(int parameterIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	public RowId getRowId(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public RowId getRowId(int parameterIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	public short getShort(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public String getString(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public Time getTime(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public URL getURL(String parameterName) throws SQLException
	{
		throw connection.notSupported();
	}

	public URL getURL(int parameterIndex) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * Registering by name is refused; only registerOutParameter(int, int) and its scale form
	 * record outputs.
	 */
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException
	{
		throw connection.notSupported();
	}

	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
	{
		throw connection.notSupported();
	}

	public void registerOutParameter(String parameterName, int sqlType) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * A registration with a type name is refused even by index.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * All named setters are refused. The class is concrete, so the indexed setters it does not
	 * declare come from BasePreparedStatement.
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setAsciiStream(String parameterName, InputStream x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBinaryStream(String parameterName, InputStream x) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * Named LOB setters of every form are refused.
	 */
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBlob(String parameterName, InputStream inputStream) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBlob(String parameterName, Blob x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setByte(String parameterName, byte x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setCharacterStream(String parameterName, Reader reader) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setClob(String parameterName, Reader reader, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setClob(String parameterName, Reader reader) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setClob(String parameterName, Clob x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setDate(String parameterName, Date x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setDouble(String parameterName, double x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setFloat(String parameterName, float x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setInt(String parameterName, int x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setLong(String parameterName, long x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNCharacterStream(String parameterName, Reader value) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNClob(String parameterName, Reader reader, long length) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNClob(String parameterName, Reader reader) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNClob(String parameterName, NClob value) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNString(String parameterName, String value) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * setNull by name is refused with or without a type name.
	 */
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNull(String parameterName, int sqlType) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * Named setObject is refused in every form.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setObject(String parameterName, Object x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setRowId(String parameterName, RowId x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setShort(String parameterName, short x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setString(String parameterName, String x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setTime(String parameterName, Time x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setTimestamp(String parameterName, Timestamp x) throws SQLException
	{
		throw connection.notSupported();
	}

	/**
	 * setURL by name is refused, and there is no indexed getURL either, so URL values cannot pass
	 * through this statement.
	 */
	public void setURL(String parameterName, URL val) throws SQLException
	{
		throw connection.notSupported();
	}
}
