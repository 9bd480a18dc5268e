package macromedia.jdbc.db2.drda;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import macromedia.util.UtilException;
import macromedia.util.UtilLocalMessages;
import macromedia.util.UtilTransliterator;

/**
 * Reads reply DSSes from the socket, or FD:OCA data from a byte array. Continuation headers of
 * a DSS longer than 32767 bytes are skipped here, so callers see one stream of bytes per DSS.
 * Numbers are big-endian unless setToLittleEndian was called for the next value.
 */
public class DRDAByteOrderedDataReader
{
	private InputStream in;
	private byte[] buf;
	private int pos;
	private int end;
	private boolean bigEndian = true;
	private long position;
	private int segmentLeft;
	private boolean segmentContinues;
	private UtilTransliterator transliterator;

	// The DSS just begun chains to another one.
	boolean chained;
	// A reply is expected or partly read.
	boolean pending;

	public DRDAByteOrderedDataReader(InputStream in)
	{
		this.in = in;
		buf = new byte[32768];
	}

	// Reads len bytes of data without DSS framing.
	public DRDAByteOrderedDataReader(byte[] data, int off, int len)
	{
		buf = data;
		pos = off;
		end = off + len;
		segmentLeft = Integer.MAX_VALUE;
	}

	private void fill() throws UtilException
	{
		if (in == null)
		{
			throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ);
		}
		try
		{
			pos = 0;
			end = in.read(buf);
		}
		catch (IOException e)
		{
			end = 0;
			throw new UtilException(UtilLocalMessages.COMMUNICATION_LINK_FAILURE, e.getMessage());
		}
		if (end <= 0)
		{
			end = 0;
			throw new UtilException(UtilLocalMessages.COMMUNICATION_LINK_FAILURE, "EOF");
		}
	}

	private int raw() throws UtilException
	{
		if (pos == end)
		{
			fill();
		}
		return buf[pos++] & 0xFF;
	}

	private void nextSegment() throws UtilException
	{
		if (!segmentContinues)
		{
			throw new UtilException(UtilLocalMessages.NO_MORE_DATA_TO_READ);
		}
		int header = (raw() << 8) | raw();
		segmentLeft = (header & 0x7FFF) - 2;
		segmentContinues = (header & 0x8000) != 0;
	}

	// Begins the next DSS of a reply.
	void readDssHeader() throws UtilException
	{
		int ll = (raw() << 8) | raw();
		raw();
		chained = (raw() & 0x40) != 0;
		raw();
		raw();
		segmentLeft = (ll & 0x7FFF) - 6;
		segmentContinues = (ll & 0x8000) != 0;
	}

	void startReply()
	{
		pending = true;
		chained = true;
	}

	// Reads and drops what is left of the reply.
	void drain() throws UtilException
	{
		while (pending)
		{
			if (!dssDone())
			{
				readAndDiscardBytes(Math.max(segmentLeft, 1));
			}
			else if (chained)
			{
				readDssHeader();
			}
			else
			{
				pending = false;
			}
		}
	}

	// The bytes left in this segment, moving to the next one of the DSS when it is used up.
	int segmentLeft() throws UtilException
	{
		while (segmentLeft == 0 && segmentContinues)
		{
			nextSegment();
		}
		return segmentLeft;
	}

	boolean dssDone()
	{
		return segmentLeft == 0 && !segmentContinues;
	}

	private int next() throws UtilException
	{
		while (segmentLeft == 0)
		{
			nextSegment();
		}
		int b = raw();
		segmentLeft--;
		position++;
		return b;
	}

	private long readNumber(int n) throws UtilException
	{
		long v = 0;
		for (int i = 0; i < n; i++)
		{
			long b = next();
			v |= bigEndian ? b << (8 * (n - 1 - i)) : b << (8 * i);
		}
		return v;
	}

	public byte readInt8() throws UtilException
	{
		return (byte) next();
	}

	public short readUnsignedInt8() throws UtilException
	{
		return (short) next();
	}

	public short readInt16() throws UtilException
	{
		return (short) readNumber(2);
	}

	public int readUnsignedInt16() throws UtilException
	{
		return (int) readNumber(2);
	}

	public int readInt32() throws UtilException
	{
		return (int) readNumber(4);
	}

	public long readUnsignedInt32() throws UtilException
	{
		return readNumber(4);
	}

	public long readInt64() throws UtilException
	{
		return readNumber(8);
	}

	public float readIEEE32BitFloat() throws UtilException
	{
		return Float.intBitsToFloat(readInt32());
	}

	public double readIEEE64BitDouble() throws UtilException
	{
		return Double.longBitsToDouble(readInt64());
	}

	// Always reads len bytes and returns len.
	public int readBytes(byte[] b, int off, int len) throws UtilException
	{
		int done = 0;
		while (done < len)
		{
			while (segmentLeft == 0)
			{
				nextSegment();
			}
			if (pos == end)
			{
				fill();
			}
			int n = Math.min(len - done, Math.min(segmentLeft, end - pos));
			System.arraycopy(buf, pos, b, off + done, n);
			pos += n;
			segmentLeft -= n;
			position += n;
			done += n;
		}
		return len;
	}

	byte[] readBytes(int len) throws UtilException
	{
		byte[] b = new byte[len];
		readBytes(b, 0, len);
		return b;
	}

	public void readAndDiscardBytes(int len) throws UtilException
	{
		while (len-- > 0)
		{
			next();
		}
	}

	public String readEncodedString(int len, UtilTransliterator t) throws UtilException
	{
		return t.decode(readBytes(len), 0, len);
	}

	// An FD:OCA mixed/single pair of varying strings; the first non-empty one, else dflt.
	public String readMutuallyExclusiveFDOCAString(String dflt) throws UtilException
	{
		String m = readEncodedString(readUnsignedInt16(), transliterator);
		String s = readEncodedString(readUnsignedInt16(), transliterator);
		return m.length() > 0 ? m : s.length() > 0 ? s : dflt;
	}

	public Reader getReader(int len) throws UtilException
	{
		return transliterator.decodeAsReader(new ByteArrayInputStream(readBytes(len)));
	}

	public UtilTransliterator getTransliterator()
	{
		return transliterator;
	}

	public void setTransliterator(UtilTransliterator t)
	{
		transliterator = t;
	}

	public long getCurrentReadPosition()
	{
		return position;
	}

	public void setToLittleEndian()
	{
		bigEndian = false;
	}

	public void setToBigEndian()
	{
		bigEndian = true;
	}

	public void empty() throws UtilException
	{
		bigEndian = true;
	}
}
