package macromedia.jdbc.base;

/**
 * One token of SQL text. type: 2 word or number, 3 quoted identifier, 4 string literal,
 * 5 one special character, 7 comment, 8 end of input. value is the text as written (quotes
 * included); callers may overwrite it.
 */
public class BaseSQLToken
{
	public int type;
	public String value;
	// Where the token starts and ends in the scanned text.
	int start;
	int end;

	BaseSQLToken(int type, String value, int start, int end)
	{
		this.type = type;
		this.value = value;
		this.start = start;
		this.end = end;
	}
}
