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
	static final Pattern QUERY = Pattern.compile("(?i)\\s*(select|values)\\b");
	static final int[] INT = {0x26, 4, 0, 0};

	TDSSession session;
	TDSOutput out;
	TDSXA xa = new TDSXA(this);
	// prepared handles: the Vector of commands of each
	Hashtable handles = new Hashtable();
	Hashtable cursors = new Hashtable();
	int lastHandle;
	// the parameters of the current RPC
	Vector names = new Vector();
	Vector outputs = new Vector();
	Vector values = new Vector();
	// the TYPE_INFO of each decimal parameter, as TDSOutput.describe gives it (null: not a decimal)
	Vector decimals = new Vector();
	// the index of the first user value of the current sp_ procedure; the TDS types of the values a call set
	int first;
	Hashtable types = new Hashtable();

	/**
	 * A server cursor: Derby's scrollable result set, its row count and the first row of the last fetched
	 * block (0: before the first row, total + 1: after the last).
	 */
	static class Cursor
	{
		PreparedStatement ps;
		ResultSet rs;
		int start;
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
			String proc = chars(p, p.getShort() & 0xffff);
			// option flags
			p.getShort();
			names.clear();
			outputs.clear();
			values.clear();
			decimals.clear();
			types.clear();
			while (p.hasRemaining())
			{
				int nameLength = p.get() & 0xff;
				if (nameLength == 0x80)
				{
					break;
				}
				names.add(chars(p, nameLength));
				outputs.add(Boolean.valueOf((p.get() & 1) != 0));
				int at = p.position();
				decimals.add(p.get(at) == 0x6A ? new int[] {0x6A, p.get(at + 1), p.get(at + 2), p.get(at + 3)} : null);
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
			case 0xE7:
			case 0xA5:
				p.getShort();
				if (t != 0xA5)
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
					return Double.valueOf(p.getDouble());
				}
				if (t == 0x6F)
				{
					long days = p.getInt();
					long ms = ((p.getInt() & 0xffffffffL) * 10 + 1) / 3;
					return Timestamp.valueOf(TDSOutput.EPOCH.plusDays(days).atStartOfDay().plusNanos(ms * 1000000));
				}
				return (len == 4) ? (Object) Integer.valueOf(p.getInt()) : Long.valueOf(p.getLong());
		}
		byte[] a = new byte[len];
		p.get(a);
		if (t == 0xE7 || t == 0x63)
		{
			return new String(a, StandardCharsets.UTF_16LE);
		}
		return (t == 0xA7 || t == 0x23) ? new String(a, Charset.forName("windows-1252")) : a;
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
		first = from;
		return (from < values.size()) ? values.subList(from, values.size()).toArray() : new Object[0];
	}

	Vector handle()
	{
		return (Vector) handles.get(Integer.valueOf(arg(0)));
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
		// only the procedures and the forms of them that the client sends
		if (name.equals("sp_prepexec"))
		{
			set(0, ++lastHandle);
			handles.put(Integer.valueOf(lastHandle), session.parse((String) values.get(2), true));
			session.run(handle(), args(3));
		}
		else if (name.equals("sp_execute"))
		{
			session.run(handle(), args(1));
		}
		else if (name.equals("sp_executesql"))
		{
			session.run(session.parse((String) values.get(0), false), args(2));
		}
		else if (name.equals("sp_unprepare"))
		{
			Vector prepared = (Vector) handles.remove(Integer.valueOf(arg(0)));
			for (int k = 0; prepared != null && k < prepared.size(); k++)
			{
				PreparedStatement ps = ((TDSSession.Command) prepared.get(k)).ps;
				if (ps != null)
				{
					ps.close();
				}
			}
		}
		else if (name.equals("sp_cursoropen"))
		{
			open((String) values.get(1));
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
		else if (TDSCatalog.columns(name) != null)
		{
			TDSCatalog.answer(session, name, values.toArray(), 0xFF);
		}
		else
		{
			user(proc);
			return;
		}
		out.token(0x79);
		out.writeInt32(0);
		for (int k = 0; k < values.size(); k++)
		{
			if (outputs.get(k) == Boolean.TRUE)
			{
				Object d = types.get(Integer.valueOf(k));
				returnValue(k, d != null ? (int[]) d : INT, values.get(k));
			}
		}
	}

	/**
	 * The output parameters of a call in SQL text: the values of the @Pn that its markers name, in their types.
	 */
	void returned(CallableStatement cs, TDSSession.Command c) throws SQLException
	{
		if (c.status > 0)
		{
			values.set(first + c.status - 1, Integer.valueOf(0));
		}
		ParameterMetaData md = cs.getParameterMetaData();
		for (int k = 1; k <= c.marks.length; k++)
		{
			if (md.getParameterMode(k) != ParameterMetaData.parameterModeIn)
			{
				Integer i = Integer.valueOf(first + c.marks[k - 1] - 1);
				values.set(i.intValue(), cs.getObject(k));
				types.put(i, TDSOutput.describe(md.getParameterType(k), md.getPrecision(k), md.getScale(k)));
			}
		}
	}

	void returnValue(int k, int[] d, Object v) throws IOException, SQLException
	{
		// as SQL Server does, a decimal output comes back in the precision and scale the request declared
		if (decimals.get(k) != null && v instanceof BigDecimal)
		{
			d = (int[]) decimals.get(k);
		}
		out.token(0xAC);
		out.writeInt16(k);
		out.bVarchar((String) names.get(k));
		out.writeByte(1);
		out.writeInt16(0);
		out.writeInt16(1);
		out.typeInfo(d);
		out.value(d, v);
	}

	/**
	 * sp_cursoropen (@cursor, @stmt, @scrollopt, @ccopt, @rowcount[, @params, values]): a cursor on Derby,
	 * updatable when @ccopt asks for more than READ_ONLY. What is not one select runs directly and gives
	 * @cursor 0.
	 */
	void open(String stmt) throws Exception
	{
		Vector commands = session.parse(stmt, false);
		TDSSession.Command command = (TDSSession.Command) commands.get(0);
		if (commands.size() != 1 || command.kind != 0 || !QUERY.matcher(command.sql).lookingAt())
		{
			session.run(commands, args(6));
			set(0, 0);
			return;
		}
		Cursor cursor = new Cursor();
		cursor.ps = session.db.prepareStatement(command.sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
			(arg(3) & 0xE) != 0 ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY);
		TDSSession.bind(cursor.ps, command, args(6));
		cursor.rs = cursor.ps.executeQuery();
		session.warnings(cursor.rs);
		cursor.rs.last();
		cursor.total = cursor.rs.getRow();
		out.columns(cursor.rs.getMetaData(), null);
		out.done(0xFF, 0x10, 0);
		set(4, cursor.total);
		set(0, ++lastHandle);
		cursors.put(Integer.valueOf(lastHandle), cursor);
	}

	/**
	 * sp_cursorfetch (@cursor, @fetchtype, @rownum, @nrows), by absolute position (fetch type 0x10), the one
	 * the client uses: the rows from @rownum on; those past the end are not sent.
	 */
	void fetch(Cursor cursor) throws Exception
	{
		int rownum = arg(2);
		cursor.start = Math.max(0, Math.min(rownum, cursor.total + 1));
		int[][] cols = out.columns(cursor.rs.getMetaData(), null);
		int sent = 0;
		for (int r = rownum; r >= 1 && r < rownum + arg(3) && r <= cursor.total; r++)
		{
			cursor.rs.absolute(r);
			out.row(cursor.rs, cols);
			sent++;
		}
		out.done(0xFF, 0x10, sent);
	}

	/**
	 * sp_cursor (@cursor, @optype, @rownum, @table, values): an update (the client's only change) of row
	 * @rownum of the last block, through Derby's updatable result set; values are named "@COLUMN".
	 */
	void change(Cursor cursor) throws Exception
	{
		cursor.rs.absolute(cursor.start + arg(2) - 1);
		for (int i = 4; i < values.size(); i++)
		{
			cursor.rs.updateObject(((String) names.get(i)).substring(1), values.get(i));
		}
		cursor.rs.updateRow();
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
		int offset = 0;
		try
		{
			cs = session.db.prepareCall("CALL " + name + "(" + marks + ")");
		}
		catch (SQLException e)
		{
			try
			{
				cs = session.db.prepareCall("? = CALL " + name + "(" + marks + ")");
				offset = 1;
			}
			catch (SQLException e2)
			{
				throw e;
			}
		}
		try
		{
			ParameterMetaData md = cs.getParameterMetaData();
			if (offset == 1)
			{
				cs.registerOutParameter(1, md.getParameterType(1));
			}
			for (int i = 0; i < values.size(); i++)
			{
				int p = i + 1 + offset;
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
			out.writeInt32(offset == 1 ? cs.getInt(1) : 0);
			for (int i = 0; i < values.size(); i++)
			{
				int p = i + 1 + offset;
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
