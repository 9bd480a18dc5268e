package stubs;

import java.io.IOException;
import java.net.Socket;

/**
 * Stands in for Microsoft SQL Server (TDS 7.1; its version and names are settings, so that it can also
 * answer as another TDS server): listens on loopback and gives each connection a TDSSession that runs its SQL
 * on its own embedded Derby connection to one database URL.
 * Usage: java stubs.TDSServer port [derbyUrl [user [password [serverVersion]]]]
 */
public class TDSServer extends StubServer
{
	public String serverVersion = "8.0.2039";
	public String programName = "Microsoft SQL Server";
	public String serverName = "stubs";
	String url;
	int lastSpid = 50;

	/**
	 * Binds 127.0.0.1 on the port (0: any free one); Derby database URL and the login it accepts.
	 */
	public TDSServer(int port, String url, String user, String password) throws IOException
	{
		super(port, user, password);
		this.url = url;
	}

	Runnable createSession(Socket socket) throws IOException
	{
		return new TDSSession(this, socket, ++lastSpid);
	}

	/**
	 * Major, minor and build of serverVersion.
	 */
	int[] version()
	{
		String[] v = serverVersion.split("\\.");
		return new int[] {Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2])};
	}

	public static void main(String[] args) throws IOException
	{
		TDSServer server = new TDSServer(Integer.parseInt(args[0]),
			args.length > 1 ? args[1] : "jdbc:derby:memory:tds;create=true",
			args.length > 2 ? args[2] : "sa", args.length > 3 ? args[3] : "");
		if (args.length > 4)
		{
			server.serverVersion = args[4];
		}
		System.out.println("TDS stand-in listening on " + server.getPort());
		server.run();
	}
}
