package macromedia.jdbc.sqlserver.tds;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataReader;
import macromedia.jdbc.sqlserver.SQLServerByteOrderedDataWriter;
import macromedia.util.UtilException;
import macromedia.util.UtilLocalMessages;
import macromedia.util.UtilSocketDataConsumer;
import macromedia.util.UtilTransliterator;

/**
 * One physical TDS 7.1 connection: the socket, the login, the shared writer, and which request
 * owns the reply now on the wire. Each statement reads through its own reader; before another
 * request is sent, the owner's unread reply is moved into its reader's buffer.
 */
public class TDSConnection
{
	static final int TDS_VERSION = 0x71000001;
	static final int PACKET_SIZE = 4096;
	// How much of an unread reply a reader may hold when another statement takes the wire.
	static final int REPLY_BUFFER_SIZE = 1 << 20;

	BaseExceptions exceptions;
	private Socket socket;
	private SQLServerByteOrderedDataWriter writer;
	// Character data the client sends as varchar, and any varchar read back.
	private UtilTransliterator transliterator;
	private TDSRequest wireOwner;
	// major, minor, build (2 bytes), as LOGINACK gives them
	byte[] serverVersion = new byte[4];
	String programName;
	// An attention was sent and its acknowledgement (DONE with 0x20) is not read yet.
	volatile boolean attentionPending;
	private Timer timer;

	public TDSConnection(BaseExceptions exceptions)
	{
		this.exceptions = exceptions;
	}

	/**
	 * Connects and logs in with a LOGIN7 message (MS-TDS 2.2.6.4, the TDS 7.1 layout: 86 bytes
	 * of fixed part, then the strings in UCS-2 at the offsets the fixed part gives).
	 */
	public void open(String host, int port, String user, String password, String database,
		BaseWarnings warnings) throws SQLException
	{
		try
		{
			socket = new Socket(host, port);
			socket.setTcpNoDelay(true);
			transliterator = UtilTransliterator.getInstance("Cp1252");
		}
		catch (IOException e)
		{
			throw exceptions.getException(new UtilException(UtilLocalMessages.CANNOT_ESTABLISH_SOCKET, e.getMessage()));
		}
		catch (UtilException e)
		{
			throw exceptions.getException(e);
		}
		writer = new SQLServerByteOrderedDataWriter(new UtilSocketDataConsumer(socket), PACKET_SIZE);
		// host, user, password, application, server, unused, library, language, database
		String[] strings = {"", user, password, "", host, "", "", "", database};
		int offset = 86;
		writer.startMessage(0x10);
		writer.writeInt32(0);
		writer.writeInt32(TDS_VERSION);
		writer.writeInt32(PACKET_SIZE);
		for (int i = 0; i < 5; i++)
		{
			// client version, pid, connection id, the four option bytes, time zone
			writer.writeInt32(0);
		}
		writer.writeInt32(0x409);
		for (int i = 0; i < strings.length; i++)
		{
			writer.writeInt16(offset);
			writer.writeInt16(strings[i].length());
			offset += strings[i].length() * 2;
		}
		for (int i = 0; i < 6; i++)
		{
			// client id
			writer.writeByte(0);
		}
		// no SSPI data, no database file to attach
		writer.writeInt16(offset);
		writer.writeInt16(0);
		writer.writeInt16(offset);
		writer.writeInt16(0);
		for (int i = 0; i < strings.length; i++)
		{
			if (i != 2)
			{
				writer.writeUnicode(strings[i]);
				continue;
			}
			for (int j = 0; j < password.length(); j++)
			{
				// each byte has its nibbles swapped, then is XORed with 0xA5
				int c = password.charAt(j);
				writer.writeByte(((c & 0x0f) << 4 | (c & 0xf0) >> 4) ^ 0xa5);
				writer.writeByte(((c & 0x0f00) >> 4 | (c & 0xf000) >> 12) ^ 0xa5);
			}
		}
		int length = writer.position;
		writer.position = 0;
		writer.writeInt32(length);
		writer.position = length;
		TDSRequest login = new TDSExecuteRequest(this, createReader(), writer);
		try
		{
			login.send();
			login.processReply(2, warnings);
		}
		catch (SQLException e)
		{
			close();
			throw e;
		}
	}

	public SQLServerByteOrderedDataWriter getWriter()
	{
		return writer;
	}

	public SQLServerByteOrderedDataReader createReader()
	{
		return new SQLServerByteOrderedDataReader(socket, REPLY_BUFFER_SIZE, transliterator);
	}

	public int getTDSVersion()
	{
		return TDS_VERSION;
	}

	public byte[] getServerVersion()
	{
		return serverVersion;
	}

	public String getProgramName()
	{
		return programName;
	}

	// The code page of character data that is not unicode, for the readers made from now on.
	public void setTransliterator(UtilTransliterator transliterator)
	{
		this.transliterator = transliterator;
	}

	public void close()
	{
		if (timer != null)
		{
			timer.cancel();
		}
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			// the connection is gone either way
		}
	}

	/**
	 * Makes request the owner of the wire before its message goes out. The previous owner's
	 * unread reply is buffered by its reader, or read to its end while an attention is pending,
	 * so the acknowledgement in it is seen.
	 */
	synchronized void startRequest(TDSRequest request) throws SQLException
	{
		try
		{
			if (wireOwner != null && wireOwner != request)
			{
				if (attentionPending)
				{
					wireOwner.skipReply(new BaseWarnings());
				}
				if (wireOwner.reader != request.reader && !wireOwner.reader.bufferAllData())
				{
					throw exceptions.getException(new UtilException(UtilLocalMessages.GENERIC_SYSTEM_ERROR, "reply buffer full"));
				}
			}
			if (attentionPending)
			{
				// The attention found no running request: the server acknowledged it in a
				// reply of its own.
				request.reader.empty();
				request.reader.receive();
				request.reader.empty();
				attentionPending = false;
			}
			request.reader.empty();
			wireOwner = request;
		}
		catch (UtilException e)
		{
			throw request.fatal(e);
		}
	}

	void sendAttention() throws UtilException
	{
		attentionPending = true;
		writer.sendAttention();
	}

	// Sends an attention after the given time unless the task is cancelled first.
	synchronized TimerTask scheduleAttention(TimerTask task, int milliseconds)
	{
		if (timer == null)
		{
			timer = new Timer(true);
		}
		timer.schedule(task, milliseconds);
		return task;
	}
}
