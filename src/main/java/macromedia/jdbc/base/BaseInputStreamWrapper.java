package macromedia.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;

/**
 * The byte twin of BaseCharacterStreamWrapper. While the declared length is known (not -1) every
 * read checks it; cache() spools the rest of the stream into a temp buffer, which gives the
 * length and lets reset() read the bytes again.
 */
public class BaseInputStreamWrapper extends InputStream
{
	BaseConnection connection;
	Object synchronizer;
	InputStream in;
	boolean closed;
	long numTotalBytes;
	long numBytesReturned;
	long markedAt;
	// Once this many bytes were returned, reads return -1.
	long maxBytesToReturn = Long.MAX_VALUE;
	BaseExceptions exceptions;
	UtilPagedTempBuffer cachedData;

	public BaseInputStreamWrapper(InputStream in, long length, BaseConnection con, BaseExceptions exceps)
	{
		this.in = in;
		this.numTotalBytes = length;
		this.connection = con;
		this.exceptions = exceps;
		// Like the character wrapper, it locks on its connection when it has one.
		synchronizer = (con != null) ? con : this;
	}

	void validateClosedState() throws IOException
	{
		if (closed || (connection != null && connection.isClosedUnSync()))
		{
			throw new IOException(exceptions.getException(BaseExceptions.OBJECT_CLOSED).getMessage());
		}
	}

	public int read() throws IOException
	{
		byte[] one = new byte[1];
		return (read(one, 0, 1) == -1) ? -1 : (one[0] & 0xff);
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		synchronized (synchronizer)
		{
			validateClosedState();
			if (off < 0 || len < 0 || b.length - off < len)
			{
				throw new IOException(exceptions.getException(6065).getMessage());
			}
			if (numBytesReturned == maxBytesToReturn)
			{
				return -1;
			}
			int n = in.read(b, off, (int) Math.min(len, maxBytesToReturn - numBytesReturned));
			if (n > 0)
			{
				numBytesReturned += n;
			}
			// Reading past the declared length and ending short of it are the same error.
			if (numTotalBytes != -1 && (numBytesReturned > numTotalBytes || (n == -1 && numBytesReturned != numTotalBytes)))
			{
				throw new IOException(exceptions.baseMessages.getBaseLocalMessages().getString(6031, null));
			}
			return n;
		}
	}

	public boolean markSupported()
	{
		return cachedData != null || in.markSupported();
	}

	public void mark(int readAheadLimit)
	{
		markedAt = numBytesReturned;
		in.mark(readAheadLimit);
	}

	// A cached stream is opened again on the buffer and moved to the mark.
	public void reset() throws IOException
	{
		synchronized (synchronizer)
		{
			validateClosedState();
			if (cachedData == null)
			{
				in.reset();
			}
			else
			{
				try
				{
					in = cachedData.getInputStream();
				}
				catch (UtilException e)
				{
					throw new IOException(e.getMessage());
				}
				in.skip(markedAt);
			}
			numBytesReturned = markedAt;
		}
	}

	public void close() throws IOException
	{
		synchronized (synchronizer)
		{
			if (!closed)
			{
				in.close();
				closed = true;
				if (cachedData != null)
				{
					try
					{
						cachedData.truncate(true);
					}
					catch (UtilException e)
					{
					}
					cachedData = null;
				}
			}
		}
	}

	public long length()
	{
		return numTotalBytes;
	}

	public long determineLength() throws SQLException
	{
		if (numTotalBytes == -1)
		{
			cache();
		}
		return numTotalBytes;
	}

	// Spools the rest of the stream; it is then read from the buffer.
	public long cache() throws SQLException
	{
		try
		{
			UtilPagedTempBuffer buffer = new UtilPagedTempBuffer();
			in.transferTo(buffer.getOutputStream());
			in.close();
			in = buffer.getInputStream();
			cachedData = buffer;
			numTotalBytes = buffer.getSize();
			numBytesReturned = 0;
			markedAt = 0;
		}
		catch (IOException e)
		{
			throw exceptions.getException(e);
		}
		catch (UtilException e)
		{
			throw exceptions.getException(e);
		}
		return numTotalBytes;
	}
}
