package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Stands in for an Oracle server's Net8/TTI side: listens on loopback and gives each connection a
 * Net8Session, which runs its SQL on its own embedded Derby connection to
 * jdbc:derby:memory:<SID>. The login it accepts is a setting.
 * Usage: java stubs.Net8Server port [user [password]]   (port 0: any free one)
 */
public class Net8Server implements Runnable
{
	String user;
	String password;
	ServerSocket listener;
	Vector sessions = new Vector();

	public Net8Server(int port, String user, String password) throws IOException
	{
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.user = user;
		this.password = password;
	}

	public int getPort()
	{
		return listener.getLocalPort();
	}

	// Accepts connections in a daemon thread.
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
			((Net8Session) all[i]).close();
		}
	}

	public void run()
	{
		try
		{
			while (true)
			{
				Socket s = listener.accept();
				Net8Session session = new Net8Session(this, s);
				sessions.add(session);
				Thread t = new Thread(session);
				t.setDaemon(true);
				t.start();
			}
		}
		catch (IOException e)
		{
			// stopped
		}
	}

	public static void main(String[] args) throws IOException
	{
		Net8Server server = new Net8Server(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "scott",
			args.length > 2 ? args[2] : "tiger");
		System.out.println("Net8 stand-in listening on " + server.getPort());
		server.run();
	}
}
