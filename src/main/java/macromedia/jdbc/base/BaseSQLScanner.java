/*
 * Hands out SQL tokens one at a time from a position that setup resets to zero, so each setup
 * starts a new scan. Each call skips white space and then classifies the token by its first
 * character: a comment, a quoted literal or identifier, a run of word characters, or any other
 * single character. At the end of the text it returns type 8, with start and end both equal to the
 * length.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * Splits SQL text into BaseSQLTokens, skipping white space.
 */
public class BaseSQLScanner
{
	private String sql;
	private char literalQuote;
	private char identifierQuote;
	private int pos;

	public void setup(String sql, char literalQuote, char identifierQuote)
	{
		this.sql = sql;
		this.literalQuote = literalQuote;
		this.identifierQuote = identifierQuote;
		pos = 0;
	}

	public BaseSQLToken getNextToken() throws SQLException
	{
		int length = sql.length();
		while (pos < length && Character.isWhitespace(sql.charAt(pos)))
			pos++;
		int start = pos;
		int type;
		if (pos == length)
			type = 8;
		else
		{
			char c = sql.charAt(pos++);
			// A "--" comment runs up to the newline but not through it; the newline is skipped as
			// white space on the next call.
			if (c == '-' && sql.startsWith("-", pos))
			{
				type = 7;
				while (pos < length && sql.charAt(pos) != '\n')
					pos++;
			}
			else if (c == '/' && sql.startsWith("*", pos))
			{
				type = 7;
				int close = sql.indexOf("*/", pos + 1);
				if (close < 0)
					throw unterminated();
				pos = close + 2;
			}
			else if (c == literalQuote || c == identifierQuote)
			{
				// When both quote characters are the same, the text is taken as a string literal.
				type = (c == literalQuote) ? 4 : 3;
				// A doubled quote stands for one quote inside the literal or identifier.
				for (;;)
				{
					// indexOf gives -1 when no closing quote remains, and -1 + 1 = 0 signals the
					// unterminated case.
					pos = sql.indexOf(c, pos) + 1;
					if (pos == 0)
						throw unterminated();
					// In 'it''s' the quote after "it" is followed by another, so the scan steps
					// past both and goes on to the final quote.
					if (pos == length || sql.charAt(pos) != c)
						break;
					pos++;
				}
			}
			else if (isWordChar(c))
			{
				type = 2;
				while (pos < length && isWordChar(sql.charAt(pos)))
					pos++;
			}
			else
				type = 5;
		}
		return new BaseSQLToken(type, sql.substring(start, pos), start, pos);
	}

	private static boolean isWordChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '$';
	}

	private SQLException unterminated()
	{
		return new BaseExceptions().getException(BaseExceptions.INVALID_SQL);
	}
}
