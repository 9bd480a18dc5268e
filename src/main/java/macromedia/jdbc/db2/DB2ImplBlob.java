/*
 * Serves a BLOB whose bytes sit in a temporary buffer, with the length given when it is created
 * rather than measured from the buffer. getBytes opens a stream with getBinaryStream, skips to the
 * 1-based position and reads up to the clamped count, and it turns I/O and buffer failures into
 * SQLExceptions through the connection.
 */
package macromedia.jdbc.db2;

import java.io.InputStream;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseImplBlob;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

/**
 * A BLOB value read from the server, held in a temporary buffer.
 */
public class DB2ImplBlob extends BaseImplBlob
{
	private long length;
	private DB2ImplConnection implConn;
	private UtilPagedTempBuffer buffer;

	public DB2ImplBlob(long length, DB2ImplConnection implConn, UtilPagedTempBuffer buffer)
	{
		this.length = length;
		this.implConn = implConn;
		this.buffer = buffer;
	}

	public long length() throws SQLException
	{
		return length;
	}

	public byte[] getBytes(long pos, int len) throws SQLException
	{
		try
		{
			InputStream in = getBinaryStream();
			in.skip(pos - 1);
			// The count is clamped to what remains: with length 10, pos 8 and len 5 it is min(5,
			// 3) = 3; a position past the end gives 0.
			byte[] b = new byte[(int) Math.max(0, Math.min(len, length - pos + 1))];
			int done = 0;
			while (done < b.length)
			{
				// read may return fewer bytes than asked for, so the loop repeats until the array
				// is full.
				done += in.read(b, done, b.length - done);
			}
			return b;
		}
		catch (java.io.IOException e)
		{
			throw implConn.exceptions.getException(e);
		}
	}

	public InputStream getBinaryStream() throws SQLException
	{
		try
		{
			return buffer.getInputStream();
		}
		catch (UtilException e)
		{
			throw implConn.exceptions.getException(e);
		}
	}
}
