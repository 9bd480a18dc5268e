package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.transaction.xa.XAException;

import org.apache.derby.iapi.sql.conn.StatementContext;
import org.apache.derby.impl.jdbc.EmbedConnection;
import org.apache.derby.jdbc.EmbeddedDriver;

/**
 * Stands in for one SQL Server session (TDS 7.1): login, SQL batches with the dialect the driver's own SQL
 * needs, and attention. Its SQL runs on its own embedded Derby connection; RPCs go to TDSRPC.
 */
class TDSSession implements Runnable
{
	static final Pattern MARKER = Pattern.compile("@P(\\d+)(\\s+OUTPUT\\b)?", Pattern.CASE_INSENSITIVE);
	static final Pattern IDENTITY = Pattern.compile("(?is)(.*?)\\s*select\\s+@@identity");
	static final Pattern EXEC = Pattern.compile("(?is)exec(?:ute)?\\s+(\\?\\s*=\\s*)?([^\\s(]+)\\s*(.*)");
	static final Pattern DML = Pattern.compile("(?i)\\s*(insert|update|delete|merge)\\b");
	// Statements the stand-in runs itself; the kind of a command is 1 + the index here.
	static final Pattern[] SPECIAL = {
		Pattern.compile("(?is)set\\s+textsize\\s+(-?\\d+)"),
		Pattern.compile("(?is)set\\s+implicit_transactions\\s+(on|off)"),
		Pattern.compile("(?is)if\\s+@@trancount\\s*>\\s*0\\s+(commit|rollback)\\s+tran"),
		Pattern.compile("(?is)set\\s+fmtonly\\s+on\\s+(.*?)\\s*set\\s+fmtonly\\s+off")};

	TDSServer server;
	Socket socket;
	DataInputStream in;
	TDSOutput out;
	Connection db;
	// the database named at login
	String database;
	TDSRPC rpc;
	Thread worker;
	int requestType;
	ByteBuffer request;
	boolean busy;
	volatile boolean attention;

	/**
	 * One statement of a batch or of a procedure's @stmt: Derby SQL with ? markers bound to the @Pn values
	 * in marks, one of the SPECIAL statements (kind > 0, its argument in arg) or a TDSCatalog procedure (kind 5).
	 */
	static class Command
	{
		String sql;
		int kind;
		String arg;
		int[] marks;
		PreparedStatement ps;
		// exec @Pn = procedure: the n that takes the status 0 (0: none)
		int status;
	}

	TDSSession(TDSServer server, Socket socket, int spid) throws IOException
	{
		this.server = server;
		this.socket = socket;
		in = new DataInputStream(socket.getInputStream());
		out = new TDSOutput(socket.getOutputStream(), spid);
		rpc = new TDSRPC(this);
	}

	/**
	 * The session thread reads the client's messages, so that an attention is seen while a worker thread
	 * runs the request before it.
	 */
	public void run()
	{
		if (Thread.currentThread() == worker)
		{
			serve();
			return;
		}
		try
		{
			// not DriverManager: it stops loading drivers at the first listed one that is missing
			db = new EmbeddedDriver().connect(server.url, new Properties());
			int type = read();
			if (type != 0x10 || !login())
			{
				return;
			}
			while (true)
			{
				type = read();
				synchronized (this)
				{
					if (type == 6)
					{
						if (busy)
						{
							attention = true;
							// As Derby's query timeout does: no public API stops a running statement and keeps
							// the connection (Statement.cancel is not implemented; an interrupt closes it).
							// Again until the request ends: a cancel before Derby's statement starts is lost.
							StatementContext cancelled = null;
							while (busy)
							{
								StatementContext sc = (db instanceof EmbedConnection)
									? ((EmbedConnection) db).getLanguageConnection().getStatementContext() : null;
								if (sc != null)
								{
									sc.cancel();
									cancelled = sc;
								}
								wait(50);
							}
							// Derby reuses a context without clearing its cancel, which would stop the next
							// statement when it came after this one had ended.
							if (cancelled != null && !cancelled.inUse())
							{
								cancelled.clearInUse();
							}
						}
						else
						{
							out.end(true);
						}
						continue;
					}
				}
				if (worker != null)
				{
					worker.join();
				}
				requestType = type;
				busy = true;
				worker = new Thread(this);
				worker.start();
			}
		}
		catch (Exception e)
		{
			// the client went away
		}
		finally
		{
			close();
		}
	}

	void close()
	{
		try
		{
			if (rpc.xa.xa != null)
			{
				rpc.xa.drop();
			}
		}
		catch (Exception e)
		{
			// already closed
		}
		server.end(socket, db);
	}

	/**
	 * Reads one message, joining its packets; returns its type and leaves the payload in request.
	 */
	int read() throws IOException
	{
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] header = new byte[8];
		int type = -1;
		do
		{
			in.readFully(header);
			if (type < 0)
			{
				type = header[0] & 0xff;
			}
			byte[] data = new byte[((header[2] & 0xff) << 8 | (header[3] & 0xff)) - 8];
			in.readFully(data);
			all.write(data, 0, data.length);
		} while ((header[1] & 1) == 0);
		request = ByteBuffer.wrap(all.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		return type;
	}

	boolean login() throws IOException
	{
		int size = request.getInt(8);
		if (size < 512 || size > 32767)
		{
			size = 4096;
		}
		out.buf = new byte[size];
		String user = text(40, false);
		String database = text(68, false);
		if (!user.equals(server.user) || !text(44, true).equals(server.password))
		{
			out.message(0xAA, 18456, 1, 14, "Login failed for user '" + user + "'.", server.serverName, "");
			out.done(0xFD, 2, 0);
			out.end(false);
			return false;
		}
		this.database = database.length() == 0 ? "master" : database;
		out.envChange(1, this.database, "master");
		out.token(0xE3);
		out.writeInt16(8);
		out.writeByte(7);
		out.writeByte(5);
		out.bytes(TDSOutput.COLLATION, 5);
		out.writeByte(0);
		int[] v = server.version();
		out.token(0xAD);
		out.writeInt16(10 + 2 * server.programName.length());
		out.writeByte(1);
		out.writeInt32(0x01000071);
		out.bVarchar(server.programName);
		out.writeByte(v[0]);
		out.writeByte(v[1]);
		out.writeByte(v[2] >> 8);
		out.writeByte(v[2]);
		out.envChange(4, String.valueOf(size), "4096");
		out.done(0xFD, 0, 0);
		out.end(false);
		return true;
	}

	/**
	 * A LOGIN7 string given by its offset and length at position at; the password is unscrambled.
	 */
	String text(int at, boolean password)
	{
		int offset = request.getShort(at) & 0xffff;
		byte[] a = new byte[2 * (request.getShort(at + 2) & 0xffff)];
		for (int k = 0; k < a.length; k++)
		{
			int x = request.get(offset + k) & 0xff;
			if (password)
			{
				x ^= 0xA5;
				x = x << 4 | x >> 4;
			}
			a[k] = (byte) x;
		}
		return new String(a, StandardCharsets.UTF_16LE);
	}

	/**
	 * Worker thread: runs one request and ends its reply.
	 */
	void serve()
	{
		try
		{
			if (requestType == 1)
			{
				Vector commands = parse(new String(request.array(), StandardCharsets.UTF_16LE), false);
				for (int k = 0; k < commands.size() && !attention; k++)
				{
					try
					{
						exec((Command) commands.get(k), new Object[0], 0xFD);
					}
					catch (Exception e)
					{
						// as SQL Server does for a statement error, the batch goes on
						message(0xAA, e, "");
						out.done(0xFD, 2, 0);
					}
				}
			}
			else if (requestType == 3)
			{
				rpc.request(request);
			}
			synchronized (this)
			{
				out.end(attention);
				attention = false;
				busy = false;
			}
		}
		catch (Exception e)
		{
			close();
		}
	}

	/**
	 * ERROR (t 0xAA) or INFO (0xAB) for a Derby exception or warning.
	 */
	void message(int t, Exception e, String proc) throws IOException
	{
		int number = 50000;
		String text = e.toString();
		if (e instanceof SQLException)
		{
			SQLException se = (SQLException) e;
			number = se.getErrorCode() > 0 ? se.getErrorCode() : number;
			text = se.getSQLState() + ": " + se.getMessage();
		}
		else if (e instanceof XAException)
		{
			number = ((XAException) e).errorCode;
		}
		out.message(t, number, 1, t == 0xAA ? 16 : 10, text, server.serverName, proc);
	}

	/**
	 * The warnings of a result set (such as a cursor that is not updatable) as INFO.
	 */
	void warnings(ResultSet rs) throws SQLException, IOException
	{
		for (SQLWarning w = rs.getWarnings(); w != null; w = w.getNextWarning())
		{
			message(0xAB, w, "");
		}
	}

	/**
	 * Splits SQL text into commands at ; outside quotes, turning @Pn [OUTPUT] into ? markers. With prepare,
	 * Derby prepares the commands it runs now.
	 */
	Vector parse(String text, boolean prepare) throws SQLException
	{
		Vector commands = new Vector();
		StringBuffer sql = new StringBuffer();
		Vector marks = new Vector();
		Matcher m = MARKER.matcher(text);
		char quote = 0;
		for (int k = 0; k < text.length(); k++)
		{
			char c = text.charAt(k);
			if (quote == 0 && c == ';')
			{
				add(commands, sql.toString(), marks, prepare);
				sql.setLength(0);
				marks = new Vector();
				continue;
			}
			if (quote == 0 && c == '@' && m.region(k, text.length()).lookingAt())
			{
				marks.add(Integer.valueOf(m.group(1)));
				sql.append('?');
				k = m.end() - 1;
				continue;
			}
			if (c == quote)
			{
				quote = 0;
			}
			else if (quote == 0 && (c == '\'' || c == '"'))
			{
				quote = c;
			}
			sql.append(c);
		}
		add(commands, sql.toString(), marks, prepare);
		return commands;
	}

	void add(Vector commands, String text, Vector marks, boolean prepare) throws SQLException
	{
		Matcher m = IDENTITY.matcher(text);
		if (m.matches())
		{
			add(commands, m.group(1), marks, prepare);
			text = "values identity_val_local()";
			marks = new Vector();
		}
		text = text.trim();
		if (text.length() == 0)
		{
			return;
		}
		Command c = new Command();
		c.sql = text;
		c.marks = new int[marks.size()];
		for (int k = 0; k < c.marks.length; k++)
		{
			c.marks[k] = ((Integer) marks.get(k)).intValue();
		}
		for (int k = 0; k < SPECIAL.length && c.kind == 0; k++)
		{
			m = SPECIAL[k].matcher(text);
			if (m.matches())
			{
				c.kind = k + 1;
				c.arg = m.group(1);
			}
		}
		if (c.kind == 0)
		{
			m = EXEC.matcher(text);
			if (m.matches())
			{
				c.sql = "CALL " + m.group(2) + "(" + m.group(3) + ")";
				if (m.group(1) != null)
				{
					status(c);
				}
			}
			// a catalog procedure takes its arguments as markers only
			c.arg = m.matches() && m.group(3).matches("[?,\\s]*") ? m.group(2)
				: TDSCatalog.OWNERS.matcher(text).matches() ? "sysusers" : null;
			if (TDSCatalog.columns(c.arg) != null)
			{
				c.kind = 5;
			}
			else if (prepare)
			{
				c.ps = prepare(c.sql);
			}
		}
		commands.add(c);
	}

	/**
	 * Runs the commands of a procedure; the first error ends them.
	 */
	void run(Vector commands, Object[] values) throws SQLException, IOException
	{
		for (int k = 0; k < commands.size() && !attention; k++)
		{
			exec((Command) commands.get(k), values, 0xFF);
		}
	}

	/**
	 * Runs one command and sends its results, ending them with DONE token t.
	 */
	void exec(Command c, Object[] values, int t) throws SQLException, IOException
	{
		switch (c.kind)
		{
			case 0:
				// A statement prepared before an XA branch started runs on the branch's connection.
				PreparedStatement p = (c.ps != null && c.ps.getConnection() == db) ? c.ps : prepare(c.sql);
				try
				{
					bind(p, c, values);
					results(p, p.execute(), t, DML.matcher(c.sql).lookingAt());
					if (p instanceof CallableStatement)
					{
						rpc.returned((CallableStatement) p, c);
					}
				}
				finally
				{
					if (p != c.ps)
					{
						p.close();
					}
				}
				return;
			case 1:
				out.textSize = Integer.parseInt(c.arg);
				break;
			case 2:
				db.setAutoCommit(c.arg.equalsIgnoreCase("off"));
				break;
			case 3:
				if (!db.getAutoCommit())
				{
					if (c.arg.equalsIgnoreCase("commit"))
					{
						db.commit();
					}
					else
					{
						db.rollback();
					}
				}
				break;
			case 5:
				Object[] args = new Object[c.marks.length];
				for (int k = 0; k < args.length; k++)
				{
					args[k] = value(c, k, values);
				}
				TDSCatalog.answer(this, c.arg, args, t);
				return;
			default:
				// SET FMTONLY: the columns only
				p = db.prepareStatement(c.arg);
				try
				{
					out.columns(p.getMetaData(), null);
				}
				finally
				{
					p.close();
				}
				out.done(t, 0x10, 0);
				return;
		}
		out.done(t, 0, 0);
	}

	/**
	 * exec @Pn = name: as in SQL Server, the status is a function's value, or else 0 from a procedure (its
	 * mark then binds nothing).
	 */
	void status(Command c) throws SQLException
	{
		try
		{
			db.prepareCall("? = " + c.sql).close();
			c.sql = "? = " + c.sql;
		}
		catch (SQLException e)
		{
			c.status = c.marks[0];
			int[] marks = new int[c.marks.length - 1];
			System.arraycopy(c.marks, 1, marks, 0, marks.length);
			c.marks = marks;
		}
	}

	/**
	 * An exec runs as a call, as in SQL Server, so that its output parameters are computed.
	 */
	PreparedStatement prepare(String sql) throws SQLException
	{
		return sql.startsWith("CALL ") || sql.startsWith("? = CALL ") ? db.prepareCall(sql) : db.prepareStatement(sql);
	}

	/**
	 * Binds the @Pn values a command's markers name; a call's output markers are registered instead.
	 */
	static void bind(PreparedStatement p, Command c, Object[] values) throws SQLException
	{
		ParameterMetaData md = p.getParameterMetaData();
		for (int k = 0; k < c.marks.length; k++)
		{
			int mode = md.getParameterMode(k + 1);
			if (mode != ParameterMetaData.parameterModeIn)
			{
				((CallableStatement) p).registerOutParameter(k + 1, md.getParameterType(k + 1), md.getScale(k + 1));
			}
			if (mode != ParameterMetaData.parameterModeOut)
			{
				set(p, k + 1, value(c, k, values));
			}
		}
	}

	/**
	 * The @Pn value that marker k of a command names; null when the request gives none.
	 */
	static Object value(Command c, int k, Object[] values)
	{
		return c.marks[k] <= values.length ? values[c.marks[k] - 1] : null;
	}

	/**
	 * Binds one value; NULL takes the type Derby expects there.
	 */
	static void set(PreparedStatement p, int k, Object v) throws SQLException
	{
		if (v == null)
		{
			p.setNull(k, p.getParameterMetaData().getParameterType(k));
		}
		else
		{
			p.setObject(k, v);
		}
	}

	/**
	 * Sends the result sets and the update count of an executed statement, each ending with DONE token t
	 * (COUNT bit for rows, and for the update count when counted).
	 */
	void results(Statement p, boolean isResultSet, int t, boolean counted) throws SQLException, IOException
	{
		boolean sent = false;
		while (true)
		{
			if (isResultSet)
			{
				ResultSet rs = p.getResultSet();
				int[][] cols = out.columns(rs.getMetaData(), null);
				int n = 0;
				while (!attention && rs.next())
				{
					out.row(rs, cols);
					n++;
				}
				warnings(rs);
				rs.close();
				out.done(t, 0x10, n);
				sent = true;
			}
			else
			{
				int n = p.getUpdateCount();
				if (n >= 0 || !sent)
				{
					out.done(t, (counted && n >= 0) ? 0x10 : 0, Math.max(n, 0));
				}
				return;
			}
			isResultSet = p.getMoreResults();
		}
	}
}
