package macromedia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Bytes held in memory in pages of a fixed size, written at a position and read back as
 * streams. A write may start anywhere up to the current size, so there are never gaps.
 */
public class UtilPagedTempBuffer
{
	private int pageSize;
	private Vector pages = new Vector();
	private long size;

	public UtilPagedTempBuffer()
	{
		this(8192);
	}

	public UtilPagedTempBuffer(int pageSize)
	{
		this.pageSize = pageSize;
	}

	// Returns len, the count written.
	public long write(long position, byte[] bytes, int off, int len) throws UtilException
	{
		if (position < 0 || position > size)
		{
			throw new UtilException(UtilLocalMessages.UTILPAGEDTEMPBUFFER_USAGE_ERR);
		}
		int done = 0;
		while (done < len)
		{
			long pos = position + done;
			int page = (int) (pos / pageSize);
			int inPage = (int) (pos % pageSize);
			if (page == pages.size())
			{
				pages.addElement(new byte[pageSize]);
			}
			int n = Math.min(len - done, pageSize - inPage);
			System.arraycopy(bytes, off + done, (byte[]) pages.elementAt(page), inPage, n);
			done += n;
		}
		size = Math.max(size, position + len);
		return len;
	}

	public long write(long position, byte[] bytes) throws UtilException
	{
		return write(position, bytes, 0, bytes.length);
	}

	// Empties the buffer; release also frees the pages.
	public void truncate(boolean release) throws UtilException
	{
		size = 0;
		if (release)
		{
			pages.removeAllElements();
		}
	}

	// Reads from the start up to the size at the time of each read.
	public InputStream getInputStream() throws UtilException
	{
		return new InputStream()
		{
			private long pos;

			public int read()
			{
				byte[] one = new byte[1];
				return (read(one, 0, 1) == -1) ? -1 : (one[0] & 0xff);
			}

			public int read(byte[] b, int off, int len)
			{
				if (pos >= size)
				{
					return (len == 0) ? 0 : -1;
				}
				int n = (int) Math.min(len, Math.min(size - pos, pageSize - pos % pageSize));
				System.arraycopy((byte[]) pages.elementAt((int) (pos / pageSize)), (int) (pos % pageSize), b, off, n);
				pos += n;
				return n;
			}
		};
	}

	// Appends at the end.
	public OutputStream getOutputStream() throws UtilException
	{
		return new OutputStream()
		{
			public void write(int b) throws IOException
			{
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) throws IOException
			{
				try
				{
					UtilPagedTempBuffer.this.write(size, b, off, len);
				}
				catch (UtilException e)
				{
					throw new IOException(e.getMessage());
				}
			}
		};
	}

	public long getSize()
	{
		return size;
	}
}
