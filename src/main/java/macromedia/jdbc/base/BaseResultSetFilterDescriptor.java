package macromedia.jdbc.base;

import java.util.Vector;

/**
 * The filters of one catalog call, its arguments as the caller gave them (null: no filter). The
 * driver's getResultSetSQL builds its WHERE clause from them with ? markers, recording each value
 * with addParameter in marker order; BaseDatabaseMetaData binds them in that order.
 */
public class BaseResultSetFilterDescriptor
{
	public String catalog;
	public String schemaPattern;
	// The table (exact for the key, privilege, index and row-identifier calls), procedure or type name pattern.
	public String namePattern;
	// The column pattern of getColumns, getColumnPrivileges and getProcedureColumns.
	public String columnNamePattern;
	// getTables: the table types asked for; null for all.
	public String[] tableTypes;
	// getCrossReference: the foreign-key side; the primary-key side is catalog, schemaPattern, namePattern.
	public String foreignCatalog;
	public String foreignSchema;
	public String foreignTable;
	// getIndexInfo
	public boolean unique;
	public boolean approximate;
	// getBestRowIdentifier
	public int scope;
	public boolean nullable;

	private Vector parameters = new Vector();

	public void addParameter(Object value)
	{
		parameters.addElement(value);
	}

	public Vector getParameters()
	{
		return parameters;
	}
}
