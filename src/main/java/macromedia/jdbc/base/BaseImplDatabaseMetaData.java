/*
 * Holds the driver's answers to DatabaseMetaData: one nullable field per scalar answer, plus hooks
 * that a driver overrides for conversions, type and table-type rows and catalog queries. setup
 * must run first, because getImplConnection reads through the stored connection. As written here
 * every hook gives the empty answer: no conversions, no type or table-type rows, no catalog query,
 * and initializeNonResultSetMetaData fills nothing, so only what a subclass assigns is known.
 */
package macromedia.jdbc.base;

import java.sql.SQLException;

/**
 * The driver side of DatabaseMetaData. The fields hold the scalar answers (null: not known);
 * initializeNonResultSetMetaData(id) may fill them lazily, id being the scalar method's number in
 * BaseDatabaseMetaData (101 getMaxStatements). Catalog ids of getResultSetSQL: 1 tables, 2 columns,
 * 5 procedures, 6 procedureColumns, 7 bestRowIdentifier, 8 catalogs, 9 columnPrivileges,
 * 10 crossReference, 11 exportedKeys, 12 importedKeys, 13 indexInfo, 14 primaryKeys, 15 schemas,
 * 16 tablePrivileges, 17 UDTs, 18 versionColumns; 3 typeInfo and 4 tableTypes come from
 * getTypeInfo and getTableTypes.
 */
public abstract class BaseImplDatabaseMetaData
{
	/**
	 * Set by setup and read by getImplConnection on every call; it stays null until setup runs.
	 */
	protected BaseConnection connection;

	/**
	 * Most Booleans carry the name of the yes-or-no DatabaseMetaData method they answer; the
	 * isolation-level and visibility ones split one int-taking method into a field per argument
	 * value.
	 */
	protected Boolean supportsGetGeneratedKeys, supportsSavepoints, supportsTransactionIsolationLevelNone;
	protected Boolean doesMaxRowSizeIncludeBlobs, supportsTransactions, supportsTransactionIsolationLevel;
	/**
	 * One flag per level of supportsTransactionIsolationLevel(int), from read uncommitted through
	 * serializable, with supportsTransactionIsolationLevelNone covering TRANSACTION_NONE.
	 */
	protected Boolean supportsTransactionIsolationLevelReadUncommited;
	protected Boolean supportsTransactionIsolationLevelReadCommited;
	protected Boolean supportsTransactionIsolationLevelRepeatableRead;
	protected Boolean supportsTransactionIsolationLevelSerializable, supportsOpenCursorsAcrossCommit;
	protected Boolean supportsOpenCursorsAcrossRollback, supportsOpenStatementsAcrossCommit, isCatalogAtStart;
	protected Boolean supportsAlterTableWithAddColumn, supportsAlterTableWithDropColumn, supportsColumnAliasing;
	protected Boolean nullPlusNonNullIsNull, supportsConvert, supportsTableCorrelationNames;
	protected Boolean supportsDifferentTableCorrelationNames, supportsExpressionsInOrderBy;
	protected Boolean supportsOrderByUnrelated, supportsGroupBy, supportsGroupByUnrelated;
	protected Boolean supportsGroupByBeyondSelect, supportsLikeEscapeClause, supportsMultipleResultSets;
	protected Boolean supportsMultipleTransactions, supportsNonNullableColumns, supportsMinimumSQLGrammar;
	protected Boolean supportsCoreSQLGrammar, supportsExtendedSQLGrammar, supportsANSI92EntryLevelSQL;
	protected Boolean supportsANSI92IntermediateSQL, supportsANSI92FullSQL;
	protected Boolean supportsIntegrityEnhancementFacility, supportsOuterJoins, supportsFullOuterJoins;
	protected Boolean supportsLimitedOuterJoins, supportsSchemasInDataManipulation;
	protected Boolean supportsSchemasInProcedureCalls, supportsSchemasInTableDefinitions;
	protected Boolean supportsSchemasInIndexDefinitions, supportsSchemasInPrivilegeDefinitions;
	protected Boolean supportsCatalogsInDataManipulation, supportsCatalogsInProcedureCalls;
	protected Boolean supportsCatalogsInTableDefinitions, supportsCatalogsInIndexDefinitions;
	protected Boolean supportsCatalogsInPrivilegeDefinitions, supportsPositionedDelete;
	protected Boolean supportsPositionedUpdate, supportsSelectForUpdate, supportsStoredProcedures;
	protected Boolean supportsSubqueriesInComparisons, supportsSubqueriesInExists, supportsSubqueriesInIns;
	protected Boolean supportsSubqueriesInQuantifieds, supportsCorrelatedSubqueries, supportsUnion;
	protected Boolean supportsUnionAll, supportsOpenStatementsAcrossRollback, allProceduresAreCallable;
	protected Boolean allTablesAreSelectable, isReadOnly, nullsAreSortedHigh, nullsAreSortedLow;
	protected Boolean nullsAreSortedAtStart, nullsAreSortedAtEnd, usesLocalFiles, usesLocalFilePerTable;
	protected Boolean supportsMixedCaseIdentifiers, storesUpperCaseIdentifiers, storesLowerCaseIdentifiers;
	protected Boolean storesMixedCaseIdentifiers, supportsMixedCaseQuotedIdentifiers;
	protected Boolean storesUpperCaseQuotedIdentifiers, storesLowerCaseQuotedIdentifiers;
	protected Boolean storesMixedCaseQuotedIdentifiers, supportsDataDefinitionAndDataManipulationTransactions;
	protected Boolean supportsDataManipulationTransactionsOnly, dataDefinitionCausesTransactionCommit;
	protected Boolean dataDefinitionIgnoredInTransactions, supportsResultSetTypeScrollInsensitive;
	/**
	 * From here the visibility and detection flags come in triples, one per ResultSet type
	 * (ForwardOnly, ScrollInsensitive, ScrollSensitive), standing for the int argument of methods
	 * such as ownUpdatesAreVisible(int).
	 */
	protected Boolean supportsResultSetTypeScrollSensitive, ownUpdatesAreVisibleForwardOnly;
	protected Boolean ownUpdatesAreVisibleScrollInsensitive, ownUpdatesAreVisibleScrollSensitive;
	protected Boolean ownDeletesAreVisibleForwardOnly, ownDeletesAreVisibleScrollInsensitive;
	protected Boolean ownDeletesAreVisibleScrollSensitive, ownInsertsAreVisibleForwardOnly;
	protected Boolean ownInsertsAreVisibleScrollInsensitive, ownInsertsAreVisibleScrollSensitive;
	protected Boolean othersUpdatesAreVisibleForwardOnly, othersUpdatesAreVisibleScrollInsensitive;
	protected Boolean othersUpdatesAreVisibleScrollSensitive, othersDeletesAreVisibleForwardOnly;
	protected Boolean othersDeletesAreVisibleScrollInsensitive, othersDeletesAreVisibleScrollSensitive;
	protected Boolean othersInsertsAreVisibleForwardOnly, othersInsertsAreVisibleScrollInsensitive;
	protected Boolean othersInsertsAreVisibleScrollSensitive, updatesAreDetectedForwardOnly;
	protected Boolean updatesAreDetectedScrollInsensitive, updatesAreDetectedScrollSensitive;
	protected Boolean deletesAreDetectedForwardOnly, deletesAreDetectedScrollInsensitive;
	protected Boolean deletesAreDetectedScrollSensitive, insertsAreDetectedForwardOnly;
	protected Boolean insertsAreDetectedScrollInsensitive, insertsAreDetectedScrollSensitive;
	protected Boolean supportsBatchUpdates, locatorsUpdateCopy, supportsNamedParameters;
	protected Boolean supportsResultSetHoldability, supportsMultipleOpenResults;
	/**
	 * Limits for the getMax methods, where JDBC reads 0 as no limit or not known; a null field
	 * instead means no answer is held here.
	 */
	protected Integer maxColumnNameLength, maxColumnsInGroupBy, maxColumnsInIndex, maxColumnsInOrderBy;
	protected Integer maxColumnsInSelect, maxColumnsInTable, maxCursorNameLength, maxIndexLength;
	protected Integer maxCatalogNameLength, maxProcedureNameLength, maxConnections, maxRowSize;
	/**
	 * defaultTransactionIsolation holds one of the Connection.TRANSACTION_ constants.
	 */
	protected Integer maxTableNameLength, maxTablesInSelect, defaultTransactionIsolation;
	protected Integer maxBinaryLiteralLength, maxCharLiteralLength, maxSchemaNameLength, maxUserNameLength;
	/**
	 * resultSetHoldability and sqlStateType hold the constants JDBC defines for those answers,
	 * such as ResultSet.HOLD_CURSORS_OVER_COMMIT or DatabaseMetaData.sqlStateSQL.
	 */
	protected Integer maxStatementLength, resultSetHoldability, sqlStateType, databaseMajorVersion;
	protected Integer databaseMinorVersion, maxStatements;
	/**
	 * In JDBC the four function lists and SQLKeywords are comma-separated strings.
	 */
	protected String databaseProductName, databaseProductVersion, catalogTerm, numericFunctions;
	protected String stringFunctions, systemFunctions, timeDateFunctions, SQLKeywords, identifierQuoteString;
	protected String catalogSeparator, searchStringEscape, extraNameCharacters, schemaTerm, procedureTerm;

	/**
	 * Only stores the connection; an override that fills fields here can reach the driver through
	 * getImplConnection once this assignment has run.
	 */
	public void setup(BaseConnection connection) throws SQLException
	{
		this.connection = connection;
	}

	public BaseImplConnection getImplConnection()
	{
		// Read through the connection at each call, so it follows whatever implConnection the
		// connection holds, and it throws NullPointerException before setup.
		return connection.implConnection;
	}

	/**
	 * Does nothing here, so a null field stays null; an override fills what id asks for, for
	 * example maxStatements for id 101.
	 */
	public void initializeNonResultSetMetaData(int id) throws SQLException
	{
	}

	public boolean supportsConvert(int fromType, int toType) throws SQLException
	{
		// Every pair of types is reported as not convertible; the supportsConvert field answers
		// the no-argument form separately.
		return false;
	}

	// Rows of getTypeInfo, in the order of the result.
	protected BaseTypeInfos getTypeInfo()
	{
		// A new, empty BaseTypeInfos on each call, so the type-info result has no rows unless a
		// subclass overrides this.
		return new BaseTypeInfos();
	}

	// Rows of getTableTypes, in the order of the result.
	protected BaseTableTypes getTableTypes()
	{
		// Likewise empty, so getTableTypes has no rows here.
		return new BaseTableTypes();
	}

	// The query of catalog call id (null: no rows), in the layout and with the parameters that
	// BaseDatabaseMetaData describes.
	public String getResultSetSQL(int id, BaseResultSetFilterDescriptor filters, BaseResultSetSortDescriptor sorts)
		throws SQLException
	{
		// filters and sorts are ignored, and every id from 1 tables to 18 versionColumns gets null
		// and so no rows.
		return null;
	}
}
