/*
 * Builds the SQL text for database metadata calls, adding every value it needs to the filter
 * descriptor's parameter list. Most methods go through call, which writes a CALL SYSIBM statement
 * with one placeholder per argument and appends the arguments in the same order, with the options
 * string last. The catalog query instead adds catalogName itself and selects it from SYSDUMMY1.
 * Each AS400 and MVS method forwards to the matching UDB one, so the three families get identical
 * SQL and parameters. No method reads the sorts argument. Since each call appends parameters to
 * filters, a method should run once per statement built on that descriptor.
 */
package macromedia.jdbc.db2;

import java.sql.SQLException;
import java.sql.Types;

import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTypeInfos;

/**
 * The catalog SQL that DB2ImplDatabaseMetaData runs. Every DB2 family (and Derby) answers the
 * catalog procedures of schema SYSIBM alike, so the MVS and AS/400 methods share the general
 * ones. The procedures return their rows in the JDBC layout and order (option DATATYPE='JDBC'),
 * so no ORDER BY is added; all arguments, the options too, are parameters.
 */
public class DB2MetaDataLibrary
{
	// The database name, the one catalog; DB2ImplDatabaseMetaData sets it after construction.
	public String catalogName;

	// The SQL is the same for every connection, so nothing is kept from it.
	public DB2MetaDataLibrary(DB2ImplConnection con) throws SQLException
	{
	}

	/**
	 * Static, so a new BaseTypeInfos is built on each call.
	 */
	public static BaseTypeInfos buildTypeInfo()
	{
		BaseTypeInfos infos = new BaseTypeInfos();
		// Each add call gives one type's row; the values are positional, so a new type must list
		// them in the same order as the rows here.
		infos.add("BIGINT", Types.BIGINT, 19, null, null, null, 1, false, 2, false, false, true, "BIGINT", 0, 0, 10);
		infos.add("LONG VARCHAR FOR BIT DATA", Types.LONGVARBINARY, 32700, "X'", "'", null, 1, false, 0, false, false,
			false, "LONG VARCHAR FOR BIT DATA", 0, 0, 0);
		infos.add("VARCHAR () FOR BIT DATA", Types.VARBINARY, 32672, "X'", "'", "length", 1, false, 2, false, false,
			false, "VARCHAR () FOR BIT DATA", 0, 0, 0);
		infos.add("CHAR () FOR BIT DATA", Types.BINARY, 254, "X'", "'", "length", 1, false, 2, false, false, false,
			"CHAR () FOR BIT DATA", 0, 0, 0);
		infos.add("LONG VARCHAR", Types.LONGVARCHAR, 32700, "'", "'", null, 1, true, 1, false, false, false,
			"LONG VARCHAR", 0, 0, 0);
		infos.add("CHAR", Types.CHAR, 254, "'", "'", "length", 1, true, 3, false, false, false, "CHAR", 0, 0, 0);
		infos.add("NUMERIC", Types.NUMERIC, 31, null, null, "precision,scale", 1, false, 2, false, true, false,
			"NUMERIC", 0, 31, 10);
		infos.add("DECIMAL", Types.DECIMAL, 31, null, null, "precision,scale", 1, false, 2, false, true, false,
			"DECIMAL", 0, 31, 10);
		infos.add("INTEGER", Types.INTEGER, 10, null, null, null, 1, false, 2, false, false, true, "INTEGER", 0, 0, 10);
		infos.add("SMALLINT", Types.SMALLINT, 5, null, null, null, 1, false, 2, false, false, true,
			"SMALLINT", 0, 0, 10);
		infos.add("REAL", Types.REAL, 24, null, null, null, 1, false, 2, false, false, false, "REAL", 0, 0, 2);
		infos.add("DOUBLE", Types.DOUBLE, 53, null, null, null, 1, false, 2, false, false, false, "DOUBLE", 0, 0, 2);
		infos.add("VARCHAR", Types.VARCHAR, 32672, "'", "'", "length", 1, true, 3, false, false, false,
			"VARCHAR", 0, 0, 0);
		infos.add("DATE", Types.DATE, 10, "'", "'", null, 1, false, 2, false, false, false, "DATE", 0, 0, 0);
		infos.add("TIME", Types.TIME, 8, "'", "'", null, 1, false, 2, false, false, false, "TIME", 0, 0, 0);
		infos.add("TIMESTAMP", Types.TIMESTAMP, 26, "'", "'", null, 1, false, 2, false, false, false,
			"TIMESTAMP", 0, 6, 0);
		// 2147483647 is Integer.MAX_VALUE, the largest int size that can be given.
		infos.add("BLOB", Types.BLOB, 2147483647, null, null, "length", 1, false, 0, false, false, false,
			"BLOB", 0, 0, 0);
		infos.add("CLOB", Types.CLOB, 2147483647, "'", "'", "length", 1, true, 1, false, false, false, "CLOB", 0, 0, 0);
		return infos;
	}

	// ALIAS is the LUW name, SYNONYM the z/OS (and Derby) one.
	public String[] getTableTypeNames()
	{
		// A new array on each call, so a caller may change it without affecting later calls.
		return new String[] {"ALIAS", "SYNONYM", "SYSTEM TABLE", "TABLE", "VIEW"};
	}

	/**
	 * CALL SYSIBM.procedure with one ? per argument and a last ? for the options; the values
	 * (null included) become the filter parameters in that order.
	 */
	private static String call(String procedure, BaseResultSetFilterDescriptor filters, Object[] args, String options)
	{
		// Example: "SQLTABLES" with four args gives CALL SYSIBM.SQLTABLES(?, ?, ?, ?, ?); with no
		// args it would be CALL SYSIBM.SQLTABLES(?).
		String sql = "CALL SYSIBM." + procedure + "(";
		for (int i = 0; i < args.length; i++)
		{
			// Null values are added as parameters too, so each one stays lined up with its
			// placeholder.
			filters.addParameter(args[i]);
			sql += "?, ";
		}
		// The options follow the fixed part: "GETSCHEMAS=2" becomes DATATYPE='JDBC';GETSCHEMAS=2,
		// and an empty string leaves DATATYPE='JDBC'; alone.
		filters.addParameter("DATATYPE='JDBC';" + options);
		return sql + "?)";
	}

	public String getTableString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		// Stays null when tableTypes is null or empty, and the null is passed as the types
		// argument.
		String types = null;
		for (int i = 0; filters.tableTypes != null && i < filters.tableTypes.length; i++)
		{
			// Joins the types with commas: {"TABLE", "VIEW"} gives "TABLE,VIEW". The first element
			// starts from "", so there is no leading comma.
			types = (i == 0 ? "" : types + ",") + filters.tableTypes[i];
		}
		return call("SQLTABLES", filters, new Object[] {filters.catalog, filters.schemaPattern, filters.namePattern,
			types}, "");
	}

	public String getUDBColumnString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return call("SQLCOLUMNS", filters, new Object[] {filters.catalog, filters.schemaPattern, filters.namePattern,
			filters.columnNamePattern}, "");
	}

	// GETSCHEMAS=2 filters by the schema pattern, where 1 would list them all.
	public String getUDBSchemaString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		// The table name and type arguments are empty strings here, not null.
		return call("SQLTABLES", filters, new Object[] {filters.catalog, filters.schemaPattern, "", ""},
			"GETSCHEMAS=2");
	}

	// The catalog is the database the connection reached.
	public String getUDBCatalogString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		// The value is added directly rather than through call, so it is the only parameter; a
		// null catalogName is passed as null.
		filters.addParameter(catalogName);
		// SYSDUMMY1 yields one row, so the result holds exactly one catalog, typed as VARCHAR(128)
		// by the CAST.
		return "SELECT CAST(? AS VARCHAR(128)) FROM SYSIBM.SYSDUMMY1";
	}

	public String getUDBColumnPrivilegeString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return call("SQLCOLPRIVILEGES", filters, new Object[] {filters.catalog, filters.schemaPattern,
			filters.namePattern, filters.columnNamePattern}, "");
	}

	public String getUDBTablePrivilegeString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return call("SQLTABLEPRIVILEGES", filters, new Object[] {filters.catalog, filters.schemaPattern,
			filters.namePattern}, "");
	}

	public String getUDBPrimaryKeysString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return call("SQLPRIMARYKEYS", filters, new Object[] {filters.catalog, filters.schemaPattern,
			filters.namePattern}, "");
	}

	public String getUDBProcedureString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return call("SQLPROCEDURES", filters, new Object[] {filters.catalog, filters.schemaPattern,
			filters.namePattern}, "");
	}

	public String getUDBProcedureColumnsString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return call("SQLPROCEDURECOLS", filters, new Object[] {filters.catalog, filters.schemaPattern,
			filters.namePattern, filters.columnNamePattern}, "");
	}

	// Column type 1 asks for the best row identifier, 2 for the version columns.
	private static String specialColumns(int columnType, BaseResultSetFilterDescriptor filters)
	{
		// The column type comes first, then catalog, schema and table; scope follows as an int and
		// nullable as 1 or 0.
		return call("SQLSPECIALCOLUMNS", filters, new Object[] {Integer.valueOf(columnType), filters.catalog,
			filters.schemaPattern, filters.namePattern, Integer.valueOf(filters.scope),
			Integer.valueOf(filters.nullable ? 1 : 0)}, "");
	}

	public String getUDBBestRowIdentifierString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return specialColumns(1, filters);
	}

	public String getUDBVersionColumnString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return specialColumns(2, filters);
	}

	// The options pick the side: EXPORTEDKEY=1 reads the primary-key table, IMPORTEDKEY=1 the
	// foreign-key one, neither both.
	public String getUDBExportedKeysString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		// The filters fill the primary-key side; the three foreign-key arguments are null.
		return call("SQLFOREIGNKEYS", filters, new Object[] {filters.catalog, filters.schemaPattern,
			filters.namePattern, null, null, null}, "EXPORTEDKEY=1");
	}

	public String getUDBImportedKeysString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		// Here the filters fill the foreign-key positions, and the primary-key side is null.
		return call("SQLFOREIGNKEYS", filters, new Object[] {null, null, null, filters.catalog, filters.schemaPattern,
			filters.namePattern}, "IMPORTEDKEY=1");
	}

	public String getUDBCrossReferenceString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		// Both sides come from the filters and no option is set, so the procedure matches the two
		// tables against each other.
		return call("SQLFOREIGNKEYS", filters, new Object[] {filters.catalog, filters.schemaPattern,
			filters.namePattern, filters.foreignCatalog, filters.foreignSchema, filters.foreignTable}, "");
	}

	// UNIQUE 0 lists the unique indexes only; RESERVED 1 allows approximate statistics.
	public String getUDBIndexInfoString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		// unique true maps to 0 and false to 1; approximate true maps to 1 and false to 0.
		return call("SQLSTATISTICS", filters, new Object[] {filters.catalog, filters.schemaPattern,
			filters.namePattern, Integer.valueOf(filters.unique ? 0 : 1), Integer.valueOf(filters.approximate ? 1 : 0)},
			"");
	}

	// DB2 for i and DB2 for z/OS answer the same procedures.
	public String getAS400ColumnString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		// Each AS400 method forwards unchanged, so filters gets the same parameters in the same
		// order as the UDB method gives.
		return getUDBColumnString(filters, sorts);
	}

	public String getAS400SchemaString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBSchemaString(filters, sorts);
	}

	public String getAS400CatalogString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBCatalogString(filters, sorts);
	}

	public String getAS400ColumnPrivilegeString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBColumnPrivilegeString(filters, sorts);
	}

	public String getAS400TablePrivilegeString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBTablePrivilegeString(filters, sorts);
	}

	public String getAS400PrimaryKeysString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBPrimaryKeysString(filters, sorts);
	}

	public String getAS400ProcedureString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBProcedureString(filters, sorts);
	}

	public String getAS400ProcedureColumnsString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBProcedureColumnsString(filters, sorts);
	}

	public String getAS400BestRowIdentifierString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBBestRowIdentifierString(filters, sorts);
	}

	public String getAS400VersionColumnString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBVersionColumnString(filters, sorts);
	}

	public String getAS400ExportedKeysString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBExportedKeysString(filters, sorts);
	}

	public String getAS400ImportedKeysString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBImportedKeysString(filters, sorts);
	}

	public String getAS400CrossReferenceString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBCrossReferenceString(filters, sorts);
	}

	public String getAS400IndexInfoString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBIndexInfoString(filters, sorts);
	}

	public String getMVSColumnString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		// The MVS methods forward the same way, so any change to a UDB method also changes the
		// AS400 and MVS results.
		return getUDBColumnString(filters, sorts);
	}

	public String getMVSSchemaString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBSchemaString(filters, sorts);
	}

	public String getMVSCatalogString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBCatalogString(filters, sorts);
	}

	public String getMVSColumnPrivilegeString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBColumnPrivilegeString(filters, sorts);
	}

	public String getMVSTablePrivilegeString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBTablePrivilegeString(filters, sorts);
	}

	public String getMVSPrimaryKeysString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBPrimaryKeysString(filters, sorts);
	}

	public String getMVSProcedureString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBProcedureString(filters, sorts);
	}

	public String getMVSProcedureColumnsString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBProcedureColumnsString(filters, sorts);
	}

	public String getMVSBestRowIdentifierString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBBestRowIdentifierString(filters, sorts);
	}

	public String getMVSVersionColumnString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBVersionColumnString(filters, sorts);
	}

	public String getMVSExportedKeysString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBExportedKeysString(filters, sorts);
	}

	public String getMVSImportedKeysString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBImportedKeysString(filters, sorts);
	}

	public String getMVSCrossReferenceString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		return getUDBCrossReferenceString(filters, sorts);
	}

	public String getMVSIndexInfoString(BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
	{
		// Like the other forwarding methods, this adds no option of its own.
		return getUDBIndexInfoString(filters, sorts);
	}
}
