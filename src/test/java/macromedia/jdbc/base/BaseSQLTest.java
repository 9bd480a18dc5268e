/*
 * Parses SQL text with BaseSQL and checks what it derives from it: the statement type and the
 * places of the parameter markers. It also checks escape clauses rewritten to server syntax, batch
 * entries split at semicolons, the select list, a single table name, FOR UPDATE and read-only
 * clauses, and errors for malformed text. Every case goes through sql(), so all of them use the
 * same constructor arguments.
 */
package macromedia.jdbc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;
import java.util.Vector;

import org.junit.Test;

public class BaseSQLTest
{
	private static BaseSQL sql(String text) throws SQLException
	{
		// Every case uses 4, the '"' character, a new escape translator and a new exception
		// source.
		return new BaseSQL(text, 4, '"', new BaseEscapeTranslator(), new BaseExceptions());
	}

	@Test
	public void type() throws SQLException
	{
		// Type 1 is expected for a query even when the text starts with a parenthesis or with
		// WITH. The drop gives 2, the call escape 3 and the insert 4.
		assertEquals(1, sql("(select a from t) union select b from u").getType());
		assertEquals(1, sql("with x as (select a from t) select a from x").getType());
		assertEquals(2, sql("drop table t").getType());
		assertEquals(3, sql("{? = call p(?)}").getType());
		assertEquals(4, sql("insert into t values (1)").getType());
	}

	@Test
	public void parameterMarkers() throws SQLException
	{
		// Only the last two ? count. Those in the literal with its doubled quote, in the block
		// comment, in the double-quoted name and in the line comment are all skipped, which gives
		// 2.
		BaseSQL s = sql("update t set a = '?''?' /* ? */, \"?\" = ? -- ?\nwhere b=?");
		assertEquals(2, s.getParameterCount());
		// The text before marker 0 ends just before it and keeps the comment and quoted name as
		// written.
		assertEquals("update t set a = '?''?' /* ? */, \"?\" = ", s.getStringPreceedingParameter(0));
		// Index 1 is the second marker; only it is replaced, and the first ? stays in place.
		s.setParameter(1, "@P2 ");
		assertEquals("update t set a = '?''?' /* ? */, \"?\" = ? -- ?\nwhere b=@P2 ", s.getFormatted());
	}

	@Test
	public void escapes() throws SQLException
	{
		// A call escape with no return value becomes exec with the parentheses removed. With a
		// return marker it becomes dd_exec ? = and keeps the schema prefix.
		assertEquals("exec p ?, ?", sql("{call p(?, ?)}").getFormatted());
		assertEquals("dd_exec ? = s.p ?", sql("{ ? = call s.p(?)}").getFormatted());
		// Nested fn escapes are unwrapped from the inside out and upper-cased. Date, time and
		// timestamp escapes keep only their quoted literal, and the escape clause becomes an
		// ESCAPE clause.
		assertEquals("select UCASE(LCASE(a)) from t where d = '2001-01-01' and e = '10:00:00'"
			+ " and f = '2001-01-01 10:00:00' and g like 'x!%' ESCAPE '!'",
			sql("select {fn ucase({fn lcase(a)})} from t where d = {d '2001-01-01'} and e = {t '10:00:00'}"
			+ " and f = {ts '2001-01-01 10:00:00'} and g like 'x!%' {escape '!'}").getFormatted());
		// The oj escape loses its braces and keeps the join text unchanged.
		assertEquals("select a from t left join u on t.a = u.a",
			sql("select a from {oj t left join u on t.a = u.a}").getFormatted());
	}

	@Test
	public void batchEntries() throws SQLException
	{
		// The ; inside the quoted literal does not split, and the trailing ; adds no empty third
		// entry, so the count is 2.
		BaseSQL s = sql("insert into t values (';'); select a from t;");
		assertEquals(2, s.batchSize());
		// Each call moves getFormatted and getType on to the next entry, and one call is needed
		// before the first entry can be read.
		s.nextBatchStatement();
		assertEquals("insert into t values (';')", s.getFormatted());
		assertEquals(4, s.getType());
		s.nextBatchStatement();
		assertEquals("select a from t", s.getFormatted());
		assertEquals(1, s.getType());
		// Text with no semicolon still counts as one entry.
		assertEquals(1, sql("delete from t").batchSize());
	}

	@Test
	public void selectList() throws SQLException
	{
		// Commas inside f(...) and inside the quoted 'b c' do not split the list, so there are 3
		// items.
		BaseSQL s = sql("select *, f(a, 'b c') as x, t.c from t");
		assertEquals(3, s.getSelectColumnSpecificationCount());
		assertEquals("*", s.getSelectColumnSpecification(0).elementAt(0));
		String item = "";
		Vector tokens = s.getSelectColumnSpecification(1);
		// Item 1 is a Vector of tokens, and joined in order they rebuild the original text, spaces
		// included.
		for (int i = 0; i < tokens.size(); i++)
			item += tokens.elementAt(i);
		assertEquals("f(a, 'b c') as x", item);
	}

	@Test
	public void singleTable() throws SQLException
	{
		// The double quotes are removed from "T", its case is kept, and the alias x is dropped.
		// The commas of the in-list and the order-by do not count as a second table.
		assertEquals("s.T", sql("select a from s.\"T\" x where b in (1, 2) order by a, b").getSingleTableFromSpecification());
		assertEquals("t", sql("update t set a = 1, b = 2").getSingleTableFromSpecification());
		// Two tables give null, whether they are joined by a comma or by JOIN.
		assertNull(sql("select a from t, u").getSingleTableFromSpecification());
		assertNull(sql("select a from t join u on t.a = u.a").getSingleTableFromSpecification());
	}

	@Test
	public void forUpdateAndReadOnly() throws SQLException
	{
		// FOR READ ONLY inside the subquery is ignored and only the outer FOR UPDATE counts. FOR
		// FETCH ONLY is also taken as read only.
		BaseSQL s = sql("select a from t where b in (select c from u for read only) for update of a");
		assertTrue(s.hasForUpdate());
		assertFalse(s.hasForReadOnly());
		assertTrue(sql("select a from t for fetch only").hasForReadOnly());
	}

	@Test
	public void malformed()
	{
		// An unclosed brace, a stray closing brace, an fn with no argument list, an unknown escape
		// word and an unclosed quote must each throw.
		String[] texts = { "{call p(?)", "select a from t}", "{fn ucase}", "{x y}", "select 'a" };
		for (int i = 0; i < texts.length; i++)
		{
			try
			{
				sql(texts[i]);
				fail(texts[i]);
			}
			catch (SQLException e)
			{
				// Only the word malformed is checked in the message, not a message id.
				assertTrue(e.getMessage().indexOf("malformed") >= 0);
			}
		}
	}
}
