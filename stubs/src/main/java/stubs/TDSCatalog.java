package stubs;

import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;

/**
 * Stands in for SQL Server's ODBC catalog procedures (sp_tables ...) and for the query of a database's owners
 * (its users, in sysusers): each is answered from the session's Derby connection's own DatabaseMetaData, with the
 * given arguments, in the procedure's column names and count.
 */
class TDSCatalog
{
	static final Pattern OWNERS = Pattern.compile("(?is)select\\s.*\\sfrom\\s+sysusers\\s.*");
	static final String TABLE = "TABLE_QUALIFIER TABLE_OWNER TABLE_NAME ";
	static final String PROCEDURE = "PROCEDURE_QUALIFIER PROCEDURE_OWNER PROCEDURE_NAME ";
	static final String TYPE = "DATA_TYPE TYPE_NAME PRECISION LENGTH SCALE ";
	static final String COLUMN = "RADIX NULLABLE REMARKS COLUMN_DEF SQL_DATA_TYPE SQL_DATETIME_SUB CHAR_OCTET_LENGTH"
		+ " ORDINAL_POSITION IS_NULLABLE";
	// each procedure, then the names of its columns
	static final String[] PROCEDURES = {"sp_tables", TABLE + "TABLE_TYPE REMARKS",
		"sp_columns", TABLE + "COLUMN_NAME " + TYPE + COLUMN,
		"sp_stored_procedures", PROCEDURE + "NUM_INPUT_PARAMS NUM_OUTPUT_PARAMS NUM_RESULT_SETS REMARKS PROCEDURE_TYPE",
		"sp_sproc_columns", PROCEDURE + "COLUMN_NAME COLUMN_TYPE " + TYPE + COLUMN,
		"sp_special_columns", "SCOPE COLUMN_NAME " + TYPE + "PSEUDO_COLUMN",
		"sp_databases", "DATABASE_NAME DATABASE_SIZE REMARKS",
		"sp_column_privileges", TABLE + "COLUMN_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE",
		"sp_fkeys", "PKTABLE_QUALIFIER PKTABLE_OWNER PKTABLE_NAME PKCOLUMN_NAME FKTABLE_QUALIFIER FKTABLE_OWNER"
			+ " FKTABLE_NAME FKCOLUMN_NAME KEY_SEQ UPDATE_RULE DELETE_RULE FK_NAME PK_NAME DEFERRABILITY",
		"sp_statistics", TABLE + "NON_UNIQUE INDEX_QUALIFIER INDEX_NAME TYPE SEQ_IN_INDEX COLUMN_NAME COLLATION"
			+ " CARDINALITY PAGES FILTER_CONDITION",
		"sp_pkeys", TABLE + "COLUMN_NAME KEY_SEQ PK_NAME",
		"sp_table_privileges", TABLE + "GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE",
		"sysusers", "TABLE_SCHEM TABLE_CATALOG"};

	/**
	 * The column names of a catalog procedure (or "sysusers"), null for another name.
	 */
	static String[] columns(String proc)
	{
		for (int k = 0; proc != null && k < PROCEDURES.length; k += 2)
		{
			if (PROCEDURES[k].equalsIgnoreCase(proc))
			{
				return PROCEDURES[k + 1].split(" ");
			}
		}
		return null;
	}

	/**
	 * Sends the result of a catalog procedure with its arguments (those omitted are null), ending it with DONE
	 * token t.
	 */
	static void answer(TDSSession session, String proc, Object[] args, int t) throws SQLException, IOException
	{
		DatabaseMetaData md = session.db.getMetaData();
		String table = text(args, 0);
		String owner = text(args, 1);
		String database = text(args, 2);
		PreparedStatement ps = null;
		ResultSet rs;
		switch (proc.toLowerCase())
		{
			case "sp_tables":
				// @table_type: 'TABLE','VIEW'
				rs = md.getTables(database, owner, table, text(args, 3) == null ? null
					: text(args, 3).replace("'", "").split(","));
				break;
			case "sp_columns":
				rs = md.getColumns(database, owner, table, text(args, 3));
				break;
			case "sp_stored_procedures":
				rs = md.getProcedures(database, owner, table);
				break;
			case "sp_sproc_columns":
				rs = md.getProcedureColumns(database, owner, table, text(args, 3));
				break;
			case "sp_special_columns":
				// @col_type R or V, @scope C or T, @nullable U or O
				rs = "V".equalsIgnoreCase(text(args, 3)) ? md.getVersionColumns(database, owner, table)
					: md.getBestRowIdentifier(database, owner, table, "T".equalsIgnoreCase(text(args, 4))
					? DatabaseMetaData.bestRowTransaction : DatabaseMetaData.bestRowTemporary,
					"U".equalsIgnoreCase(text(args, 5)));
				break;
			case "sp_databases":
				ps = session.db.prepareStatement("values (cast(? as varchar(128)), cast(null as int),"
					+ " cast(null as varchar(254)))");
				ps.setString(1, session.database);
				rs = ps.executeQuery();
				break;
			case "sp_column_privileges":
				rs = md.getColumnPrivileges(database, owner, table, text(args, 3));
				break;
			case "sp_fkeys":
				// the primary key's table, then the foreign key's
				rs = text(args, 3) == null ? md.getExportedKeys(database, owner, table) : table == null
					? md.getImportedKeys(text(args, 5), text(args, 4), text(args, 3))
					: md.getCrossReference(database, owner, table, text(args, 5), text(args, 4), text(args, 3));
				break;
			case "sp_statistics":
				// @is_unique Y or N, @accuracy Q (quick) or E
				rs = md.getIndexInfo(database, owner, table, "Y".equalsIgnoreCase(text(args, 4)),
					"Q".equalsIgnoreCase(text(args, 5)));
				break;
			case "sp_pkeys":
				rs = md.getPrimaryKeys(database, owner, table);
				break;
			case "sp_table_privileges":
				rs = md.getTablePrivileges(database, owner, table);
				break;
			default:
				// the owners' query: its one parameter is the pattern of their names
				rs = md.getSchemas(null, table);
		}
		try
		{
			int[][] cols = session.out.columns(rs.getMetaData(), columns(proc));
			int n = 0;
			while (rs.next())
			{
				session.out.row(rs, cols);
				n++;
			}
			session.out.done(t, 0x10, n);
		}
		finally
		{
			rs.close();
			if (ps != null)
			{
				ps.close();
			}
		}
	}

	static String text(Object[] args, int k)
	{
		return (k < args.length && args[k] != null) ? args[k].toString() : null;
	}
}
