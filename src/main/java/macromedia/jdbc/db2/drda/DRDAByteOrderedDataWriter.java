package macromedia.jdbc.db2.drda;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import macromedia.util.UtilDataConsumer;
import macromedia.util.UtilException;
import macromedia.util.UtilLocalMessages;
import macromedia.util.UtilTransliterator;

/**
 * Builds a chain of request DSSes in memory, big-endian, and hands it to the socket on send.
 * Lengths are filled in afterwards from the marks that the header writers return; a DSS or an
 * object longer than 32767 bytes is split into continuation segments or given an extended length.
 */
public class DRDAByteOrderedDataWriter
{
	private byte[] buf = new byte[8192];
	private int pos;
	private UtilDataConsumer out;

	// DDM strings (names in PKGNAMCSN and the connect flow) are EBCDIC.
	UtilTransliterator ddmTransliterator;

	public DRDAByteOrderedDataWriter(UtilDataConsumer out, UtilTransliterator ddmTransliterator)
	{
		this.out = out;
		this.ddmTransliterator = ddmTransliterator;
	}

	private void ensure(int n)
	{
		if (pos + n > buf.length)
		{
			byte[] b = new byte[Math.max(buf.length * 2, pos + n)];
			System.arraycopy(buf, 0, b, 0, pos);
			buf = b;
		}
	}

	public void writeInt8(int v) throws UtilException
	{
		ensure(1);
		buf[pos++] = (byte) v;
	}

	public void writeInt16(int v) throws UtilException
	{
		ensure(2);
		buf[pos++] = (byte) (v >>> 8);
		buf[pos++] = (byte) v;
	}

	public void writeInt32(int v) throws UtilException
	{
		writeInt16(v >>> 16);
		writeInt16(v);
	}

	public void writeInt64(long v) throws UtilException
	{
		writeInt32((int) (v >>> 32));
		writeInt32((int) v);
	}

	public void writeIEEE32BitFloat(float v) throws UtilException
	{
		writeInt32(Float.floatToIntBits(v));
	}

	public void writeIEEE64BitDouble(double v) throws UtilException
	{
		writeInt64(Double.doubleToLongBits(v));
	}

	public void writeBytes(byte[] b) throws UtilException
	{
		writeBytes(b, 0, b.length);
	}

	public void writeBytes(byte[] b, int off, int len) throws UtilException
	{
		ensure(len);
		System.arraycopy(b, off, buf, pos, len);
		pos += len;
	}

	public void writeEncodedString(String s, UtilTransliterator t) throws UtilException
	{
		writeBytes(t.encode(s));
	}

	public void writeEncodedStringWithLength16(String s, UtilTransliterator t) throws UtilException
	{
		byte[] b = t.encode(s);
		writeInt16(b.length);
		writeBytes(b);
	}

	public void writeEncodedStringWithLength32(String s, UtilTransliterator t) throws UtilException
	{
		byte[] b = t.encode(s);
		writeInt32(b.length);
		writeBytes(b);
	}

	// A DDM string padded with blanks to a fixed width.
	void writePaddedString(String s, int width) throws UtilException
	{
		byte[] b = ddmTransliterator.encode(s);
		writeBytes(b, 0, Math.min(b.length, width));
		byte[] blank = ddmTransliterator.encode(" ");
		for (int i = b.length; i < width; i++)
		{
			writeInt8(blank[0]);
		}
	}

	// A scalar DDM parameter: LL, code point, bytes.
	public void writeScalar(int codePoint, byte[] value) throws UtilException
	{
		writeInt16(value.length + 4);
		writeInt16(codePoint);
		writeBytes(value);
	}

	public void writeScalar2(int codePoint, int value) throws UtilException
	{
		writeInt16(6);
		writeInt16(codePoint);
		writeInt16(value);
	}

	public void writeScalarString(int codePoint, String value) throws UtilException
	{
		writeScalar(codePoint, ddmTransliterator.encode(value));
	}

	// RDBNAM takes at least 18 characters, blank padded.
	public void writeRDBNAM(String name) throws UtilException
	{
		int width = Math.max(18, ddmTransliterator.encode(name).length);
		writeInt16(width + 4);
		writeInt16(0x2110);
		writePaddedString(name, width);
	}

	public void writePKGNAMCSN(DRDAPkgNamCsn p) throws UtilException
	{
		writeInt16(68);
		writeInt16(0x2113);
		writePaddedString(p.rdbnam, 18);
		writePaddedString(p.rdbcolid, 18);
		writePaddedString(p.pkgid, 18);
		writeBytes(p.token);
		writeInt16(p.sectionNumber);
	}

	// Writes the 6-byte DSS header: LL, 0xD0, flags and type, correlator. Returns its mark.
	public int writePacketHeader(short dssType, short flags, int correlator) throws UtilException
	{
		int mark = pos;
		writeInt16(0);
		writeInt8(0xD0);
		writeInt8(flags | dssType);
		writeInt16(correlator);
		return mark;
	}

	// Sets the chain flags of a DSS header already written.
	void setFlags(int mark, int flags)
	{
		buf[mark + 3] = (byte) (flags | (buf[mark + 3] & 0x0F));
	}

	public int writeCodePoint(short codePoint) throws UtilException
	{
		int mark = pos;
		writeInt16(0);
		writeInt16(codePoint);
		return mark;
	}

	// An object longer than 32767 bytes gets LL 0x8008 and a 4-byte length of its data.
	public void writeCodePointLength(int mark) throws UtilException
	{
		int len = pos - mark;
		if (len <= 0x7FFF)
		{
			setInt16(mark, len);
			return;
		}
		insert(mark + 4, 4);
		setInt16(mark, 0x8008);
		setInt16(mark + 4, (len - 4) >>> 16);
		setInt16(mark + 6, len - 4);
	}

	// A DSS longer than 32767 bytes is cut into segments; each after the first begins with a
	// 2-byte header whose high bit says that another segment follows.
	public void writePacketLength(int mark) throws UtilException
	{
		int len = pos - mark;
		if (len <= 0x7FFF)
		{
			setInt16(mark, len);
			return;
		}
		setInt16(mark, 0xFFFF);
		int seg = mark + 0x7FFF;
		while (seg < pos)
		{
			insert(seg, 2);
			int rest = pos - seg;
			setInt16(seg, rest > 0x7FFF ? 0xFFFF : rest);
			seg += 0x7FFF;
		}
	}

	private void insert(int at, int n)
	{
		ensure(n);
		System.arraycopy(buf, at, buf, at + n, pos - at);
		pos += n;
	}

	private void setInt16(int at, int v)
	{
		buf[at] = (byte) (v >>> 8);
		buf[at + 1] = (byte) v;
	}

	public void writeStream(InputStream in, int length) throws UtilException
	{
		ensure(length);
		try
		{
			while (length > 0)
			{
				int n = in.read(buf, pos, length);
				if (n < 0)
				{
					throw new UtilException(UtilLocalMessages.END_OF_STREAM);
				}
				pos += n;
				length -= n;
			}
		}
		catch (IOException e)
		{
			throw new UtilException(UtilLocalMessages.GENERIC_SYSTEM_ERROR, e.getMessage());
		}
	}

	public void writeStreamWithLength16(InputStream in, int length) throws UtilException
	{
		writeInt16(length);
		writeStream(in, length);
	}

	public void writeReaderWithLength16(Reader reader, int length) throws UtilException
	{
		int mark = pos;
		writeInt16(0);
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		textTransliterator.encode(reader, length, b);
		writeBytes(b.toByteArray());
		setInt16(mark, pos - mark - 2);
	}

	// Character data of statements flows in the client's single-byte code page.
	UtilTransliterator textTransliterator;

	public void empty() throws UtilException
	{
		pos = 0;
	}

	public void send() throws UtilException
	{
		out.putArrayOfBytes(buf, 0, pos);
		out.send();
		pos = 0;
	}
}
