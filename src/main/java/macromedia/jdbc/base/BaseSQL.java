package macromedia.jdbc.base;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Parsed SQL text. The JDBC escapes are translated first; the native text is then split into
 * batch entries (";" outside parentheses and literals) and searched for parameter markers, the
 * select list, the single table and FOR UPDATE / FOR READ ONLY (these three in the first entry).
 * getType: 1 select, 2 create/DDL, 3 procedure call, 4 anything else (DML).
 * The text is always parsed fully, whatever processing level the caller passes.
 */
public class BaseSQL
{
	private String text;
	private char quotingChar;
	private BaseEscapeTranslator translator;
	private BaseExceptions exceptions;
	private BaseSQLScanner scanner = new BaseSQLScanner();
	// End of the text already copied while translating escapes.
	private int copied;
	// Tokens without comments, ending with the end-of-input token, and the parenthesis depth of each.
	private Vector tokens = new Vector();
	private int[] depth;
	private Vector markers = new Vector();
	private String[] replacements;
	// int[] {start, end, type} of each non-empty batch entry.
	private Vector entries = new Vector();
	// The entry getFormatted returns; -1 is the whole text.
	private int current = -1;
	private String formatted;
	private Vector selectList = new Vector();
	private String singleTable;
	private boolean forUpdate;
	private boolean forReadOnly;

	public BaseSQL(String sql, int processing, char quotingChar, BaseEscapeTranslator translator, BaseExceptions exceptions) throws SQLException
	{
		this.quotingChar = quotingChar;
		this.translator = translator;
		this.exceptions = exceptions;
		text = sql;
		scanner.setup(sql, '\'', quotingChar);
		text = translate(false);

		scanner.setup(text, '\'', quotingChar);
		BaseSQLToken t;
		do
		{
			t = scanner.getNextToken();
			if (t.type != 7)
				tokens.addElement(t);
		}
		while (t.type != 8);
		depth = new int[tokens.size()];
		int first = 0;
		for (int i = 0; i < depth.length; i++)
		{
			String v = value(i);
			if (i > 0)
				depth[i] = depth[i - 1] + (value(i - 1).equals("(") ? 1 : 0) - (v.equals(")") ? 1 : 0);
			if (v.equals("?"))
				markers.addElement(tokens.elementAt(i));
			if (i == depth.length - 1 || depth[i] == 0 && v.equals(";"))
			{
				if (i > first)
				{
					if (entries.isEmpty())
						analyse(first, i);
					entries.addElement(new int[] {token(first).start, token(i - 1).end, typeOf(first)});
				}
				first = i + 1;
			}
		}
		replacements = new String[markers.size()];
		format();
	}

	// Copies the text up to its end or, when nested, up to the brace that closes the escape being
	// read, translating every escape on the way.
	private String translate(boolean nested) throws SQLException
	{
		StringBuffer out = new StringBuffer();
		for (;;)
		{
			BaseSQLToken t = scanner.getNextToken();
			boolean open = t.value.equals("{");
			boolean close = t.type == 8 || t.value.equals("}");
			if (open || close)
			{
				out.append(text.substring(copied, t.start));
				copied = t.end;
			}
			if (open)
				out.append(escape(translate(true).trim()));
			else if (close)
			{
				if (nested != (t.type == 5))
					throw exceptions.getException(BaseExceptions.INVALID_SQL);
				return out.toString();
			}
		}
	}

	// body: the text between the braces of one escape.
	private String escape(String body) throws SQLException
	{
		BaseSQLScanner s = new BaseSQLScanner();
		s.setup(body, '\'', quotingChar);
		BaseSQLToken t = s.getNextToken();
		boolean returnValue = t.value.equals("?");
		if (returnValue)
		{
			s.getNextToken();
			t = s.getNextToken();
		}
		String key = t.value.toLowerCase();
		String rest = body.substring(t.end).trim();
		boolean call = key.equals("call");
		if (returnValue && !(call && body.substring(1, t.start).trim().equals("=")))
			throw exceptions.getException(BaseExceptions.INVALID_SQL);
		if (" d t ts oj ".indexOf(" " + key + " ") >= 0)
			return translator.escape(key, rest);
		if (key.equals("escape"))
			return translator.likeEscape(rest);
		int open = rest.indexOf('(');
		if (call && open < 0)
			return translator.call(rest, null, returnValue);
		if ((call || key.equals("fn")) && open > 0 && rest.endsWith(")"))
		{
			String name = rest.substring(0, open).trim();
			String args = rest.substring(open + 1, rest.length() - 1).trim();
			return call ? translator.call(name, args, returnValue) : translator.function(name, args);
		}
		throw exceptions.getException(BaseExceptions.INVALID_SQL);
	}

	// Finds the select list, the single table and FOR UPDATE / FOR READ ONLY of the tokens
	// first..end-1 (the first batch entry).
	private void analyse(int first, int end)
	{
		int s = first;
		while (value(s).equals("("))
			s++;
		int d = depth[s];
		int i = s;
		if (typeOf(s) == 1)
		{
			while (i < end && !isWord(i, d, " select "))
				i++;
			Vector item = new Vector();
			for (i++; i < end && !isWord(i, d, " from "); i++)
			{
				if (depth[i] == d && value(i).equals(","))
				{
					selectList.addElement(item);
					item = new Vector();
					continue;
				}
				// A blank stands for the space between two tokens, so the item can be put together again.
				if (!item.isEmpty() && token(i - 1).end < token(i).start)
					item.addElement(" ");
				item.addElement(value(i));
			}
			selectList.addElement(item);
		}

		for (i = s; i < end; i++)
		{
			if (isWord(i, d, " for "))
			{
				String w = " " + value(i + 1).toLowerCase() + " ";
				forUpdate |= w.equals(" update ");
				forReadOnly |= " read fetch ".indexOf(w) >= 0;
			}
		}

		i = s;
		while (i < end && !isWord(i, d, " from into update "))
			i++;
		String table = null;
		for (i++; i < end && (token(i).type == 2 || token(i).type == 3); i += 2)
		{
			String name = value(i);
			if (token(i).type == 3)
				name = name.substring(1, name.length() - 1);
			table = (table == null) ? name : table + "." + name;
			if (!value(i + 1).equals("."))
				break;
		}
		// A join or a list of tables means there is no single table.
		for (i++; table != null && i < end && !isWord(i, d, " where group order having for set values select fetch "); i++)
		{
			if (depth[i] == d && " , join union ".indexOf(" " + value(i).toLowerCase() + " ") >= 0)
				table = null;
		}
		singleTable = table;
	}

	private int typeOf(int i)
	{
		while (value(i).equals("("))
			i++;
		String w = " " + value(i).toLowerCase() + " ";
		if (" select with values ".indexOf(w) >= 0)
			return 1;
		if (" create alter drop ".indexOf(w) >= 0)
			return 2;
		if (" call exec execute dd_exec ? ".indexOf(w) >= 0)
			return 3;
		return 4;
	}

	// Whether token i is, at depth d, one of the words of list (" a b ").
	private boolean isWord(int i, int d, String list)
	{
		return depth[i] == d && token(i).type == 2 && list.indexOf(" " + value(i).toLowerCase() + " ") >= 0;
	}

	private BaseSQLToken token(int i)
	{
		return (BaseSQLToken)tokens.elementAt(i);
	}

	private String value(int i)
	{
		return token(i).value;
	}

	private void format()
	{
		int[] range = (current < 0) ? new int[] {0, text.length()} : (int[])entries.elementAt(current);
		StringBuffer out = new StringBuffer();
		int from = range[0];
		for (int i = 0; i < replacements.length; i++)
		{
			BaseSQLToken m = (BaseSQLToken)markers.elementAt(i);
			if (replacements[i] != null && m.start >= from && m.end <= range[1])
			{
				out.append(text.substring(from, m.start)).append(replacements[i]);
				from = m.end;
			}
		}
		formatted = out.append(text.substring(from, range[1])).toString();
	}

	public int getType()
	{
		return entries.isEmpty() ? 4 : ((int[])entries.elementAt(Math.max(current, 0)))[2];
	}

	public String getFormatted()
	{
		return formatted;
	}

	public int getParameterCount()
	{
		return replacements.length;
	}

	public String getSingleTableFromSpecification() throws SQLException
	{
		return singleTable;
	}

	public int batchSize()
	{
		return entries.size();
	}

	// Moves getFormatted and getType to the next batch entry, starting again after the last.
	public void nextBatchStatement()
	{
		current = (current + 1) % entries.size();
		format();
	}

	public int getSelectColumnSpecificationCount() throws SQLException
	{
		return selectList.size();
	}

	// The tokens of the index-th select-list item; " " stands where the text had space.
	public Vector getSelectColumnSpecification(int index) throws SQLException
	{
		return (Vector)selectList.elementAt(index);
	}

	public boolean hasForUpdate()
	{
		return forUpdate;
	}

	public boolean hasForReadOnly()
	{
		return forReadOnly;
	}

	public String getStringPreceedingParameter(int index)
	{
		return (index < markers.size()) ? text.substring(0, ((BaseSQLToken)markers.elementAt(index)).start) : null;
	}

	public void setParameter(int index, String replacement)
	{
		replacements[index] = replacement;
		format();
	}
}
