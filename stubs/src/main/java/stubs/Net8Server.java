package stubs;

import java.io.IOException;
import java.net.Socket;

/**
 * Stands in for an Oracle server's Net8/TTI side: listens on loopback and gives each connection a
 * Net8Session, which runs its SQL on its own embedded Derby connection to
 * jdbc:derby:memory:<SID>. The login it accepts is a setting.
 * Usage: java stubs.Net8Server port [user [password]]   (port 0: any free one)
 */
public class Net8Server extends StubServer
{
	public Net8Server(int port, String user, String password) throws IOException
	{
		super(port, user, password);
	}

	Runnable createSession(Socket socket) throws IOException
	{
		return new Net8Session(this, socket);
	}

	public static void main(String[] args) throws IOException
	{
		Net8Server server = new Net8Server(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "scott",
			args.length > 2 ? args[2] : "tiger");
		System.out.println("Net8 stand-in listening on " + server.getPort());
		server.run();
	}
}
