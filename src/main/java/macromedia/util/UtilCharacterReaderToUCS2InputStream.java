package macromedia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * The characters of a reader as UCS-2 bytes, two per char, high byte first.
 * UtilUCS2InputStreamToCharacterReader reads them back.
 */
public class UtilCharacterReaderToUCS2InputStream extends InputStream
{
	private Reader in;
	// The low byte of the last char, or -1 when none is pending.
	private int low = -1;

	public UtilCharacterReaderToUCS2InputStream(Reader in)
	{
		this.in = in;
	}

	public int read() throws IOException
	{
		if (low != -1)
		{
			int b = low;
			low = -1;
			return b;
		}
		int c = in.read();
		if (c == -1)
		{
			return -1;
		}
		low = c & 0xff;
		return c >> 8;
	}

	public void close() throws IOException
	{
		in.close();
	}
}
