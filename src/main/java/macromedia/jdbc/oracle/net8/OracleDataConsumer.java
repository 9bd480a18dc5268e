package macromedia.jdbc.oracle.net8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import macromedia.util.UtilDataConsumer;
import macromedia.util.UtilException;
import macromedia.util.UtilLocalMessages;
import macromedia.util.UtilTransliterator;

/**
 * Writes TNS packets to the socket: an 8-byte header (B2 length, B2 0, B1 type, B1 0, B2 0) and
 * the body. What is put goes into DATA packets (type 6, the body starting with B2 data flags),
 * one more each time a packet is full; send() ends the message. Types: 1 CONNECT, 2 ACCEPT,
 * 4 REFUSE, 6 DATA.
 */
public class OracleDataConsumer implements UtilDataConsumer
{
	public static final int PACKET_SIZE = 2048;

	private OutputStream out;
	private UtilTransliterator transliterator;
	private byte[] packet = new byte[PACKET_SIZE];
	private int position = 10;
	// The full packets of the message being put: the server cannot tell a message given up.
	private ByteArrayOutputStream held = new ByteArrayOutputStream();

	public OracleDataConsumer(OutputStream out)
	{
		this.out = out;
	}

	public UtilTransliterator getTransliterator()
	{
		return transliterator;
	}

	public void setTransliterator(UtilTransliterator transliterator)
	{
		this.transliterator = transliterator;
	}

	public void putByte(byte b) throws UtilException
	{
		if (position == PACKET_SIZE)
		{
			hold(6);
		}
		packet[position++] = b;
	}

	public void putArrayOfBytes(byte[] bytes, int offset, int len) throws UtilException
	{
		for (int i = 0; i < len; i++)
		{
			putByte(bytes[offset + i]);
		}
	}

	public void writeBytes(byte[] bytes, int offset, int len) throws UtilException
	{
		putArrayOfBytes(bytes, offset, len);
	}

	public int getPosition() throws UtilException
	{
		throw new UtilException(UtilLocalMessages.UNSUPPORTED_METHOD);
	}

	public void setPosition(int position) throws UtilException
	{
		throw new UtilException(UtilLocalMessages.UNSUPPORTED_METHOD);
	}

	// Drops what was put since the last send, when a message cannot be finished.
	public void discard()
	{
		held.reset();
		position = 10;
	}

	public void send() throws UtilException
	{
		send(6);
	}

	// Ends the packet of the type; the 2 bytes after the header are zero.
	private void hold(int type)
	{
		packet[0] = (byte) (position >> 8);
		packet[1] = (byte) position;
		packet[4] = (byte) type;
		held.write(packet, 0, position);
		position = 10;
	}

	// Sends the held packets and what was put as one packet of the type.
	public void send(int type) throws UtilException
	{
		hold(type);
		try
		{
			held.writeTo(out);
			out.flush();
		}
		catch (IOException e)
		{
			throw new UtilException(UtilLocalMessages.COMMUNICATION_LINK_FAILURE, e.getMessage());
		}
		held.reset();
	}
}
