/*
 * Answers DatabaseMetaData calls for a SQL Server connection. setup fills the base class's fields
 * from the TDS connection's version and program name, plus fixed limits. getTypeInfo and
 * getTableTypes build constant lists. getResultSetSQL turns a catalog request id and its filters
 * into SQL. Most ids become a call to one of the server's catalog procedures through exec, which
 * adds one parameter to the filters for each placeholder it writes, so the SQL and its parameter
 * list stay in step.
 */
package macromedia.jdbc.sqlserver;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTableTypes;
import macromedia.jdbc.base.BaseTypeInfos;
import macromedia.jdbc.sqlserver.tds.TDSConnection;

/**
 * What SQL Server (TDS 7.1, SQL Server 2000) answers to DatabaseMetaData. The catalog calls run
 * the server's ODBC catalog procedures, whose results hold the leading columns of the JDBC layout.
 */
public class SQLServerImplDatabaseMetaData extends BaseImplDatabaseMetaData
{
	// The ODBC version the procedures answer for: 3 gives JDBC's type codes.
	private static final Integer ODBC_VERSION = Integer.valueOf(3);
	/**
	 * One boxed value shared by every max...NameLength field that setup fills.
	 */
	private static final Integer IDENTIFIER_LENGTH = Integer.valueOf(128);

	public void setup(BaseConnection connection) throws SQLException
	{
		super.setup(connection);
		TDSConnection tds = ((SQLServerImplConnection) getImplConnection()).getTDSConnection();
		byte[] version = tds.getServerVersion();
		databaseProductName = tds.getProgramName();
		// The & 0xff keeps bytes above 127 positive; without it 0xF8 would read as -8.
		databaseMajorVersion = Integer.valueOf(version[0] & 0xff);
		databaseMinorVersion = Integer.valueOf(version[1] & 0xff);
		// The build number is bytes 2 and 3 read big-endian: bytes 8, 0, 7, 248 give "8.0." + (7 *
		// 256 + 248) = "8.0.2040".
		databaseProductVersion = databaseMajorVersion + "." + databaseMinorVersion + "."
			+ ((version[2] & 0xff) << 8 | (version[3] & 0xff));
		catalogTerm = "database";
		schemaTerm = "owner";
		procedureTerm = "stored procedure";
		identifierQuoteString = "\"";
		catalogSeparator = ".";
		supportsStoredProcedures = Boolean.TRUE;
		supportsTransactions = Boolean.TRUE;
		supportsTransactionIsolationLevelReadUncommited = Boolean.TRUE;
		supportsTransactionIsolationLevelReadCommited = Boolean.TRUE;
		supportsTransactionIsolationLevelRepeatableRead = Boolean.TRUE;
		supportsTransactionIsolationLevelSerializable = Boolean.TRUE;
		defaultTransactionIsolation = Integer.valueOf(Connection.TRANSACTION_READ_COMMITTED);
		supportsBatchUpdates = Boolean.TRUE;
		supportsGetGeneratedKeys = Boolean.TRUE;
		supportsMultipleResultSets = Boolean.TRUE;
		maxColumnNameLength = IDENTIFIER_LENGTH;
		maxTableNameLength = IDENTIFIER_LENGTH;
		maxSchemaNameLength = IDENTIFIER_LENGTH;
		maxCatalogNameLength = IDENTIFIER_LENGTH;
		maxProcedureNameLength = IDENTIFIER_LENGTH;
		maxCursorNameLength = IDENTIFIER_LENGTH;
		maxUserNameLength = IDENTIFIER_LENGTH;
		maxColumnsInTable = Integer.valueOf(1024);
		maxColumnsInIndex = Integer.valueOf(16);
		maxIndexLength = Integer.valueOf(900);
		maxRowSize = Integer.valueOf(8060);
		maxTablesInSelect = Integer.valueOf(256);
	}

	// The types the driver reads and sends, by java.sql.Types.
	protected BaseTypeInfos getTypeInfo()
	{
		// nchar and nvarchar report Types.CHAR and Types.VARCHAR like char and varchar, and ntext
		// and text both report LONGVARCHAR, so a search by type code finds two names for each of
		// these.
		BaseTypeInfos types = new BaseTypeInfos();
		types.add("bit", Types.BIT, 1, null, null, null, 1, false, 2, false, false, false, "bit", 0, 0, 10);
		types.add("tinyint", Types.TINYINT, 3, null, null, null, 1, false, 2, true, false, false, "tinyint", 0, 0, 10);
		types.add("bigint", Types.BIGINT, 19, null, null, null, 1, false, 2, false, false, false, "bigint", 0, 0, 10);
		types.add("image", Types.LONGVARBINARY, 2147483647, "0x", null, null, 1, false, 0, false, false, false, "image", 0,
			0, 0);
		types.add("varbinary", Types.VARBINARY, 8000, "0x", null, "max length", 1, false, 2, false, false, false,
			"varbinary", 0, 0, 0);
		types.add("binary", Types.BINARY, 8000, "0x", null, "length", 1, false, 2, false, false, false, "binary", 0, 0, 0);
		types.add("ntext", Types.LONGVARCHAR, 1073741823, "N'", "'", null, 1, false, 1, false, false, false, "ntext", 0,
			0, 0);
		types.add("text", Types.LONGVARCHAR, 2147483647, "'", "'", null, 1, false, 1, false, false, false, "text", 0, 0, 0);
		types.add("char", Types.CHAR, 8000, "'", "'", "length", 1, false, 3, false, false, false, "char", 0, 0, 0);
		types.add("nchar", Types.CHAR, 4000, "N'", "'", "length", 1, false, 3, false, false, false, "nchar", 0, 0, 0);
		types.add("numeric", Types.NUMERIC, 38, null, null, "precision,scale", 1, false, 2, false, false, false,
			"numeric", 0, 38, 10);
		types.add("decimal", Types.DECIMAL, 38, null, null, "precision,scale", 1, false, 2, false, false, false,
			"decimal", 0, 38, 10);
		types.add("int", Types.INTEGER, 10, null, null, null, 1, false, 2, false, false, false, "int", 0, 0, 10);
		types.add("smallint", Types.SMALLINT, 5, null, null, null, 1, false, 2, false, false, false, "smallint", 0, 0, 10);
		types.add("real", Types.REAL, 7, null, null, null, 1, false, 2, false, false, false, "real", 0, 0, 2);
		types.add("float", Types.DOUBLE, 15, null, null, null, 1, false, 2, false, false, false, "float", 0, 0, 2);
		types.add("varchar", Types.VARCHAR, 8000, "'", "'", "max length", 1, false, 3, false, false, false, "varchar", 0,
			0, 0);
		types.add("nvarchar", Types.VARCHAR, 4000, "N'", "'", "max length", 1, false, 3, false, false, false,
			"nvarchar", 0, 0, 0);
		types.add("datetime", Types.TIMESTAMP, 23, "'", "'", null, 1, false, 3, false, false, false, "datetime", 3, 3, 0);
		return types;
	}

	protected BaseTableTypes getTableTypes()
	{
		BaseTableTypes types = new BaseTableTypes();
		types.add("SYSTEM TABLE");
		types.add("TABLE");
		types.add("VIEW");
		return types;
	}

	public String getResultSetSQL(int id, BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
		throws SQLException
	{
		// The filters map onto the procedures' leading arguments in their order: table name,
		// owner, then database qualifier.
		String table = filters.namePattern;
		String owner = filters.schemaPattern;
		String database = filters.catalog;
		// Each branch that returns SQL adds its parameters to filters in the order its
		// placeholders appear.
		switch (id)
		{
			case 1:
				// the types as a list of quoted names: 'TABLE','VIEW'
				String types = null;
				// A null or empty tableTypes array leaves types null, and the null still goes as a
				// parameter. For {"TABLE", "VIEW"}, the first pass gives 'TABLE' and the second
				// appends ,'VIEW'.
				for (int i = 0; filters.tableTypes != null && i < filters.tableTypes.length; i++)
				{
					types = (types == null ? "'" : types + ",'") + filters.tableTypes[i] + "'";
				}
				return exec("sp_tables", filters, new Object[] {table, owner, database, types});
			case 2:
				return exec("sp_columns", filters, new Object[] {table, owner, database, filters.columnNamePattern,
					ODBC_VERSION});
			case 5:
				return exec("sp_stored_procedures", filters, new Object[] {table, owner, database});
			case 6:
				return exec("sp_sproc_columns", filters, new Object[] {table, owner, database, filters.columnNamePattern,
					ODBC_VERSION});
			case 7:
			// Every scope other than bestRowTemporary maps to T, and a false nullable flag sends
			// O.
			case 18:
				// R: the best row identifier, V: the columns that change when a row does; scope C: the
				// current row only, T: the transaction; nullable U: columns that may be NULL too
				return exec("sp_special_columns", filters, new Object[] {table, owner, database, id == 7 ? "R" : "V",
					filters.scope == DatabaseMetaData.bestRowTemporary ? "C" : "T", filters.nullable ? "U" : "O",
					ODBC_VERSION});
			case 8:
				// The empty array yields "exec sp_databases" with no placeholders and no
				// parameters.
				return exec("sp_databases", filters, new Object[0]);
			case 9:
				return exec("sp_column_privileges", filters, new Object[] {table, owner, database,
					filters.columnNamePattern});
			case 10:
				// sp_fkeys takes the primary-key table's name, owner and qualifier, then the
				// foreign-key table's. This case fills both sides, the second from the foreign*
				// filters.
				return exec("sp_fkeys", filters, new Object[] {table, owner, database, filters.foreignTable,
					filters.foreignSchema, filters.foreignCatalog});
			case 11:
				// Only the primary-key side is given, so the rows are the foreign keys that point
				// at this table.
				return exec("sp_fkeys", filters, new Object[] {table, owner, database});
			case 12:
				// Nulls fill the primary-key side and the table goes on the foreign-key side, so
				// the rows are the keys this table holds.
				return exec("sp_fkeys", filters, new Object[] {null, null, null, table, owner, database});
			// "%" as the index name matches every index of the table.
			case 13:
				// is_unique Y: unique indexes only; accuracy Q: the statistics as they stand
				return exec("sp_statistics", filters, new Object[] {table, owner, database, "%",
					filters.unique ? "Y" : "N", filters.approximate ? "Q" : "E"});
			case 14:
				return exec("sp_pkeys", filters, new Object[] {table, owner, database});
			case 15:
				// SQL Server 2000 has no procedure for them: the owners are the database's users
				filters.addParameter(owner == null ? "%" : owner);
				// The single placeholder takes the owner pattern added above, so a null schema
				// pattern lists every user.
				return "select name TABLE_SCHEM, db_name() TABLE_CATALOG from sysusers where name like ?"
					+ sorts.getOrderByClause();
			case 16:
				return exec("sp_table_privileges", filters, new Object[] {table, owner, database});
			// Ids 3, 4 and 17, and any other id not listed, also reach here and get null.
			default:
				// no user-defined types
				return null;
		}
	}

	// "exec proc ?, ?, ..." with the values as its parameters.
	private static String exec(String proc, BaseResultSetFilterDescriptor filters, Object[] values)
	{
		// For sp_pkeys with three values this builds "exec sp_pkeys ?, ?, ?" and adds the three
		// values in order. Null values are added as well, so the placeholder count always equals
		// values.length.
		String sql = "exec " + proc;
		for (int i = 0; i < values.length; i++)
		{
			sql += (i == 0 ? " ?" : ", ?");
			filters.addParameter(values[i]);
		}
		return sql;
	}
}
