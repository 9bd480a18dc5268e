package macromedia.jdbc.base;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.HexFormat;

import macromedia.util.UtilException;
import macromedia.util.UtilTransliterator;

/**
 * A typed value of a kind (1 Boolean to 20 Clob, as getJavaObjectType gives them; 19 and 20 hold a native
 * or a java.sql LOB).
 * A null data is SQL NULL: the getters give 0, false or null. The getters convert by the class of
 * data (the kind only tells the encoding of a stream): character data is parsed for numbers,
 * booleans and dates (JDBC escape formats); bytes and Strings convert as upper-case hex. Integral
 * getters drop the fraction and fail when out of range; what does not convert fails with 22018.
 */
public class BaseData
{
	// getJavaObjectType: the kind of a value by its class, else by its java.sql.Types type.
	private static final Class[] CLASSES = { Boolean.class, byte[].class, Short.class, Byte.class, Integer.class,
		Long.class, Float.class, Double.class, BigDecimal.class, String.class, Date.class, Time.class,
		Timestamp.class, InputStream.class, Reader.class, Blob.class, BaseImplBlob.class, Clob.class,
		BaseImplClob.class };
	private static final int[] CLASS_KINDS = { 1, 2, 3, 9, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 18, 19, 19, 20, 20 };
	private static final int[] SQL_TYPES = { Types.BIT, Types.BOOLEAN, Types.BINARY, Types.VARBINARY,
		Types.LONGVARBINARY, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL,
		Types.FLOAT, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL, Types.DATE, Types.TIME, Types.TIMESTAMP,
		Types.BLOB, Types.CLOB };
	private static final int[] SQL_KINDS = { 1, 1, 2, 2, 2, 9, 3, 4, 5, 6, 7, 7, 8, 8, 11, 12, 13, 19, 20 };
	// The byte encoding of the stream kinds 15 (ASCII), 16 (UTF-8) and 17 (UCS-2).
	private static final Charset[] CHARSETS = { StandardCharsets.ISO_8859_1, StandardCharsets.UTF_8,
		StandardCharsets.UTF_16BE };

	public int type;
	public Object data;
	// The declared length of a stream (bytes, chars for a Reader), -1 when not known.
	public long length = -1;

	public BaseData(int type, Object data)
	{
		this.type = type;
		this.data = data;
	}

	public Object getData()
	{
		return data;
	}

	public void setData(Object data)
	{
		this.data = data;
	}

	public void setData(int type, Object data)
	{
		this.type = type;
		this.data = data;
	}

	public boolean isNull()
	{
		return data == null;
	}

	private boolean isCharStream()
	{
		return data instanceof InputStream && type >= 15 && type <= 17;
	}

	private boolean isChars()
	{
		return data instanceof String || data instanceof Reader || data instanceof Clob || data instanceof BaseImplClob
			|| isCharStream();
	}

	static SQLException failed(BaseExceptions exceptions)
	{
		return exceptions.getException(BaseExceptions.CONVERSION_FAILED);
	}

	// The value as a Number (a Boolean is 1 or 0), or null for SQL NULL.
	private Number number(BaseExceptions exceptions) throws SQLException
	{
		Object value = isChars() ? getString(-1, exceptions).trim() : data;
		if (value == null || value instanceof Number)
		{
			return (Number) value;
		}
		if (value instanceof Boolean)
		{
			return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
		}
		try
		{
			if (value instanceof String)
			{
				return new BigDecimal((String) value);
			}
		}
		catch (NumberFormatException e)
		{
		}
		throw failed(exceptions);
	}

	public boolean getBoolean(BaseExceptions exceptions) throws SQLException
	{
		if (data instanceof String)
		{
			String s = ((String) data).trim();
			if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))
			{
				return s.equalsIgnoreCase("true");
			}
		}
		BigDecimal value = getBigDecimal(exceptions);
		return value != null && value.signum() != 0;
	}

	public short getShort(BaseExceptions exceptions) throws SQLException
	{
		long value = getLong(exceptions);
		if ((short) value != value)
		{
			throw failed(exceptions);
		}
		return (short) value;
	}

	public int getInteger(BaseExceptions exceptions) throws SQLException
	{
		long value = getLong(exceptions);
		if ((int) value != value)
		{
			throw failed(exceptions);
		}
		return (int) value;
	}

	public long getLong(BaseExceptions exceptions) throws SQLException
	{
		BigDecimal value = getBigDecimal(exceptions);
		try
		{
			return (value == null) ? 0 : value.setScale(0, RoundingMode.DOWN).longValueExact();
		}
		catch (ArithmeticException e)
		{
			throw failed(exceptions);
		}
	}

	public float getFloat(BaseExceptions exceptions) throws SQLException
	{
		return (float) getDouble(exceptions);
	}

	public double getDouble(BaseExceptions exceptions) throws SQLException
	{
		Number value = number(exceptions);
		return (value == null) ? 0 : value.doubleValue();
	}

	public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException
	{
		Number value = number(exceptions);
		if (value == null || value instanceof BigDecimal)
		{
			return (BigDecimal) value;
		}
		try
		{
			// Through the text, so that 0.1f gives 0.1 and NaN fails.
			return new BigDecimal(value.toString());
		}
		catch (NumberFormatException e)
		{
			throw failed(exceptions);
		}
	}

	// maxLength > 0 truncates; -1 (or 0): no limit.
	public String getString(int maxLength, BaseExceptions exceptions) throws SQLException
	{
		String s;
		if (data == null || data instanceof String)
		{
			s = (String) data;
		}
		else if (isChars())
		{
			StringWriter w = new StringWriter();
			try
			{
				getCharacterStreamReader(-1, null, exceptions).transferTo(w);
			}
			catch (IOException e)
			{
				throw exceptions.getException(e);
			}
			s = w.toString();
		}
		else if (data instanceof BigDecimal)
		{
			s = ((BigDecimal) data).toPlainString();
		}
		else if (data instanceof byte[] || data instanceof InputStream || data instanceof Blob || data instanceof BaseImplBlob)
		{
			s = HexFormat.of().withUpperCase().formatHex(getBytes(-1, exceptions));
		}
		else
		{
			s = data.toString();
		}
		return (s != null && maxLength > 0 && s.length() > maxLength) ? s.substring(0, maxLength) : s;
	}

	// maxLength > 0 truncates; -1 (or 0): no limit.
	public byte[] getBytes(int maxLength, BaseExceptions exceptions) throws SQLException
	{
		byte[] b;
		if (data == null || data instanceof byte[])
		{
			b = (byte[]) data;
		}
		else if (data instanceof InputStream || data instanceof Blob || data instanceof BaseImplBlob)
		{
			try
			{
				b = getBinaryStream(-1, null, exceptions).readAllBytes();
			}
			catch (IOException e)
			{
				throw exceptions.getException(e);
			}
		}
		else if (isChars())
		{
			try
			{
				b = HexFormat.of().parseHex(getString(-1, exceptions));
			}
			catch (IllegalArgumentException e)
			{
				throw failed(exceptions);
			}
		}
		else
		{
			throw failed(exceptions);
		}
		return (b != null && maxLength > 0 && b.length > maxLength) ? Arrays.copyOf(b, maxLength) : b;
	}

	// The value as a java.util.Date; text is read as a timestamp, time or date escape.
	private java.util.Date temporal(BaseExceptions exceptions) throws SQLException
	{
		if (data == null || data instanceof java.util.Date)
		{
			return (java.util.Date) data;
		}
		if (isChars())
		{
			String s = getString(-1, exceptions).trim();
			try
			{
				return (s.indexOf(' ') > 0) ? Timestamp.valueOf(s) : (s.indexOf(':') > 0) ? Time.valueOf(s) : Date.valueOf(s);
			}
			catch (IllegalArgumentException e)
			{
			}
		}
		throw failed(exceptions);
	}

	// The date part of a date or timestamp.
	public Date getDate(BaseExceptions exceptions) throws SQLException
	{
		java.util.Date value = temporal(exceptions);
		if (value instanceof Time)
		{
			throw failed(exceptions);
		}
		if (value == null || value instanceof Date)
		{
			return (Date) value;
		}
		return Date.valueOf(new Timestamp(value.getTime()).toLocalDateTime().toLocalDate());
	}

	// The time part of a time or timestamp, without fractions.
	public Time getTime(BaseExceptions exceptions) throws SQLException
	{
		java.util.Date value = temporal(exceptions);
		if (value instanceof Date)
		{
			throw failed(exceptions);
		}
		if (value == null || value instanceof Time)
		{
			return (Time) value;
		}
		return Time.valueOf(new Timestamp(value.getTime()).toLocalDateTime().toLocalTime());
	}

	// A date gives its midnight, a time its moment on 1970-01-01.
	public Timestamp getTimestamp(BaseExceptions exceptions) throws SQLException
	{
		java.util.Date value = temporal(exceptions);
		return (value == null || value instanceof Timestamp) ? (Timestamp) value : new Timestamp(value.getTime());
	}

	public InputStream getBinaryStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException
	{
		return getStream(14, maxLength, connection, exceptions);
	}

	public InputStream getAsciiStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException
	{
		return getStream(15, maxLength, connection, exceptions);
	}

	public InputStream getUCS2InputStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException
	{
		return getStream(17, maxLength, connection, exceptions);
	}

	public InputStream getUTF8InputStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException
	{
		return getStream(16, maxLength, connection, exceptions);
	}

	// A BaseInputStreamWrapper. A stream of the asked kind (any, for bytes) is wrapped once and kept in
	// data, so later calls measure, cache and read the same wrapper; other values convert in memory.
	private InputStream getStream(int kind, int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException
	{
		if (data == null)
		{
			return null;
		}
		BaseInputStreamWrapper w;
		if (data instanceof InputStream && (kind == type || kind == 14))
		{
			if (!(data instanceof BaseInputStreamWrapper))
			{
				data = new BaseInputStreamWrapper((InputStream) data, length, connection, exceptions);
			}
			w = (BaseInputStreamWrapper) data;
		}
		else if (kind == 14 && data instanceof BaseImplBlob)
		{
			w = new BaseInputStreamWrapper(((BaseImplBlob) data).getBinaryStream(), ((BaseImplBlob) data).length(), connection, exceptions);
		}
		else if (kind == 14 && data instanceof Blob)
		{
			w = new BaseInputStreamWrapper(((Blob) data).getBinaryStream(), ((Blob) data).length(), connection, exceptions);
		}
		else
		{
			byte[] b = (kind == 14) ? getBytes(-1, exceptions) : getString(-1, exceptions).getBytes(CHARSETS[kind - 15]);
			w = new BaseInputStreamWrapper(new ByteArrayInputStream(b), b.length, connection, exceptions);
		}
		if (maxLength > 0)
		{
			w.maxBytesToReturn = maxLength;
		}
		return w;
	}

	// A BaseCharacterStreamWrapper; a Reader is wrapped once and the wrapper kept in data.
	public Reader getCharacterStreamReader(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException
	{
		if (data == null)
		{
			return null;
		}
		BaseCharacterStreamWrapper w;
		if (data instanceof BaseCharacterStreamWrapper)
		{
			w = (BaseCharacterStreamWrapper) data;
		}
		else if (data instanceof Reader)
		{
			w = new BaseCharacterStreamWrapper((Reader) data, length, connection, exceptions);
			data = w;
		}
		else if (data instanceof BaseImplClob)
		{
			w = new BaseCharacterStreamWrapper(((BaseImplClob) data).getCharacterStream(), ((BaseImplClob) data).length(), connection, exceptions);
		}
		else if (data instanceof Clob)
		{
			w = new BaseCharacterStreamWrapper(((Clob) data).getCharacterStream(), ((Clob) data).length(), connection, exceptions);
		}
		else if (isCharStream())
		{
			// Chars from the byte length: ASCII one byte each, UCS-2 two, UTF-8 not known.
			long n = (data instanceof BaseInputStreamWrapper) ? ((BaseInputStreamWrapper) data).length() : length;
			n = (n < 0 || type == 16) ? -1 : (type == 17) ? n / 2 : n;
			w = new BaseCharacterStreamWrapper(new InputStreamReader((InputStream) data, CHARSETS[type - 15]), n, connection, exceptions);
		}
		else
		{
			String s = getString(-1, exceptions);
			w = new BaseCharacterStreamWrapper(new StringReader(s), s.length(), connection, exceptions);
		}
		if (maxLength > 0)
		{
			w.maxCharsToReturn = maxLength;
		}
		return w;
	}

	// The kind of a value by its class; for null or another class, by its java.sql.Types type;
	// 10 (String) for anything else.
	public static int getJavaObjectType(Object value, int sqlType)
	{
		for (int i = 0; i < CLASSES.length; i++)
		{
			if (CLASSES[i].isInstance(value))
			{
				return CLASS_KINDS[i];
			}
		}
		for (int i = 0; i < SQL_TYPES.length; i++)
		{
			if (SQL_TYPES[i] == sqlType)
			{
				return SQL_KINDS[i];
			}
		}
		return 10;
	}

	// The class getObject gives for a java.sql.Types type: Short and Byte kinds read as Integer.
	static String className(int sqlType)
	{
		int kind = getJavaObjectType(null, sqlType);
		int i = 0;
		while (CLASS_KINDS[i] != kind)
		{
			i++;
		}
		return (kind == 3 || kind == 9 ? Integer.class : CLASSES[i]).getName();
	}

	public static byte[] stringToBytes(String value, UtilTransliterator transliterator, BaseExceptions exceptions) throws SQLException
	{
		try
		{
			return (value == null) ? null : transliterator.encode(value);
		}
		catch (UtilException e)
		{
			throw exceptions.getException(e);
		}
	}
}
