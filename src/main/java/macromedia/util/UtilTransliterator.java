package macromedia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * Converts between a server code page and Java characters through a java.nio charset.
 * Characters the code page cannot hold, and bytes that are not valid in it, are errors.
 */
public class UtilTransliterator
{
	private static Hashtable instances = new Hashtable();

	// Instances are shared, so the bytes cache is kept per thread.
	private static ThreadLocal bytesCache = new ThreadLocal();

	private Charset charset;

	// A transliterator for a Java charset name ("UTF-16LE", "Cp1252", "UTF-8", "Cp037", ...)
	// or an IBM CCSID number given as text ("37", "1208", "1200", ...).
	public static UtilTransliterator getInstance(String name) throws UtilException
	{
		UtilTransliterator t = (UtilTransliterator) instances.get(name);
		if (t == null)
		{
			String javaName = name;
			if (name.matches("[0-9]+"))
			{
				// Java knows most CCSIDs as "ibm-<n>", but not the Unicode ones.
				javaName = name.equals("1208") ? "UTF-8"
					: (name.equals("1200") || name.equals("13488")) ? "UTF-16BE" : "ibm-" + name;
			}
			t = new UtilTransliterator();
			try
			{
				t.charset = Charset.forName(javaName);
			}
			catch (IllegalArgumentException e)
			{
				throw new UtilException(UtilLocalMessages.CHARACTERSET_NOT_FOUND, name);
			}
			instances.put(name, t);
		}
		return t;
	}

	public String getCharsetName()
	{
		return charset.name();
	}

	public byte[] getBytesCache()
	{
		byte[] cache = (byte[]) bytesCache.get();
		if (cache == null)
		{
			cache = new byte[512];
			bytesCache.set(cache);
		}
		return cache;
	}

	public String decode(byte[] bytes, int offset, int length) throws UtilException
	{
		try
		{
			return charset.newDecoder().decode(ByteBuffer.wrap(bytes, offset, length)).toString();
		}
		catch (CharacterCodingException e)
		{
			throw UtilException.createTransliterationFailedException(getCharsetName());
		}
	}

	public Reader decodeAsReader(InputStream in) throws UtilException
	{
		return new InputStreamReader(in, charset.newDecoder());
	}

	// Characters outside ASCII become '?'.
	public InputStream decodeAsAsciiStream(InputStream in) throws UtilException
	{
		final Reader reader = decodeAsReader(in);
		return new InputStream()
		{
			public int read() throws IOException
			{
				int c = reader.read();
				return (c < 128) ? c : '?';
			}

			public void close() throws IOException
			{
				reader.close();
			}
		};
	}

	public byte[] encode(String s) throws UtilException
	{
		try
		{
			ByteBuffer bb = charset.newEncoder().encode(CharBuffer.wrap(s));
			byte[] bytes = new byte[bb.remaining()];
			bb.get(bytes);
			return bytes;
		}
		catch (CharacterCodingException e)
		{
			throw UtilException.createTransliterationFailedException(getCharsetName());
		}
	}

	// Encodes up to length characters of the reader (all of it when length < 0) onto out.
	public void encode(Reader reader, int length, OutputStream out) throws UtilException
	{
		try
		{
			Writer w = new OutputStreamWriter(out, charset.newEncoder());
			char[] buf = new char[4096];
			int n = 0;
			while (length != 0 && n != -1)
			{
				n = reader.read(buf, 0, (length < 0 || length > buf.length) ? buf.length : length);
				if (n > 0)
				{
					w.write(buf, 0, n);
					length = (length < 0) ? length : length - n;
				}
			}
			w.flush();
		}
		catch (CharacterCodingException e)
		{
			throw UtilException.createTransliterationFailedException(getCharsetName());
		}
		catch (IOException e)
		{
			// The reader's own fault (e.g. a length mismatch) keeps its message.
			throw new UtilException(UtilLocalMessages.GENERIC_SYSTEM_ERROR, e.getMessage());
		}
	}
}
