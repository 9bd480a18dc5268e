/*
 * Answers JDBC metadata questions for one connection by asking the driver's metadata object,
 * either for single values or for SQL whose rows are copied into a detached result set. The scalar
 * getters share the one impl object: each triggers its own initialisation id through m and then
 * reads fields straight off impl. The getters that take a result-set type read two more fields
 * after that call. Catalog getters build a filter descriptor and a sort array of 1-based layout
 * positions, then go through query, layout and result. getTypeInfo and getTableTypes skip SQL and
 * wrap rows the impl already holds.
 */
package macromedia.jdbc.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * java.sql.DatabaseMetaData over the driver's BaseImplDatabaseMetaData.
 * A scalar method runs impl.initializeNonResultSetMetaData(id) with its own id (the argument of m
 * below) and answers from the field, a null field as false, 0 or "".
 * A catalog call runs the driver's getResultSetSQL(id, filters, sorts) with filters.getParameters()
 * bound in order; the query selects the columns of the JDBC layout of that call (LAYOUTS) in order
 * (a typed NULL for one the server lacks; a procedure's result may hold only the leading ones, the rest
 * read as NULL), and each value is read as its layout type. The rows are
 * copied and the statement closed before the result is returned; a null query gives no rows.
 */
public class BaseDatabaseMetaData implements DatabaseMetaData
{
	// The JDBC layout of each catalog id: column names in order, :i INTEGER, :s SMALLINT,
	// :b BOOLEAN, :l BIGINT, otherwise VARCHAR.
	private static final String KEYS = "PKTABLE_CAT PKTABLE_SCHEM PKTABLE_NAME PKCOLUMN_NAME FKTABLE_CAT FKTABLE_SCHEM"
		+ " FKTABLE_NAME FKCOLUMN_NAME KEY_SEQ:s UPDATE_RULE:s DELETE_RULE:s FK_NAME PK_NAME DEFERRABILITY:s";
	/**
	 * Shared by getBestRowIdentifier (id 7) and getVersionColumns (id 18), so a change here alters
	 * both results.
	 */
	private static final String ROW_COLUMNS = "SCOPE:s COLUMN_NAME DATA_TYPE:i TYPE_NAME COLUMN_SIZE:i BUFFER_LENGTH:i"
		+ " DECIMAL_DIGITS:s PSEUDO_COLUMN:s";
	/**
	 * Indexed by catalog id: getTables is 1 and getVersionColumns is 18, and the three KEYS
	 * entries serve getCrossReference, getExportedKeys and getImportedKeys as ids 10 to 12. Slot 0
	 * has no call; layout(0) would hand null to StringTokenizer and fail, so any id given to query
	 * or result must be 1 to 18. The order of names is the column order of the returned result and
	 * also the numbering used by each call's sort array.
	 */
	private static final String[] LAYOUTS = {null,
		"TABLE_CAT TABLE_SCHEM TABLE_NAME TABLE_TYPE REMARKS TYPE_CAT TYPE_SCHEM TYPE_NAME SELF_REFERENCING_COL_NAME"
			+ " REF_GENERATION",
		"TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:i TYPE_NAME COLUMN_SIZE:i BUFFER_LENGTH:i DECIMAL_DIGITS:i"
			+ " NUM_PREC_RADIX:i NULLABLE:i REMARKS COLUMN_DEF SQL_DATA_TYPE:i SQL_DATETIME_SUB:i CHAR_OCTET_LENGTH:i"
			+ " ORDINAL_POSITION:i IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE:s IS_AUTOINCREMENT"
			+ " IS_GENERATEDCOLUMN",
		"TYPE_NAME DATA_TYPE:i PRECISION:i LITERAL_PREFIX LITERAL_SUFFIX CREATE_PARAMS NULLABLE:s CASE_SENSITIVE:b"
			+ " SEARCHABLE:s UNSIGNED_ATTRIBUTE:b FIXED_PREC_SCALE:b AUTO_INCREMENT:b LOCAL_TYPE_NAME MINIMUM_SCALE:s"
			+ " MAXIMUM_SCALE:s SQL_DATA_TYPE:i SQL_DATETIME_SUB:i NUM_PREC_RADIX:i",
		"TABLE_TYPE",
		"PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME RESERVED1 RESERVED2 RESERVED3 REMARKS PROCEDURE_TYPE:s SPECIFIC_NAME",
		"PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME COLUMN_NAME COLUMN_TYPE:s DATA_TYPE:i TYPE_NAME PRECISION:i LENGTH:i"
			+ " SCALE:s RADIX:s NULLABLE:s REMARKS COLUMN_DEF SQL_DATA_TYPE:i SQL_DATETIME_SUB:i CHAR_OCTET_LENGTH:i"
			+ " ORDINAL_POSITION:i IS_NULLABLE SPECIFIC_NAME",
		ROW_COLUMNS,
		"TABLE_CAT",
		"TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE",
		KEYS, KEYS, KEYS,
		"TABLE_CAT TABLE_SCHEM TABLE_NAME NON_UNIQUE:b INDEX_QUALIFIER INDEX_NAME TYPE:s ORDINAL_POSITION:s COLUMN_NAME"
			+ " ASC_OR_DESC CARDINALITY:l PAGES:l FILTER_CONDITION",
		"TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME KEY_SEQ:s PK_NAME",
		"TABLE_SCHEM TABLE_CATALOG",
		"TABLE_CAT TABLE_SCHEM TABLE_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE",
		"TYPE_CAT TYPE_SCHEM TYPE_NAME CLASS_NAME DATA_TYPE:i REMARKS BASE_TYPE:s",
		ROW_COLUMNS};

	/**
	 * Returned by getConnection and used to prepare every catalog query, so metadata SQL runs on
	 * the caller's own connection.
	 */
	protected BaseConnection connection;
	/**
	 * Read by every getter: m fills fields on this one object and the getter reads them straight
	 * after, so each read must follow its own m call.
	 */
	protected BaseImplDatabaseMetaData impl;

	/**
	 * Neither argument is checked here; a null impl fails on the first getter, a null connection
	 * on the first catalog query or getUserName.
	 */
	public BaseDatabaseMetaData(BaseConnection connection, BaseImplDatabaseMetaData impl)
	{
		this.connection = connection;
		this.impl = impl;
	}

	// The metadata after the driver has filled the field(s) of scalar id.
	private BaseImplDatabaseMetaData m(int id) throws SQLException
	{
		// Runs on every call of a getter, not once per object; the value returned is impl itself,
		// so the chained field read sees the shared state.
		impl.initializeNonResultSetMetaData(id);
		return impl;
	}

	private static boolean b(Boolean value)
	{
		// Example: b(null) and b(Boolean.FALSE) both give false; only Boolean.TRUE gives true.
		return value != null && value.booleanValue();
	}

	private static int n(Integer value)
	{
		// A null number reads as 0, so the int getters never throw on an unset field.
		return value == null ? 0 : value.intValue();
	}

	private static String s(String value)
	{
		// A null string reads as "", so the string getters built on this never return null.
		return value == null ? "" : value;
	}

	// The field for a result-set type.
	private static boolean t(int type, Boolean forwardOnly, Boolean scrollInsensitive, Boolean scrollSensitive)
	{
		// Picks one of three flags by the ResultSet type constant. Example:
		// TYPE_SCROLL_INSENSITIVE (1004) reads scrollInsensitive, while 1007 (CONCUR_READ_ONLY
		// passed by mistake) matches none, becomes null and gives false.
		return b(type == ResultSet.TYPE_FORWARD_ONLY ? forwardOnly : type == ResultSet.TYPE_SCROLL_INSENSITIVE
			? scrollInsensitive : type == ResultSet.TYPE_SCROLL_SENSITIVE ? scrollSensitive : null);
	}

	/**
	 * Each getter pairs its own id with the field it then reads; ids 100 to 124 feed the int
	 * getters, whose null fields come back as 0.
	 */
	public int getMaxConnections() throws SQLException { return n(m(100).maxConnections); }
	public int getMaxStatements() throws SQLException { return n(m(101).maxStatements); }
	public int getMaxBinaryLiteralLength() throws SQLException { return n(m(102).maxBinaryLiteralLength); }
	public int getMaxCharLiteralLength() throws SQLException { return n(m(103).maxCharLiteralLength); }
	public int getMaxColumnNameLength() throws SQLException { return n(m(104).maxColumnNameLength); }
	public int getMaxColumnsInGroupBy() throws SQLException { return n(m(105).maxColumnsInGroupBy); }
	public int getMaxColumnsInIndex() throws SQLException { return n(m(106).maxColumnsInIndex); }
	public int getMaxColumnsInOrderBy() throws SQLException { return n(m(107).maxColumnsInOrderBy); }
	public int getMaxColumnsInSelect() throws SQLException { return n(m(108).maxColumnsInSelect); }
	public int getMaxColumnsInTable() throws SQLException { return n(m(109).maxColumnsInTable); }
	public int getMaxCursorNameLength() throws SQLException { return n(m(110).maxCursorNameLength); }
	public int getMaxIndexLength() throws SQLException { return n(m(111).maxIndexLength); }
	public int getMaxSchemaNameLength() throws SQLException { return n(m(112).maxSchemaNameLength); }
	public int getMaxProcedureNameLength() throws SQLException { return n(m(113).maxProcedureNameLength); }
	public int getMaxCatalogNameLength() throws SQLException { return n(m(114).maxCatalogNameLength); }
	public int getMaxRowSize() throws SQLException { return n(m(115).maxRowSize); }
	public int getMaxStatementLength() throws SQLException { return n(m(116).maxStatementLength); }
	public int getMaxTableNameLength() throws SQLException { return n(m(117).maxTableNameLength); }
	public int getMaxTablesInSelect() throws SQLException { return n(m(118).maxTablesInSelect); }
	public int getMaxUserNameLength() throws SQLException { return n(m(119).maxUserNameLength); }
	public int getDefaultTransactionIsolation() throws SQLException { return n(m(120).defaultTransactionIsolation); }
	public int getResultSetHoldability() throws SQLException { return n(m(121).resultSetHoldability); }
	public int getDatabaseMajorVersion() throws SQLException { return n(m(122).databaseMajorVersion); }
	public int getDatabaseMinorVersion() throws SQLException { return n(m(123).databaseMinorVersion); }
	public int getSQLStateType() throws SQLException { return n(m(124).sqlStateType); }
	/**
	 * String getters, ids 125 to 138, map a null field to "" rather than null.
	 */
	public String getDatabaseProductName() throws SQLException { return s(m(125).databaseProductName); }
	public String getDatabaseProductVersion() throws SQLException { return s(m(126).databaseProductVersion); }
	public String getIdentifierQuoteString() throws SQLException { return s(m(127).identifierQuoteString); }
	public String getSQLKeywords() throws SQLException { return s(m(128).SQLKeywords); }
	public String getNumericFunctions() throws SQLException { return s(m(129).numericFunctions); }
	public String getStringFunctions() throws SQLException { return s(m(130).stringFunctions); }
	public String getSystemFunctions() throws SQLException { return s(m(131).systemFunctions); }
	public String getTimeDateFunctions() throws SQLException { return s(m(132).timeDateFunctions); }
	public String getSearchStringEscape() throws SQLException { return s(m(133).searchStringEscape); }
	public String getExtraNameCharacters() throws SQLException { return s(m(134).extraNameCharacters); }
	public String getSchemaTerm() throws SQLException { return s(m(135).schemaTerm); }
	public String getProcedureTerm() throws SQLException { return s(m(136).procedureTerm); }
	public String getCatalogTerm() throws SQLException { return s(m(137).catalogTerm); }
	public String getCatalogSeparator() throws SQLException { return s(m(138).catalogSeparator); }
	/**
	 * Flag getters, ids 139 to 219, map a null field to false, so an unset flag reads as
	 * unsupported.
	 */
	public boolean supportsGetGeneratedKeys() throws SQLException { return b(m(139).supportsGetGeneratedKeys); }
	public boolean supportsSavepoints() throws SQLException { return b(m(140).supportsSavepoints); }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return b(m(141).doesMaxRowSizeIncludeBlobs); }
	public boolean supportsTransactions() throws SQLException { return b(m(142).supportsTransactions); }
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return b(m(143).supportsOpenCursorsAcrossCommit); }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return b(m(144).supportsOpenCursorsAcrossRollback); }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return b(m(145).supportsOpenStatementsAcrossCommit); }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return b(m(146).supportsOpenStatementsAcrossRollback); }
	public boolean isCatalogAtStart() throws SQLException { return b(m(147).isCatalogAtStart); }
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return b(m(148).supportsAlterTableWithAddColumn); }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return b(m(149).supportsAlterTableWithDropColumn); }
	public boolean supportsColumnAliasing() throws SQLException { return b(m(150).supportsColumnAliasing); }
	public boolean nullPlusNonNullIsNull() throws SQLException { return b(m(151).nullPlusNonNullIsNull); }
	public boolean supportsConvert() throws SQLException { return b(m(152).supportsConvert); }
	public boolean supportsTableCorrelationNames() throws SQLException { return b(m(153).supportsTableCorrelationNames); }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return b(m(154).supportsDifferentTableCorrelationNames); }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return b(m(155).supportsExpressionsInOrderBy); }
	public boolean supportsOrderByUnrelated() throws SQLException { return b(m(156).supportsOrderByUnrelated); }
	public boolean supportsGroupBy() throws SQLException { return b(m(157).supportsGroupBy); }
	public boolean supportsGroupByUnrelated() throws SQLException { return b(m(158).supportsGroupByUnrelated); }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return b(m(159).supportsGroupByBeyondSelect); }
	public boolean supportsLikeEscapeClause() throws SQLException { return b(m(160).supportsLikeEscapeClause); }
	public boolean supportsMultipleResultSets() throws SQLException { return b(m(161).supportsMultipleResultSets); }
	public boolean supportsMultipleTransactions() throws SQLException { return b(m(162).supportsMultipleTransactions); }
	public boolean supportsNonNullableColumns() throws SQLException { return b(m(163).supportsNonNullableColumns); }
	public boolean supportsMinimumSQLGrammar() throws SQLException { return b(m(164).supportsMinimumSQLGrammar); }
	public boolean supportsCoreSQLGrammar() throws SQLException { return b(m(165).supportsCoreSQLGrammar); }
	public boolean supportsExtendedSQLGrammar() throws SQLException { return b(m(166).supportsExtendedSQLGrammar); }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return b(m(167).supportsANSI92EntryLevelSQL); }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return b(m(168).supportsANSI92IntermediateSQL); }
	public boolean supportsANSI92FullSQL() throws SQLException { return b(m(169).supportsANSI92FullSQL); }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return b(m(170).supportsIntegrityEnhancementFacility); }
	public boolean supportsOuterJoins() throws SQLException { return b(m(171).supportsOuterJoins); }
	public boolean supportsFullOuterJoins() throws SQLException { return b(m(172).supportsFullOuterJoins); }
	public boolean supportsLimitedOuterJoins() throws SQLException { return b(m(173).supportsLimitedOuterJoins); }
	public boolean supportsSchemasInDataManipulation() throws SQLException { return b(m(174).supportsSchemasInDataManipulation); }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return b(m(175).supportsSchemasInProcedureCalls); }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return b(m(176).supportsSchemasInTableDefinitions); }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return b(m(177).supportsSchemasInIndexDefinitions); }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return b(m(178).supportsSchemasInPrivilegeDefinitions); }
	public boolean supportsCatalogsInDataManipulation() throws SQLException { return b(m(179).supportsCatalogsInDataManipulation); }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return b(m(180).supportsCatalogsInProcedureCalls); }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return b(m(181).supportsCatalogsInTableDefinitions); }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return b(m(182).supportsCatalogsInIndexDefinitions); }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return b(m(183).supportsCatalogsInPrivilegeDefinitions); }
	public boolean supportsPositionedDelete() throws SQLException { return b(m(184).supportsPositionedDelete); }
	public boolean supportsPositionedUpdate() throws SQLException { return b(m(185).supportsPositionedUpdate); }
	public boolean supportsSelectForUpdate() throws SQLException { return b(m(186).supportsSelectForUpdate); }
	public boolean supportsStoredProcedures() throws SQLException { return b(m(187).supportsStoredProcedures); }
	public boolean supportsSubqueriesInComparisons() throws SQLException { return b(m(188).supportsSubqueriesInComparisons); }
	public boolean supportsSubqueriesInExists() throws SQLException { return b(m(189).supportsSubqueriesInExists); }
	public boolean supportsSubqueriesInIns() throws SQLException { return b(m(190).supportsSubqueriesInIns); }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return b(m(191).supportsSubqueriesInQuantifieds); }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return b(m(192).supportsCorrelatedSubqueries); }
	public boolean supportsUnion() throws SQLException { return b(m(193).supportsUnion); }
	public boolean supportsUnionAll() throws SQLException { return b(m(194).supportsUnionAll); }
	public boolean allProceduresAreCallable() throws SQLException { return b(m(195).allProceduresAreCallable); }
	public boolean allTablesAreSelectable() throws SQLException { return b(m(196).allTablesAreSelectable); }
	public boolean isReadOnly() throws SQLException { return b(m(197).isReadOnly); }
	public boolean nullsAreSortedHigh() throws SQLException { return b(m(198).nullsAreSortedHigh); }
	public boolean nullsAreSortedLow() throws SQLException { return b(m(199).nullsAreSortedLow); }
	public boolean nullsAreSortedAtStart() throws SQLException { return b(m(200).nullsAreSortedAtStart); }
	public boolean nullsAreSortedAtEnd() throws SQLException { return b(m(201).nullsAreSortedAtEnd); }
	public boolean usesLocalFiles() throws SQLException { return b(m(202).usesLocalFiles); }
	public boolean usesLocalFilePerTable() throws SQLException { return b(m(203).usesLocalFilePerTable); }
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return b(m(204).supportsMixedCaseIdentifiers); }
	public boolean storesUpperCaseIdentifiers() throws SQLException { return b(m(205).storesUpperCaseIdentifiers); }
	public boolean storesLowerCaseIdentifiers() throws SQLException { return b(m(206).storesLowerCaseIdentifiers); }
	public boolean storesMixedCaseIdentifiers() throws SQLException { return b(m(207).storesMixedCaseIdentifiers); }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return b(m(208).supportsMixedCaseQuotedIdentifiers); }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return b(m(209).storesUpperCaseQuotedIdentifiers); }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return b(m(210).storesLowerCaseQuotedIdentifiers); }
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return b(m(211).storesMixedCaseQuotedIdentifiers); }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return b(m(212).supportsDataDefinitionAndDataManipulationTransactions); }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return b(m(213).supportsDataManipulationTransactionsOnly); }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return b(m(214).dataDefinitionCausesTransactionCommit); }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return b(m(215).dataDefinitionIgnoredInTransactions); }
	public boolean supportsBatchUpdates() throws SQLException { return b(m(216).supportsBatchUpdates); }
	public boolean locatorsUpdateCopy() throws SQLException { return b(m(217).locatorsUpdateCopy); }
	public boolean supportsNamedParameters() throws SQLException { return b(m(218).supportsNamedParameters); }
	public boolean supportsMultipleOpenResults() throws SQLException { return b(m(219).supportsMultipleOpenResults); }
	/**
	 * Java evaluates arguments left to right, so m(220) runs before the two impl fields after it
	 * are read; moving an impl read ahead of the m call would read it before the driver has
	 * handled this id.
	 */
	public boolean ownUpdatesAreVisible(int type) throws SQLException { return t(type, m(220).ownUpdatesAreVisibleForwardOnly,
		impl.ownUpdatesAreVisibleScrollInsensitive, impl.ownUpdatesAreVisibleScrollSensitive); }
	public boolean ownDeletesAreVisible(int type) throws SQLException { return t(type, m(221).ownDeletesAreVisibleForwardOnly,
		impl.ownDeletesAreVisibleScrollInsensitive, impl.ownDeletesAreVisibleScrollSensitive); }
	public boolean ownInsertsAreVisible(int type) throws SQLException { return t(type, m(222).ownInsertsAreVisibleForwardOnly,
		impl.ownInsertsAreVisibleScrollInsensitive, impl.ownInsertsAreVisibleScrollSensitive); }
	public boolean othersUpdatesAreVisible(int type) throws SQLException { return t(type, m(223).othersUpdatesAreVisibleForwardOnly,
		impl.othersUpdatesAreVisibleScrollInsensitive, impl.othersUpdatesAreVisibleScrollSensitive); }
	public boolean othersDeletesAreVisible(int type) throws SQLException { return t(type, m(224).othersDeletesAreVisibleForwardOnly,
		impl.othersDeletesAreVisibleScrollInsensitive, impl.othersDeletesAreVisibleScrollSensitive); }
	public boolean othersInsertsAreVisible(int type) throws SQLException { return t(type, m(225).othersInsertsAreVisibleForwardOnly,
		impl.othersInsertsAreVisibleScrollInsensitive, impl.othersInsertsAreVisibleScrollSensitive); }
	public boolean updatesAreDetected(int type) throws SQLException { return t(type, m(226).updatesAreDetectedForwardOnly,
		impl.updatesAreDetectedScrollInsensitive, impl.updatesAreDetectedScrollSensitive); }
	public boolean deletesAreDetected(int type) throws SQLException { return t(type, m(227).deletesAreDetectedForwardOnly,
		impl.deletesAreDetectedScrollInsensitive, impl.deletesAreDetectedScrollSensitive); }
	public boolean insertsAreDetected(int type) throws SQLException { return t(type, m(228).insertsAreDetectedForwardOnly,
		impl.insertsAreDetectedScrollInsensitive, impl.insertsAreDetectedScrollSensitive); }
	/**
	 * Forward-only is answered true here without any driver field; m(229) still runs first so both
	 * scroll fields are read after it. Example: TYPE_SCROLL_SENSITIVE (1005) returns the driver's
	 * scroll-sensitive flag, and an unknown type gives false.
	 */
	public boolean supportsResultSetType(int type) throws SQLException { return t(type, Boolean.TRUE,
		m(229).supportsResultSetTypeScrollInsensitive, impl.supportsResultSetTypeScrollSensitive); }
	/**
	 * The comparison runs only when the flag is false or null, because || stops at true; it reads
	 * impl.resultSetHoldability as it stands after m(230), with null counting as 0.
	 */
	public boolean supportsResultSetHoldability(int holdability) throws SQLException { return b(m(230).supportsResultSetHoldability)
		|| holdability == n(impl.resultSetHoldability); }

	public boolean supportsTransactionIsolationLevel(int level) throws SQLException
	{
		// All five level flags are read from impl after this single m(231) call.
		BaseImplDatabaseMetaData md = m(231);
		// Indexed by the java.sql.Connection level constants 0, 1, 2, 4 and 8.
		Boolean[] levels = {md.supportsTransactionIsolationLevelNone, md.supportsTransactionIsolationLevelReadUncommited,
			md.supportsTransactionIsolationLevelReadCommited, null, md.supportsTransactionIsolationLevelRepeatableRead,
			null, null, null, md.supportsTransactionIsolationLevelSerializable};
		// The bounds check comes first, so -1 or 16 gives false instead of throwing; slots 3, 5, 6
		// and 7 are null and also give false. Example: TRANSACTION_REPEATABLE_READ is 4, so
		// levels[4] decides; TRANSACTION_SERIALIZABLE is 8, the last slot.
		return level >= 0 && level < levels.length && b(levels[level]);
	}

	public boolean supportsConvert(int fromType, int toType) throws SQLException
	{
		// Passed straight to the driver with no m call first, unlike the no-argument
		// supportsConvert.
		return impl.supportsConvert(fromType, toType);
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
	{
		// Only read-only concurrency is reported, and only for a type supportsResultSetType
		// accepts; e.g. TYPE_FORWARD_ONLY with CONCUR_UPDATABLE gives false though the type itself
		// is supported.
		return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	/**
	 * The connection given at construction, the same one catalog queries are prepared on.
	 */
	public Connection getConnection() throws SQLException { return connection; }

	// The connection does not keep the URL: JDBC allows null for what cannot be given.
	public String getURL() throws SQLException { return null; }
	/**
	 * Read straight from the connection field, without the null-to-"" mapping the scalar string
	 * getters apply.
	 */
	public String getUserName() throws SQLException { return connection.user; }

	public String getDriverName() throws SQLException
	{
		// Built from the connection's root name plus a fixed suffix, so a root name R gives "R
		// JDBC Driver".
		return BaseClassUtility.getRootName(connection) + " JDBC Driver";
	}

	/**
	 * The string must agree with the major and minor numbers below, 3 and 1; change all three
	 * together.
	 */
	public String getDriverVersion() throws SQLException { return "3.1"; }
	public int getDriverMajorVersion() { return 3; }
	public int getDriverMinorVersion() { return 1; }
	/**
	 * Constants, not read from the driver or the server.
	 */
	public int getJDBCMajorVersion() throws SQLException { return 4; }
	public int getJDBCMinorVersion() throws SQLException { return 3; }

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
		throws SQLException
	{
		// The pattern arguments go into the descriptor unchanged; nothing here escapes or checks
		// them.
		BaseResultSetFilterDescriptor filters = filters(catalog, schemaPattern, tableNamePattern, null);
		// The types array is stored as given, null included.
		filters.tableTypes = types;
		// Sort positions count from 1 in LAYOUTS[1]: 4, 1, 2, 3 orders by TABLE_TYPE, TABLE_CAT,
		// TABLE_SCHEM, then TABLE_NAME.
		return query(1, filters, new int[] {4, 1, 2, 3});
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
		throws SQLException
	{
		// Sorted by TABLE_CAT, TABLE_SCHEM, TABLE_NAME and then ORDINAL_POSITION, the 17th name in
		// LAYOUTS[2]; inserting a column before it shifts this number.
		return query(2, filters(catalog, schemaPattern, tableNamePattern, columnNamePattern), new int[] {1, 2, 3, 17});
	}

	/**
	 * No SQL runs: the driver's own rows are wrapped, so each must already be a BaseData[] in
	 * LAYOUTS[3] order; result copies the Vector's references, not the arrays.
	 */
	public ResultSet getTypeInfo() throws SQLException { return result(3, impl.getTypeInfo().rows); }
	/**
	 * Same path as getTypeInfo, with rows holding the single TABLE_TYPE column.
	 */
	public ResultSet getTableTypes() throws SQLException { return result(4, impl.getTableTypes().rows); }

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
	{
		// Sort 1, 2, 3, 9 is PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, SPECIFIC_NAME;
		// RESERVED1 to RESERVED3 still take positions 4 to 6.
		return query(5, filters(catalog, schemaPattern, procedureNamePattern, null), new int[] {1, 2, 3, 9});
	}

	// In call order within a procedure, as JDBC asks.
	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
		String columnNamePattern) throws SQLException
	{
		// Positions 20 and 18 are SPECIFIC_NAME and ORDINAL_POSITION in LAYOUTS[6].
		return query(6, filters(catalog, schemaPattern, procedureNamePattern, columnNamePattern),
			new int[] {1, 2, 3, 20, 18});
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
		throws SQLException
	{
		// The single table name travels in namePattern, the slot other calls use for a pattern.
		BaseResultSetFilterDescriptor filters = filters(catalog, schema, table, null);
		filters.scope = scope;
		filters.nullable = nullable;
		// Sorted by SCOPE, position 1 of ROW_COLUMNS.
		return query(7, filters, new int[] {1});
	}

	public ResultSet getCatalogs() throws SQLException
	{
		// All four filter slots are null, so this call adds no restriction of its own; sorted by
		// TABLE_CAT.
		return query(8, filters(null, null, null, null), new int[] {1});
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
		throws SQLException
	{
		// Sort 4, 7 is COLUMN_NAME then PRIVILEGE.
		return query(9, filters(catalog, schema, table, columnNamePattern), new int[] {4, 7});
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
		String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
	{
		// The parent table fills the usual three slots and the foreign table its own three, so one
		// descriptor carries both sides.
		BaseResultSetFilterDescriptor filters = filters(parentCatalog, parentSchema, parentTable, null);
		filters.foreignCatalog = foreignCatalog;
		filters.foreignSchema = foreignSchema;
		filters.foreignTable = foreignTable;
		// KEYS positions 5, 6, 7, 9 are FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME, KEY_SEQ.
		return query(10, filters, new int[] {5, 6, 7, 9});
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
	{
		// Same KEYS layout and sort as getCrossReference, with only the primary-key side given.
		return query(11, filters(catalog, schema, table, null), new int[] {5, 6, 7, 9});
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
	{
		// Sorted on the primary-key side instead: PKTABLE_CAT, PKTABLE_SCHEM, PKTABLE_NAME,
		// KEY_SEQ.
		return query(12, filters(catalog, schema, table, null), new int[] {1, 2, 3, 9});
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
		throws SQLException
	{
		BaseResultSetFilterDescriptor filters = filters(catalog, schema, table, null);
		filters.unique = unique;
		filters.approximate = approximate;
		// Sort 4, 7, 6, 8 is NON_UNIQUE, TYPE, INDEX_NAME, ORDINAL_POSITION in LAYOUTS[13].
		return query(13, filters, new int[] {4, 7, 6, 8});
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
	{
		// Sorted by COLUMN_NAME, position 4 of LAYOUTS[14].
		return query(14, filters(catalog, schema, table, null), new int[] {4});
	}

	public ResultSet getSchemas() throws SQLException { return getSchemas(null, null); }

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
	{
		// LAYOUTS[15] lists TABLE_SCHEM first, so 2, 1 sorts by TABLE_CATALOG and then
		// TABLE_SCHEM.
		return query(15, filters(catalog, schemaPattern, null, null), new int[] {2, 1});
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
		throws SQLException
	{
		// Sort 1, 2, 3, 6 is TABLE_CAT, TABLE_SCHEM, TABLE_NAME, PRIVILEGE.
		return query(16, filters(catalog, schemaPattern, tableNamePattern, null), new int[] {1, 2, 3, 6});
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
		throws SQLException
	{
		// Sort 5, 1, 2, 3 is DATA_TYPE, TYPE_CAT, TYPE_SCHEM, TYPE_NAME.
		return query(17, filters(catalog, schemaPattern, typeNamePattern, null), new int[] {5, 1, 2, 3});
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
	{
		// An empty sort array gives no sort positions; the layout is ROW_COLUMNS, shared with
		// getBestRowIdentifier.
		return query(18, filters(catalog, schema, table, null), new int[0]);
	}

	private static BaseResultSetFilterDescriptor filters(String catalog, String schemaPattern, String namePattern,
		String columnNamePattern)
	{
		// A fresh descriptor per call; fields not set here keep the descriptor's own defaults
		// unless the caller sets them, as getTables does for tableTypes.
		BaseResultSetFilterDescriptor filters = new BaseResultSetFilterDescriptor();
		filters.catalog = catalog;
		filters.schemaPattern = schemaPattern;
		filters.namePattern = namePattern;
		filters.columnNamePattern = columnNamePattern;
		return filters;
	}

	// Runs the driver's query of catalog call id and copies its rows.
	private ResultSet query(int id, BaseResultSetFilterDescriptor filters, int[] order) throws SQLException
	{
		// Stays empty when the driver has no SQL for this id, which gives a result with the
		// layout's columns and no rows.
		Vector rows = new Vector();
		// The sort array is handed over as 1-based positions in LAYOUTS[id].
		String sql = impl.getResultSetSQL(id, filters, new BaseResultSetSortDescriptor(order));
		if (sql != null)
		{
			// Built before the statement so the same columns serve as the statement's description
			// and as the width of each copied row.
			BaseColumns columns = layout(id);
			BasePreparedStatement statement = (BasePreparedStatement) connection.prepareStatement(sql);
			try
			{
				// The impl describes the result with the layout instead of the server's columns.
				statement.defaultColumns = columns;
				// Set together with defaultColumns before executeQuery, so both are in place when
				// the result is built.
				statement.implStatement.databaseMetaDataResultSet = id;
				// Bound 1-based in the order getParameters lists them, which has to match the
				// order of markers in the SQL from getResultSetSQL.
				Vector parameters = filters.getParameters();
				for (int i = 0; i < parameters.size(); i++)
				{
					statement.setObject(i + 1, parameters.elementAt(i));
				}
				BaseResultSet resultSet = (BaseResultSet) statement.executeQuery();
				// Used only to count how many columns the server actually returned.
				BaseColumns served = resultSet.implResultSet.getColumnDescriptions();
				while (resultSet.next())
				{
					// One slot per layout column, whatever the server returned.
					BaseData[] row = new BaseData[columns.count(0)];
					for (int i = 1; i <= row.length; i++)
					{
						// Each value is requested as the Java kind BaseData assigns to the layout
						// type, so e.g. KEY_SEQ is read as its SMALLINT kind.
						int kind = BaseData.getJavaObjectType(null, columns.get(i).type);
						// Positions past the served count get a null value. Example: a procedure
						// result with 8 served columns in the 20-column LAYOUTS[6] fills positions
						// 9 to 20 with nulls; if served is null, every position is read.
						row[i - 1] = new BaseData(kind, served != null && i > served.count(0) ? null : resultSet.value(i, kind));
					}
					rows.addElement(row);
				}
			}
			finally
			{
				// Runs even when execution or reading throws; the returned result is built from
				// the copied rows, not from this statement.
				statement.close();
			}
		}
		// Reached for both a null and a non-null query, so the result always has the LAYOUTS[id]
		// columns.
		return result(id, rows);
	}

	// The columns of LAYOUTS[id].
	private static BaseColumns layout(int id)
	{
		// A new set per call; nothing is cached between results.
		BaseColumns columns = new BaseColumns();
		StringTokenizer names = new StringTokenizer(LAYOUTS[id]);
		while (names.hasMoreTokens())
		{
			String name = names.nextToken();
			// A colon at index 0 fails colon > 0, so such a token stays VARCHAR and keeps the
			// colon in its name.
			int colon = name.indexOf(':');
			BaseColumn column = new BaseColumn(Types.VARCHAR);
			if (colon > 0)
			{
				// The letter after the colon picks the type by its index in "isbl": KEY_SEQ:s
				// gives 's' at 1, so SMALLINT. Only these four letters work; any other gives -1
				// and an ArrayIndexOutOfBoundsException, and a trailing colon makes charAt throw.
				column.type = new int[] {Types.INTEGER, Types.SMALLINT, Types.BOOLEAN, Types.BIGINT}
					["isbl".indexOf(name.charAt(colon + 1))];
				// The suffix is dropped, so the column is named KEY_SEQ, not KEY_SEQ:s.
				name = name.substring(0, colon);
			}
			column.name = name;
			column.label = name;
			// Name and label are the same string, and each column is marked read-only.
			column.isReadOnly = true;
			columns.add(column);
		}
		return columns;
	}

	// A client-side result of BaseData[] rows in the layout of catalog id.
	private ResultSet result(int id, Vector rows)
	{
		// Sized from the Vector; copyInto throws ArrayStoreException if an element is not a
		// BaseData[].
		BaseData[][] data = new BaseData[rows.size()][];
		rows.copyInto(data);
		// Rows from query are as long as layout(id); rows from impl.getTypeInfo and getTableTypes
		// are used as the driver gives them.
		return new BaseResultSet(connection, null, new BaseImplResultSetAutoGeneratedKeys(data), layout(id));
	}

	/**
	 * Each method from here on throws whatever connection.notSupported() returns and never asks
	 * the driver.
	 */
	public boolean supportsStatementPooling() throws SQLException { throw connection.notSupported(); }
	public RowIdLifetime getRowIdLifetime() throws SQLException { throw connection.notSupported(); }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { throw connection.notSupported(); }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { throw connection.notSupported(); }
	public boolean generatedKeyAlwaysReturned() throws SQLException { throw connection.notSupported(); }
	public ResultSet getClientInfoProperties() throws SQLException { throw connection.notSupported(); }
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw connection.notSupported(); }
	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw connection.notSupported(); }
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw connection.notSupported(); }
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw connection.notSupported(); }
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw connection.notSupported(); }
	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw connection.notSupported(); }
	/**
	 * unwrap and isWrapperFor throw as well, instead of answering for this class.
	 */
	public Object unwrap(Class iface) throws SQLException { throw connection.notSupported(); }
	public boolean isWrapperFor(Class iface) throws SQLException { throw connection.notSupported(); }
}
