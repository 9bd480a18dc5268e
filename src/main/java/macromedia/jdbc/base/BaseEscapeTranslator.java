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

	// {d 'x'}, {t 'x'}, {ts 'x'} and {oj join}, key being d, t, ts or oj; body as written.
	public String escape(String key, String body) throws SQLException
	{
		return body;
	}

	// {escape 'c'}
	public String likeEscape(String literal) throws SQLException
	{
		return "ESCAPE " + literal;
	}
}
