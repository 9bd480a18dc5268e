/*
 * Adapts a native BaseImplBlob to java.sql.Blob: length, getBytes and getBinaryStream() pass
 * through to it, and getBytes first checks the position. Every other Blob method, free included,
 * fails with the NOT_SUPPORTED exception of the shared BaseExceptions, so the value is read-only
 * through this class and cannot be streamed from an offset.
 */
package macromedia.jdbc.base;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * java.sql.Blob around a driver's native BaseImplBlob.
 */
public class BaseBlob implements Blob
{
	private BaseImplBlob implBlob;
	/**
	 * Builds every error this class raises.
	 */
	private BaseExceptions exceptions;

	public BaseBlob(BaseImplBlob implBlob, BaseExceptions exceptions)
	{
		this.implBlob = implBlob;
		this.exceptions = exceptions;
	}

	// The native value, for a driver that binds it back as a parameter.
	public BaseImplBlob getNativeImplBlob()
	{
		return implBlob;
	}

	public long length() throws SQLException
	{
		return implBlob.length();
	}

	public byte[] getBytes(long pos, int length) throws SQLException
	{
		// Positions count from 1; the drivers would read before the value.
		if (pos < 1)
		{
			throw exceptions.getException(6065);
		}
		// length is passed on unchecked; its range rule is that of the native value.
		return implBlob.getBytes(pos, length);
	}

	public InputStream getBinaryStream() throws SQLException
	{
		return implBlob.getBinaryStream();
	}

	public void free() throws SQLException
	{
		// free is refused, so a caller that frees each Blob gets an SQLException rather than a
		// no-op.
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public InputStream getBinaryStream(long pos, long length) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public long position(byte[] pattern, long start) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public long position(Blob pattern, long start) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public OutputStream setBinaryStream(long pos) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public int setBytes(long pos, byte[] bytes) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}

	public void truncate(long len) throws SQLException
	{
		throw exceptions.getException(BaseExceptions.NOT_SUPPORTED);
	}
}
