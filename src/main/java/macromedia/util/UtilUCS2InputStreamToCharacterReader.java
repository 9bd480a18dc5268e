package macromedia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * The chars of a stream of UCS-2 bytes, high byte first, as UtilCharacterReaderToUCS2InputStream
 * writes them.
 */
public class UtilUCS2InputStreamToCharacterReader extends Reader
{
	private InputStream in;

	public UtilUCS2InputStreamToCharacterReader(InputStream in)
	{
		this.in = in;
	}

	public int read(char[] cbuf, int off, int len) throws IOException
	{
		int n = 0;
		while (n < len)
		{
			int hi = in.read();
			if (hi == -1)
			{
				break;
			}
			int lo = in.read();
			if (lo == -1)
			{
				// An odd byte count cannot be UCS-2.
				throw new IOException(UtilException.getLocalizedReason(UtilLocalMessages.END_OF_STREAM, (String[]) null));
			}
			cbuf[off + n++] = (char) ((hi << 8) | lo);
		}
		return (n == 0 && len > 0) ? -1 : n;
	}

	public void close() throws IOException
	{
		in.close();
	}
}
