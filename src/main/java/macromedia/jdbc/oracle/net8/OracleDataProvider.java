package macromedia.jdbc.oracle.net8;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import macromedia.util.UtilDataProvider;
import macromedia.util.UtilException;
import macromedia.util.UtilLocalMessages;
import macromedia.util.UtilTransliterator;

/**
 * Reads the TNS packets OracleDataConsumer describes. The bodies of DATA packets, without their
 * data flags, are one stream of bytes; a read past a packet waits for the next one.
 */
public class OracleDataProvider implements UtilDataProvider
{
	private DataInputStream in;
	private UtilTransliterator transliterator;
	private byte[] packet = new byte[OracleDataConsumer.PACKET_SIZE];
	private int position;
	private int end;

	public OracleDataProvider(InputStream in)
	{
		this.in = new DataInputStream(in);
	}

	public UtilTransliterator getTransliterator()
	{
		return transliterator;
	}

	public void setTransliterator(UtilTransliterator transliterator)
	{
		this.transliterator = transliterator;
	}

	/**
	 * Reads the next packet and returns its type; the body is then read from position 8 (10 for
	 * DATA).
	 */
	public int readPacket() throws UtilException
	{
		try
		{
			in.readFully(packet, 0, 8);
			end = ((packet[0] & 0xFF) << 8) | (packet[1] & 0xFF);
			in.readFully(packet, 8, end - 8);
		}
		catch (IOException e)
		{
			throw new UtilException(UtilLocalMessages.COMMUNICATION_LINK_FAILURE, e.getMessage());
		}
		position = (packet[4] == 6) ? 10 : 8;
		return packet[4];
	}

	// The rest of the packet as ASCII text: the reason of a REFUSE.
	public String getPacketText()
	{
		return new String(packet, position, end - position, java.nio.charset.StandardCharsets.US_ASCII);
	}

	public byte getByte() throws UtilException
	{
		while (position == end)
		{
			readPacket();
		}
		return packet[position++];
	}

	public int getArrayOfBytes(byte[] bytes, int offset, int len) throws UtilException
	{
		for (int i = 0; i < len; i++)
		{
			bytes[offset + i] = getByte();
		}
		return len;
	}
}
