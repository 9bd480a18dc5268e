/*
 * This JDBC connection hands its database work to the OracleImplConnection that
 * createImplConnection creates.
 */
package macromedia.jdbc.oracle;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseImplConnection;

/**
 * java.sql.Connection of the Oracle driver.
 */
public class OracleConnection extends BaseConnection
{
	public OracleConnection()
	{
	}

	protected BaseImplConnection createImplConnection()
	{
		return new OracleImplConnection();
	}
}
