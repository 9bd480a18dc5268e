package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * Turns the JDBC escapes into native SQL; drivers override what their server spells otherwise.
 * BaseSQL hands each escape over with its nested escapes already translated and its parts trimmed.
 */
public class BaseEscapeTranslator
{
	// {call name(args)} and {? = call name(args)}; args is null when there are no parentheses.
	// The form is the one SQLServerImplStatement.checkForProcedureParameters accepts.
	public String call(String name, String args, boolean returnValue) throws SQLException
	{
		String call = (returnValue ? "dd_exec ? = " : "exec ") + name;
		return (args == null || args.length() == 0) ? call : call + " " + args;
	}

	// {fn name(args)}
	public String function(String name, String args) throws SQLException
	{
		return name.toUpperCase() + "(" + args + ")";
	}

	// {d 'x'}, {t 'x'}, {ts 'x'}: literal is the quoted literal as written.
	public String date(String literal) throws SQLException
	{
		return literal;
	}

	public String time(String literal) throws SQLException
	{
		return literal;
	}

	public String timestamp(String literal) throws SQLException
	{
		return literal;
	}

	// {oj join}
	public String outerJoin(String join) throws SQLException
	{
		return join;
	}

	// {escape 'c'}
	public String likeEscape(String literal) throws SQLException
	{
		return "ESCAPE " + literal;
	}
}
