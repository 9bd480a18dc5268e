package macromedia.jdbc.base;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Turns a connect URL into the connect properties. A driver may have its own <Root>URLParser;
 * BaseURLParserConnectDrivers serves the others.
 */
public abstract class BaseURLParser
{
	// url is what follows "jdbc:macromedia:<sub>:"; the keys come back in lower case.
	public abstract Properties parse(String url, BaseExceptions exceptions) throws SQLException;
}
