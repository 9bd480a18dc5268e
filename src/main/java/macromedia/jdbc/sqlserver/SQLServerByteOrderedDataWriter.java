package macromedia.jdbc.sqlserver;

import macromedia.util.UtilDataConsumer;
import macromedia.util.UtilException;

/**
 * Builds one TDS message at a time and sends it as packets. The consumer writes straight to the
 * socket and cannot reposition, so each packet is assembled here: an 8-byte header (type, status
 * with 0x01 on the last packet, big-endian length including the header, spid, packet id, window)
 * and at most packetSize - 8 bytes of payload. Payload integers are little-endian.
 */
public class SQLServerByteOrderedDataWriter
{
	private UtilDataConsumer consumer;
	private int packetSize;
	private int type;
	private int packetId;
	// The payload of the message being built; position is its length so far.
	private byte[] buffer = new byte[4096];
	public int position;

	public SQLServerByteOrderedDataWriter(UtilDataConsumer consumer, int packetSize)
	{
		this.consumer = consumer;
		this.packetSize = packetSize;
	}

	public void startMessage(int type)
	{
		this.type = type;
		position = 0;
	}

	public void writeByte(int b)
	{
		if (position == buffer.length)
		{
			byte[] larger = new byte[buffer.length * 2];
			System.arraycopy(buffer, 0, larger, 0, position);
			buffer = larger;
		}
		buffer[position++] = (byte) b;
	}

	public void writeInt16(int v)
	{
		writeByte(v);
		writeByte(v >> 8);
	}

	public void writeInt32(int v)
	{
		writeInt16(v);
		writeInt16(v >> 16);
	}

	public void writeBytes(byte[] bytes)
	{
		for (int i = 0; i < bytes.length; i++)
		{
			writeByte(bytes[i]);
		}
	}

	// UCS-2 little-endian, the encoding of every name and SQL text in TDS 7.
	public void writeUnicode(String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			writeInt16(s.charAt(i));
		}
	}

	// Sends the message built since startMessage and flushes the socket.
	public synchronized void send() throws UtilException
	{
		byte[] packet = new byte[packetSize];
		int offset = 0;
		do
		{
			int n = Math.min(packetSize - 8, position - offset);
			header(packet, type, (offset + n == position) ? 1 : 0, n + 8);
			System.arraycopy(buffer, offset, packet, 8, n);
			consumer.putArrayOfBytes(packet, 0, n + 8);
			offset += n;
		} while (offset < position);
		consumer.send();
	}

	// An attention is a header alone. It has its own array, so it can go out while another
	// thread is building a message; send and sendAttention never interleave their packets.
	public synchronized void sendAttention() throws UtilException
	{
		byte[] packet = new byte[8];
		header(packet, 6, 1, 8);
		consumer.putArrayOfBytes(packet, 0, 8);
		consumer.send();
	}

	private void header(byte[] packet, int type, int status, int length)
	{
		packet[0] = (byte) type;
		packet[1] = (byte) status;
		packet[2] = (byte) (length >> 8);
		packet[3] = (byte) length;
		packet[6] = (byte) ++packetId;
	}
}
