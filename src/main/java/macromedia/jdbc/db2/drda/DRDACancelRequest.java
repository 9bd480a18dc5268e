package macromedia.jdbc.db2.drda;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.util.UtilException;
import macromedia.util.UtilSocketDataConsumer;

/**
 * Interrupts the statement running on a connection, as DDM defines it: INTRDBRQS with the
 * interrupt token the server gave in ACCRDBRM, sent on a connection of its own after EXCSAT.
 * A server without interrupts (no token) answers with an error reply, which is reported.
 */
public class DRDACancelRequest extends DRDARequest
{
	private String host;
	private int port;
	private Socket socket;

	public DRDACancelRequest(DB2ImplConnection implConn, DRDACommunication comm, String host, int port)
	{
		super(implConn, comm, null, null);
		this.host = host;
		this.port = port;
	}

	public void writeCancelRequest(byte[] token) throws SQLException
	{
		try
		{
			socket = new Socket(host, port);
			reader = new DRDAByteOrderedDataReader(socket.getInputStream());
			writer = new DRDAByteOrderedDataWriter(new UtilSocketDataConsumer(socket), comm.ddmTransliterator);
			implConn.writeExchangeServerAttributes(this);
			int dss = writer.writePacketHeader((short) 1, (short) 0, 2);
			int cp = writer.writeCodePoint((short) 0x2003);
			writer.writeRDBNAM(implConn.databaseName);
			writer.writeScalar(0x2103, token == null ? new byte[0] : token);
			writer.writeCodePointLength(cp);
			writer.writePacketLength(dss);
		}
		catch (IOException e)
		{
			throw comm.exceptions.getException(e);
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	public void processReply(BaseWarnings warnings) throws SQLException
	{
		clearExceptions();
		try
		{
			super.processReply(warnings);
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// the reply is read; the socket is of no further use
			}
		}
	}
}
