/*
 * Adapts a native BaseImplClob to java.sql.Clob: length, getSubString and getCharacterStream()
 * pass through to it, and getSubString first checks the position. getAsciiStream is built on those
 * two. Every other Clob method, free included, fails with the NOT_SUPPORTED exception of the
 * shared BaseExceptions, so values are read-only through this class.
 */
package macromedia.jdbc.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * java.sql.Clob around a driver's native BaseImplClob.
 */
public class BaseClob implements Clob
{
	private BaseImplClob implClob;
	private BaseExceptions exceptions;

	public BaseClob(BaseImplClob implClob, BaseExceptions exceptions)
	{
		this.implClob = implClob;
		this.exceptions = exceptions;
	}

	// The native value, for a driver that binds it back as a parameter.
	public BaseImplClob getNativeImplClob()
	{
		return implClob;
	}

	public long length() throws SQLException
	{
		return implClob.length();
	}

	public String getSubString(long pos, int length) throws SQLException
	{
		// Positions count from 1; the drivers would read before the value.
		if (pos < 1)
		{
			throw exceptions.getException(6065);
		}
		// length is passed on unchecked; its range rule is that of the native value.
		return implClob.getSubString(pos, length);
	}

	public Reader getCharacterStream() throws SQLException
	{
		return implClob.getCharacterStream();
	}

	public InputStream getAsciiStream() throws SQLException
	{
		// Reads the whole value into memory from position 1 and encodes it as US-ASCII, where
		// String.getBytes puts '?' for each character outside ASCII. The stream is then served
		// from that array.
		return new ByteArrayInputStream(getSubString(1, (int) length()).getBytes(java.nio.charset.StandardCharsets.US_ASCII));
	}

	public void free() throws SQLException
	{
		// free is refused, so a caller that frees each Clob gets an SQLException rather than a
		// no-op.
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public Reader getCharacterStream(long pos, long length) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public long position(String searchstr, long start) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public long position(Clob searchstr, long start) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public OutputStream setAsciiStream(long pos) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public Writer setCharacterStream(long pos) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public int setString(long pos, String str, int offset, int len) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public int setString(long pos, String str) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public void truncate(long len) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}
}
