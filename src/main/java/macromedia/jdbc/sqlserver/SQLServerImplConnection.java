package macromedia.jdbc.sqlserver;

import java.sql.SQLException;
import java.util.Properties;

import macromedia.jdbc.base.BaseImplConnection;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.base.BaseImplStatement;
import macromedia.jdbc.sqlserver.tds.TDSConnection;
import macromedia.jdbc.sqlserver.tds.TDSExecuteRequest;

/**
 * The SQL Server side of a connection: the TDS connection and the settings its statements read.
 * URL options: selectMethod=cursor runs every select through a server cursor;
 * useServerSideUpdatableCursors=true allows updatable result sets (server cursors that lock);
 * sendStringParametersAsUnicode=false sends strings as varchar rather than nvarchar.
 */
public class SQLServerImplConnection extends BaseImplConnection
{
	// The TEXTSIZE a session starts with: no limit.
	static int defaultMaxFieldSize = Integer.MAX_VALUE;
	// The TEXTSIZE the session has now.
	int maxFieldSize = defaultMaxFieldSize;
	boolean useServerSideCursor;
	boolean useServerSideUpdatableCursors;
	// The precision decimal parameters are declared with.
	int maxPrecision = 38;
	boolean sendStringParametersAsUnicode;
	// How an updatable cursor locks: 1 with scroll locks, 0 optimistically.
	int lockingModeConcurrency = 1;
	SQLServerConnection connection;
	private TDSConnection tds;

	public void open(Properties properties) throws SQLException
	{
		useServerSideCursor = "cursor".equalsIgnoreCase(properties.getProperty("selectmethod"));
		useServerSideUpdatableCursors = "true".equalsIgnoreCase(properties.getProperty("useserversideupdatablecursors"));
		sendStringParametersAsUnicode = !"false".equalsIgnoreCase(properties.getProperty("sendstringparametersasunicode"));
		tds = new TDSConnection(exceptions);
		tds.open(properties.getProperty("servername"), Integer.parseInt(properties.getProperty("portnumber", "1433")),
			properties.getProperty("user", ""), properties.getProperty("password", ""),
			properties.getProperty("databasename", ""), warnings);
	}

	public TDSConnection getTDSConnection()
	{
		return tds;
	}

	public BaseImplStatement createImplStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		SQLServerImplStatement statement = new SQLServerImplStatement(tds, resultSetType, resultSetConcurrency, exceptions);
		statement.implConnection = this;
		return statement;
	}

	public BaseImplDatabaseMetaData createImplDatabaseMetaData() throws SQLException
	{
		return new SQLServerImplDatabaseMetaData();
	}

	// Without auto-commit every statement opens a transaction that commit or rollback ends.
	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		run(autoCommit ? "set implicit_transactions off" : "set implicit_transactions on");
	}

	public void commitTransaction() throws SQLException
	{
		run("if @@trancount > 0 commit tran");
	}

	public void rollbackTransaction() throws SQLException
	{
		run("if @@trancount > 0 rollback tran");
	}

	private void run(String sql) throws SQLException
	{
		TDSExecuteRequest request = new TDSExecuteRequest(tds, tds.createReader(), tds.getWriter());
		request.setSQL(sql);
		request.submitRequest();
		request.processReply(2, warnings);
	}

	public void close() throws SQLException
	{
		tds.close();
	}
}
