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
	private boolean wasNull;

	BaseCallableStatement(BaseConnection connection, String text, int type, int concurrency) throws SQLException
	{
		super(connection, text, type, concurrency);
	}

	public void registerOutParameter(int i, int sqlType) throws SQLException
	{
		params(i).set(i, 2, new BaseParameter(BaseData.getJavaObjectType(null, sqlType), null, sqlType));
	}

	public void registerOutParameter(int i, int sqlType, int scale) throws SQLException
	{
		registerOutParameter(i, sqlType);
		params.get(i, 2).scale = scale;
	}

	// Output i as the given kind; null (and wasNull) for SQL NULL. The remaining results are
	// read first, as outputs arrive after them.
	private Object out(int i, int kind) throws SQLException
	{
		synchronized (connection)
		{
			params(i);
			while (executed && !done)
			{
				nextResult();
			}
			BaseParameter parameter = params.getOutput(i);
			if (parameter == null)
			{
				throw exceptions.getException(BaseExceptions.OUTPUT_NOT_REGISTERED, new String[] {Integer.toString(i)});
			}
			wasNull = parameter.isNull();
			if (kind == 0)
			{
				kind = BaseData.getJavaObjectType(null, parameter.sqlType);
			}
			return wasNull ? null : BaseResultSet.convert(parameter, kind, connection, exceptions);
		}
	}

	public boolean wasNull() throws SQLException
	{
		checkOpen();
		return wasNull;
	}

	public String getString(int i) throws SQLException
	{
		return (String) out(i, 10);
	}

	public boolean getBoolean(int i) throws SQLException
	{
		return Boolean.TRUE.equals(out(i, 1));
	}

	public byte getByte(int i) throws SQLException
	{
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
		return BaseResultSet.number(out(i, 6)).floatValue();
	}

	public double getDouble(int i) throws SQLException
	{
		return BaseResultSet.number(out(i, 7)).doubleValue();
	}

	public BigDecimal getBigDecimal(int i) throws SQLException
	{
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
		return out(i, 0);
	}

	public Blob getBlob(int i) throws SQLException
	{
		return (Blob) out(i, 19);
	}

	public Clob getClob(int i) throws SQLException
	{
		return (Clob) out(i, 20);
	}

	public Reader getCharacterStream(int i) throws SQLException
	{
		return (Reader) out(i, 18);
	}

	public Array getArray(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public Array getArray(int i) throws SQLException
	{
		throw connection.notSupported();
	}

	public BigDecimal getBigDecimal(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public BigDecimal getBigDecimal(int i, int i2) throws SQLException
	{
		throw connection.notSupported();
	}

	public Blob getBlob(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public boolean getBoolean(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public byte getByte(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public byte[] getBytes(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public Reader getCharacterStream(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public Clob getClob(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public Date getDate(String s, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public Date getDate(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public Date getDate(int i, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public double getDouble(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public float getFloat(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public int getInt(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public long getLong(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public Reader getNCharacterStream(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public Reader getNCharacterStream(int i) throws SQLException
	{
		throw connection.notSupported();
	}

	public NClob getNClob(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public NClob getNClob(int i) throws SQLException
	{
		throw connection.notSupported();
	}

	public String getNString(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public String getNString(int i) throws SQLException
	{
		throw connection.notSupported();
	}

	public Object getObject(String s, Class type) throws SQLException
	{
		throw connection.notSupported();
	}

	public Object getObject(String s, Map map) throws SQLException
	{
		throw connection.notSupported();
	}

	public Object getObject(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public Object getObject(int i, Class type) throws SQLException
	{
		throw connection.notSupported();
	}

	public Object getObject(int i, Map map) throws SQLException
	{
		throw connection.notSupported();
	}

	public Ref getRef(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public Ref getRef(int i) throws SQLException
	{
		throw connection.notSupported();
	}

	public RowId getRowId(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public RowId getRowId(int i) throws SQLException
	{
		throw connection.notSupported();
	}

	public SQLXML getSQLXML(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public SQLXML getSQLXML(int i) throws SQLException
	{
		throw connection.notSupported();
	}

	public short getShort(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public String getString(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public Time getTime(String s, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public Time getTime(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public Time getTime(int i, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public Timestamp getTimestamp(String s, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public Timestamp getTimestamp(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public Timestamp getTimestamp(int i, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public URL getURL(String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public URL getURL(int i) throws SQLException
	{
		throw connection.notSupported();
	}

	public void registerOutParameter(String s, int i, String s2) throws SQLException
	{
		throw connection.notSupported();
	}

	public void registerOutParameter(String s, int i, int i2) throws SQLException
	{
		throw connection.notSupported();
	}

	public void registerOutParameter(String s, int i) throws SQLException
	{
		throw connection.notSupported();
	}

	public void registerOutParameter(int i, int i2, String s) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setAsciiStream(String s, InputStream in, int i) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setAsciiStream(String s, InputStream in, long n) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setAsciiStream(String s, InputStream in) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBigDecimal(String s, BigDecimal bigDecimal) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBinaryStream(String s, InputStream in, int i) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBinaryStream(String s, InputStream in, long n) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBinaryStream(String s, InputStream in) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBlob(String s, InputStream in, long n) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBlob(String s, InputStream in) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBlob(String s, Blob blob) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBoolean(String s, boolean x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setByte(String s, byte x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setBytes(String s, byte[] a) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setCharacterStream(String s, Reader r, int i) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setCharacterStream(String s, Reader r, long n) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setCharacterStream(String s, Reader r) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setClob(String s, Reader r, long n) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setClob(String s, Reader r) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setClob(String s, Clob clob) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setDate(String s, Date date, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setDate(String s, Date date) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setDouble(String s, double x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setFloat(String s, float x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setInt(String s, int i) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setLong(String s, long n) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNCharacterStream(String s, Reader r, long n) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNCharacterStream(String s, Reader r) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNClob(String s, Reader r, long n) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNClob(String s, Reader r) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNClob(String s, NClob nClob) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNString(String s, String s2) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNull(String s, int i, String s2) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setNull(String s, int i) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setObject(String s, Object x, int i, int i2) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setObject(String s, Object x, int i) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setObject(String s, Object x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setRowId(String s, RowId rowId) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setSQLXML(String s, SQLXML sQLXML) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setShort(String s, short x) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setString(String s, String s2) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setTime(String s, Time time, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setTime(String s, Time time) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setTimestamp(String s, Timestamp timestamp, Calendar cal) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setTimestamp(String s, Timestamp timestamp) throws SQLException
	{
		throw connection.notSupported();
	}

	public void setURL(String s, URL uRL) throws SQLException
	{
		throw connection.notSupported();
	}
}
