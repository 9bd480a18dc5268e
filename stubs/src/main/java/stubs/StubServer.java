package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.util.Vector;

/**
 * The listening side that the server stand-ins share: binds 127.0.0.1 and runs a session thread for
 * each connection; stop closes the listener and every session's socket.
 */
public abstract class StubServer implements Runnable
{
	String user;
	String password;
	ServerSocket listener;
	// The sockets of the open sessions.
	Vector sessions = new Vector();

	/**
	 * Binds the port (0: any free one); the login the stand-in accepts.
	 */
	StubServer(int port, String user, String password) throws IOException
	{
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.user = user;
		this.password = password;
	}

	abstract Runnable createSession(Socket socket) throws IOException;

	public int getPort()
	{
		return listener.getLocalPort();
	}

	/**
	 * Accepts connections in a daemon thread.
	 */
	public void start()
	{
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException
	{
		listener.close();
		Object[] all = sessions.toArray();
		for (int i = 0; i < all.length; i++)
		{
			((Socket) all[i]).close();
		}
	}

	public void run()
	{
		try
		{
			while (true)
			{
				Socket s = listener.accept();
				sessions.add(s);
				Thread t = new Thread(createSession(s));
				t.setDaemon(true);
				t.start();
			}
		}
		catch (IOException e)
		{
			// stopped
		}
	}

	/**
	 * Ends a session: forgets its socket, closes it, and rolls back and closes its Derby connection.
	 */
	void end(Socket socket, Connection db)
	{
		sessions.remove(socket);
		try
		{
			socket.close();
			if (db != null)
			{
				db.rollback();
				db.close();
			}
		}
		catch (Exception e)
		{
			// already closed
		}
	}
}
