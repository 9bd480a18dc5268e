package stubs;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Stands in for SQL Server's answers to RPC requests (TDS 7.1): the sp_ procedures that prepare, execute and
 * run server cursors, and user procedures, all on the session's Derby connection.
 */
class TDSRPC
{
	static final String[] PROC_IDS = ("sp_cursor sp_cursoropen sp_cursorprepare sp_cursorexecute sp_cursorprepexec "
		+ "sp_cursorunprepare sp_cursorfetch sp_cursoroption sp_cursorclose sp_executesql sp_prepare sp_execute "
		+ "sp_prepexec sp_prepexecrpc sp_unprepare").split(" ");
	static final Pattern QUERY = Pattern.compile("(?i)\\s*(select|values|with)\\b");
	static final int[] INT = {0x26, 4, 0, 0};

	TDSSession session;
	TDSOutput out;
	TDSXA xa = new TDSXA(this);
	// prepared handles: a Vector of commands, or the statement text of a prepared cursor
	Hashtable handles = new Hashtable();
	Hashtable cursors = new Hashtable();
	int lastHandle;
	// the parameters of the current RPC
	Vector names = new Vector();
	Vector outputs = new Vector();
	Vector values = new Vector();

	/**
	 * A server cursor: Derby's scrollable result set, the first row of the last fetched block (0: before
	 * the first row, total + 1: after the last) and the size asked for it.
	 */
	static class Cursor
	{
		PreparedStatement ps;
		ResultSet rs;
		int start;
		int size;
		int total;
	}

	TDSRPC(TDSSession session)
	{
		this.session = session;
		out = session.out;
	}

	void request(ByteBuffer p) throws IOException
	{
		while (p.hasRemaining() && !session.attention)
		{
			int len = p.getShort() & 0xffff;
			String proc = (len == 0xffff) ? PROC_IDS[p.getShort() - 1] : chars(p, len);
			// option flags
			p.getShort();
			names.clear();
			outputs.clear();
			values.clear();
			while (p.hasRemaining())
			{
				int b = p.get() & 0xff;
				if (b == 0x80 || b == 0xff)
				{
					break;
				}
				names.add(chars(p, b));
				outputs.add(Boolean.valueOf((p.get() & 1) != 0));
				values.add(value(p));
			}
			try
			{
				call(proc);
				out.done(0xFE, 0, 0);
			}
			catch (Exception e)
			{
				session.message(0xAA, e, proc);
				out.done(0xFE, 2, 0);
			}
		}
	}

	static String chars(ByteBuffer p, int n)
	{
		char[] c = new char[n];
		for (int k = 0; k < n; k++)
		{
			c[k] = p.getChar();
		}
		return new String(c);
	}

	/**
	 * Reads TYPE_INFO and the value of an RPC parameter.
	 */
	static Object value(ByteBuffer p)
	{
		int t = p.get() & 0xff;
		int len;
		switch (t)
		{
			case 0x6A:
			case 0x6C:
				p.getShort();
				int scale = p.get();
				len = p.get();
				if (len == 0)
				{
					return null;
				}
				boolean positive = p.get() != 0;
				byte[] m = new byte[len - 1];
				for (int k = m.length - 1; k >= 0; k--)
				{
					m[k] = p.get();
				}
				BigDecimal d = new BigDecimal(new BigInteger(1, m), scale);
				return positive ? d : d.negate();
			case 0xA7:
			case 0xAF:
			case 0xE7:
			case 0xEF:
			case 0xA5:
			case 0xAD:
				p.getShort();
				if (t != 0xA5 && t != 0xAD)
				{
					p.position(p.position() + 5);
				}
				len = p.getShort() & 0xffff;
				if (len == 0xffff)
				{
					return null;
				}
				break;
			case 0x23:
			case 0x63:
			case 0x22:
				p.getInt();
				if (t != 0x22)
				{
					p.position(p.position() + 5);
				}
				len = p.getInt();
				if (len == -1)
				{
					return null;
				}
				break;
			default:
				// INTN, BITN, FLTN, DATETIMN: maximum length, then the length of this value
				p.get();
				len = p.get();
				if (len == 0)
				{
					return null;
				}
				if (t == 0x68)
				{
					return Boolean.valueOf(p.get() != 0);
				}
				if (t == 0x6D)
				{
					return (len == 4) ? (Object) Float.valueOf(p.getFloat()) : Double.valueOf(p.getDouble());
				}
				if (t == 0x6F)
				{
					long days = (len == 4) ? p.getShort() & 0xffff : p.getInt();
					long ms = (len == 4) ? (p.getShort() & 0xffff) * 60000L : ((p.getInt() & 0xffffffffL) * 10 + 1) / 3;
					return Timestamp.valueOf(TDSOutput.EPOCH.plusDays(days).atStartOfDay().plusNanos(ms * 1000000));
				}
				return (len == 1) ? Integer.valueOf(p.get() & 0xff) : (len == 2) ? Integer.valueOf(p.getShort())
					: (len == 4) ? (Object) Integer.valueOf(p.getInt()) : Long.valueOf(p.getLong());
		}
		byte[] a = new byte[len];
		p.get(a);
		if (t == 0xE7 || t == 0xEF || t == 0x63)
		{
			return new String(a, StandardCharsets.UTF_16LE);
		}
		return (t == 0xA7 || t == 0xAF || t == 0x23) ? (Object) new String(a, Charset.forName("windows-1252")) : a;
	}

	int arg(int k)
	{
		return (k < values.size() && values.get(k) != null) ? ((Number) values.get(k)).intValue() : 0;
	}

	void set(int k, int v)
	{
		if (k < values.size())
		{
			values.set(k, Integer.valueOf(v));
		}
	}

	Object[] args(int from)
	{
		return (from < values.size()) ? values.subList(from, values.size()).toArray() : new Object[0];
	}

	void put(int k, Object prepared)
	{
		set(k, ++lastHandle);
		handles.put(Integer.valueOf(lastHandle), prepared);
	}

	Object handle(int k)
	{
		return handles.get(Integer.valueOf(arg(k)));
	}

	Cursor cursor()
	{
		return (Cursor) cursors.get(Integer.valueOf(arg(0)));
	}

	void call(String proc) throws Exception
	{
		String name = proc.toLowerCase();
		if (name.equals("sp_xa"))
		{
			// TDSXA writes its own RETURNSTATUS
			xa.call();
			return;
		}
		if (name.equals("sp_prepare") || name.equals("sp_prepexec"))
		{
			put(0, session.parse((String) values.get(2), true));
			if (name.equals("sp_prepexec"))
			{
				session.run((Vector) handle(0), args(3));
			}
		}
		else if (name.equals("sp_execute"))
		{
			session.run((Vector) handle(0), args(1));
		}
		else if (name.equals("sp_executesql"))
		{
			session.run(session.parse((String) values.get(0), false), args(2));
		}
		else if (name.equals("sp_unprepare") || name.equals("sp_cursorunprepare"))
		{
			Object prepared = handles.remove(Integer.valueOf(arg(0)));
			for (int k = 0; prepared instanceof Vector && k < ((Vector) prepared).size(); k++)
			{
				PreparedStatement ps = ((TDSSession.Command) ((Vector) prepared).get(k)).ps;
				if (ps != null)
				{
					ps.close();
				}
			}
		}
		else if (name.equals("sp_cursoropen"))
		{
			open((String) values.get(1), 0, 2, values.size() > 5 ? 6 : 5);
		}
		else if (name.equals("sp_cursorprepare"))
		{
			put(0, values.get(2));
		}
		else if (name.equals("sp_cursorexecute"))
		{
			open((String) handle(0), 1, 2, 5);
		}
		else if (name.equals("sp_cursorprepexec"))
		{
			put(0, values.get(3));
			open((String) values.get(3), 1, 5, 8);
		}
		else if (name.equals("sp_cursorfetch"))
		{
			fetch(cursor());
		}
		else if (name.equals("sp_cursor"))
		{
			change(cursor());
		}
		else if (name.equals("sp_cursorclose"))
		{
			cursor().ps.close();
			cursors.remove(Integer.valueOf(arg(0)));
		}
		else if (!name.equals("sp_cursoroption"))
		{
			user(proc);
			return;
		}
		out.token(0x79);
		out.i(0);
		for (int k = 0; k < values.size(); k++)
		{
			if (outputs.get(k) == Boolean.TRUE)
			{
				returnValue(k, INT, values.get(k));
			}
		}
	}

	void returnValue(int k, int[] d, Object v) throws IOException, SQLException
	{
		out.token(0xAC);
		out.s(k);
		out.bVarchar((String) names.get(k));
		out.b(1);
		out.s(0);
		out.s(1);
		out.typeInfo(d);
		out.value(d, v);
	}

	/**
	 * Opens a cursor on Derby; c, s, s + 1 and s + 2 are the positions of @cursor, @scrollopt, @ccopt and
	 * @rowcount, from the first value. What is not one select runs directly and gives @cursor 0.
	 */
	void open(String stmt, int c, int s, int from) throws Exception
	{
		Vector commands = session.parse(stmt, false);
		TDSSession.Command command = (TDSSession.Command) commands.get(0);
		if (commands.size() != 1 || command.kind != 0 || !QUERY.matcher(command.sql).lookingAt())
		{
			session.run(commands, args(from));
			set(c, 0);
			return;
		}
		int scroll = arg(s);
		int cc = arg(s + 1);
		Cursor k = new Cursor();
		k.ps = session.db.prepareStatement(command.sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
			(cc & 0xE) != 0 ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY);
		Object[] v = args(from);
		for (int i = 0; i < command.marks.length; i++)
		{
			TDSSession.set(k.ps, i + 1, command.marks[i] <= v.length ? v[command.marks[i] - 1] : null);
		}
		k.rs = k.ps.executeQuery();
		session.warnings(k.rs);
		k.rs.last();
		k.total = k.rs.getRow();
		out.columns(k.rs.getMetaData());
		out.done(0xFF, 0x10, 0);
		// DYNAMIC is given as KEYSET
		set(s, ((scroll & 2) != 0 ? scroll & ~2 | 1 : scroll) & 0x1F);
		set(s + 1, (k.rs.getConcurrency() == ResultSet.CONCUR_UPDATABLE) ? cc & 0xF : 1);
		set(s + 2, k.total);
		set(c, ++lastHandle);
		cursors.put(Integer.valueOf(lastHandle), k);
	}

	void fetch(Cursor k) throws Exception
	{
		int type = arg(1);
		int row = arg(2);
		int n = arg(3);
		int first = k.start;
		switch (type)
		{
			case 0x100:
				set(2, k.start);
				set(3, k.total);
				return;
			case 1:
				first = 1;
				break;
			case 2:
				first = (k.start == 0) ? 1 : k.start + k.size;
				break;
			case 4:
				n = Math.max(0, Math.min(n, k.start - 1));
				first = (n == 0) ? 0 : k.start - n;
				break;
			case 8:
				first = Math.max(1, k.total - n + 1);
				break;
			case 16:
				first = (row < 0) ? k.total + row + 1 : row;
				break;
			case 32:
				first = k.start + row;
				break;
			default:
				// REFRESH
				n = k.size;
		}
		k.start = Math.max(0, Math.min(first, k.total + 1));
		k.size = n;
		int[][] cols = out.columns(k.rs.getMetaData());
		int sent = 0;
		for (int r = first; r >= 1 && r < first + n && r <= k.total; r++)
		{
			k.rs.absolute(r);
			out.row(k.rs, cols);
			sent++;
		}
		out.done(0xFF, 0x10, sent);
	}

	/**
	 * sp_cursor: update, delete or insert a row through Derby's updatable result set.
	 */
	void change(Cursor k) throws Exception
	{
		int op = arg(1);
		ResultSet rs = k.rs;
		if ((op & 4) != 0)
		{
			rs.moveToInsertRow();
		}
		else
		{
			rs.absolute((op & 0x80) != 0 ? arg(2) : k.start + Math.max(arg(2), 1) - 1);
		}
		if ((op & 2) != 0)
		{
			rs.deleteRow();
		}
		else
		{
			for (int i = 4; i < values.size(); i++)
			{
				String column = ((String) names.get(i)).replace("@", "");
				rs.updateObject(column.length() == 0 ? i - 3 : rs.findColumn(column), values.get(i));
			}
			if ((op & 4) != 0)
			{
				rs.insertRow();
				rs.moveToCurrentRow();
			}
			else
			{
				rs.updateRow();
			}
		}
		// as in SQL Server, the change is its own transaction in auto-commit mode (the cursor is held)
		if (session.db.getAutoCommit())
		{
			session.db.commit();
		}
		out.done(0xFF, 0x10, 1);
	}

	/**
	 * A user procedure: a Derby procedure, or else a function whose value is the return status.
	 */
	void user(String proc) throws Exception
	{
		String name = proc;
		if (name.indexOf(';') >= 0)
		{
			name = name.substring(0, name.indexOf(';'));
		}
		// [db.][owner.]name: Derby takes schema.name
		name = name.substring(name.lastIndexOf('.', name.lastIndexOf('.') - 1) + 1);
		if (name.startsWith("."))
		{
			name = name.substring(1);
		}
		StringBuffer marks = new StringBuffer();
		for (int i = 0; i < values.size(); i++)
		{
			marks.append(i == 0 ? "?" : ", ?");
		}
		CallableStatement cs;
		int f = 0;
		try
		{
			cs = session.db.prepareCall("CALL " + name + "(" + marks + ")");
		}
		catch (SQLException e)
		{
			try
			{
				cs = session.db.prepareCall("? = CALL " + name + "(" + marks + ")");
				f = 1;
			}
			catch (SQLException e2)
			{
				throw e;
			}
		}
		try
		{
			ParameterMetaData md = cs.getParameterMetaData();
			if (f == 1)
			{
				cs.registerOutParameter(1, md.getParameterType(1));
			}
			for (int i = 0; i < values.size(); i++)
			{
				int p = i + 1 + f;
				if (md.getParameterMode(p) != ParameterMetaData.parameterModeIn)
				{
					cs.registerOutParameter(p, md.getParameterType(p), md.getScale(p));
				}
				if (md.getParameterMode(p) != ParameterMetaData.parameterModeOut)
				{
					TDSSession.set(cs, p, values.get(i));
				}
			}
			session.results(cs, cs.execute(), 0xFF, false);
			out.token(0x79);
			out.i(f == 1 ? cs.getInt(1) : 0);
			for (int i = 0; i < values.size(); i++)
			{
				int p = i + 1 + f;
				if (outputs.get(i) == Boolean.TRUE && md.getParameterMode(p) != ParameterMetaData.parameterModeIn)
				{
					returnValue(i, TDSOutput.describe(md.getParameterType(p), md.getPrecision(p), md.getScale(p)),
						cs.getObject(p));
				}
			}
		}
		finally
		{
			cs.close();
		}
	}
}
