package macromedia.jdbc.oracle.net8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import macromedia.util.UtilException;
import macromedia.util.UtilLocalMessages;

/**
 * One TTI message. The caller writes or reads the one-byte TTCCode ahead of streamOut/streamIn.
 * Integers are big-endian. A CLR is a length byte and the bytes when the length is below 254;
 * a longer value (or one of unknown length) is 0xFE, then chunks of a B4 length and the bytes,
 * ended by a B4 of 0. An empty CLR is NULL.
 */
public abstract class TTIDataPacket
{
	private static final int LONG_CLR = 0xFE;

	public int TTCCode;

	public abstract void streamOut(OracleDataConsumer writer) throws UtilException, SQLException;

	public abstract void streamIn(OracleDataProvider reader) throws UtilException, SQLException;

	protected int readB1(OracleDataProvider reader) throws UtilException
	{
		return reader.getByte() & 0xFF;
	}

	protected int readB2(OracleDataProvider reader) throws UtilException
	{
		return (short) ((readB1(reader) << 8) | readB1(reader));
	}

	protected int readB4(OracleDataProvider reader) throws UtilException
	{
		return (readB2(reader) << 16) | (readB2(reader) & 0xFFFF);
	}

	protected void writeB1(OracleDataConsumer writer, byte b) throws UtilException
	{
		writer.putByte(b);
	}

	protected void writeB2(OracleDataConsumer writer, int value) throws UtilException
	{
		writer.putByte((byte) (value >> 8));
		writer.putByte((byte) value);
	}

	protected void writeB4(OracleDataConsumer writer, int value) throws UtilException
	{
		writeB2(writer, value >> 16);
		writeB2(writer, value);
	}

	protected void writeCLR(OracleDataConsumer writer, byte[] data) throws UtilException
	{
		writeCLR(writer, data, 0, data.length);
	}

	// A long value goes out as one chunk.
	protected void writeCLR(OracleDataConsumer writer, byte[] data, int offset, int len) throws UtilException
	{
		boolean isLong = len >= LONG_CLR;
		writer.putByte((byte) (isLong ? LONG_CLR : len));
		if (isLong)
		{
			writeB4(writer, len);
		}
		writer.putArrayOfBytes(data, offset, len);
		if (isLong)
		{
			writeB4(writer, 0);
		}
	}

	protected void writeCLR(OracleDataConsumer writer, InputStream in) throws UtilException
	{
		try
		{
			writeCLR(writer, in.readAllBytes());
		}
		catch (IOException e)
		{
			throw new UtilException(UtilLocalMessages.GENERIC_SYSTEM_ERROR, e.getMessage());
		}
	}

	/**
	 * The bytes written are sent as one CLR by the first flush; later flushes send nothing, as
	 * the encoder flushes before its caller does. len (characters, -1 unknown) is not needed.
	 */
	protected OutputStream getCLROutputStream(final OracleDataConsumer writer, int len)
	{
		return new ByteArrayOutputStream()
		{
			private boolean sent;

			public void flush() throws IOException
			{
				if (!sent)
				{
					sent = true;
					try
					{
						writeCLR(writer, toByteArray());
					}
					catch (UtilException e)
					{
						throw new IOException(e.getMessage());
					}
				}
			}
		};
	}

	// max is what the caller expects; the whole value is read whatever its length.
	protected byte[] readCLR(OracleDataProvider reader, int max) throws UtilException
	{
		int len = readB1(reader);
		if (len != LONG_CLR)
		{
			return readBytes(reader, len);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while ((len = readB4(reader)) != 0)
		{
			out.write(readBytes(reader, len), 0, len);
		}
		return out.toByteArray();
	}

	// Each value gets an array of its own, so that rows may keep them; the buffers are not used.
	protected byte[] readCLR(byte[][] buffers, OracleDataProvider reader, int max) throws UtilException
	{
		return readCLR(reader, max);
	}

	// Reads one CLR into buffer; bytes beyond len are dropped.
	protected int readCLRInBuf(OracleDataProvider reader, byte[] buffer, int offset, int len) throws UtilException
	{
		byte[] data = readCLR(reader, len);
		int n = Math.min(data.length, len);
		System.arraycopy(data, 0, buffer, offset, n);
		return n;
	}

	protected int readCLRInBuf(OracleDataProvider reader, byte[] buffer, int len) throws UtilException
	{
		return readCLRInBuf(reader, buffer, 0, len);
	}

	private byte[] readBytes(OracleDataProvider reader, int len) throws UtilException
	{
		byte[] data = new byte[len];
		reader.getArrayOfBytes(data, 0, len);
		return data;
	}
}
