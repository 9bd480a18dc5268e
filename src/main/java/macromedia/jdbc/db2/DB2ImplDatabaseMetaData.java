/*
 * Builds this driver's answers to JDBC database metadata questions for one server connection.
 * setup runs the base setup and then initMetaData, which chooses the product name, size limits and
 * function lists by the server OS code and server type, and then sets the flags shared by every
 * server. A metadata library built from the same connection supplies the table type names and the
 * SQL text for result-set metadata, which getResultSetSQL picks by metadata id and server OS code.
 * mdLib is only created during setup, so setup must run before getTableTypes or getResultSetSQL.
 */
package macromedia.jdbc.db2;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseImplDatabaseMetaData;
import macromedia.jdbc.base.BaseResultSetFilterDescriptor;
import macromedia.jdbc.base.BaseResultSetSortDescriptor;
import macromedia.jdbc.base.BaseTableTypes;
import macromedia.jdbc.base.BaseTypeInfos;

public class DB2ImplDatabaseMetaData extends BaseImplDatabaseMetaData {
    private static String
    footprint = "$Revision:   3.14.1.1  $" ;

    protected BaseExceptions exceptions;
   
    /**
     * Static, so every initMetaData call, on any instance, replaces the value that all instances
     * see; it holds the trimmed database name of the latest connection set up.
     */
    public static String catalogName= " ";
    public String collectionID;
    
    /**
     * Created in initMetaData, not in the constructor, so it stays null until setup has run;
     * getTableTypes and getResultSetSQL both dereference it.
     */
    protected DB2MetaDataLibrary mdLib;
    /**
     * Set only by the constructor; getResultSetSQL and initializeNonResultSetMetaData read its
     * comm object, while initMetaData works on the connection returned by getImplConnection
     * instead.
     */
    protected DB2ImplConnection con;

    /**
     * Only stores the connection; no metadata values are filled in until setup is called.
     */
    public DB2ImplDatabaseMetaData(DB2ImplConnection con) throws SQLException {
        this.con = con;
    }
   
    // Call super setup to accomplish generic work. Then, setup
    // metadata-specific stuff.
    public void setup(BaseConnection con) throws SQLException {
	// initMetaData runs after the base setup and takes its connection from getImplConnection; the
	// cast throws ClassCastException if that connection is not a DB2ImplConnection.
	super.setup(con);
	initMetaData((DB2ImplConnection) getImplConnection());
    }

    private void initMetaData(DB2ImplConnection con) throws SQLException {		
	// The library gets the same trimmed catalog name that this class reports, so both work with
	// one value; for example a database name of " SAMPLE  " becomes "SAMPLE".
	mdLib = new DB2MetaDataLibrary(con);
	catalogName = con.databaseName.trim();
	mdLib.catalogName = catalogName;
	collectionID = con.collectionId;
	    
	// Each branch sets the product name, catalog term, column and name limits, generated-key and
	// savepoint support and the four function lists; everything after this switch applies to every
	// server OS code alike.
	switch (con.comm.serverOS) {
	case 3:
	    // MVS server
	    supportsGetGeneratedKeys = Boolean.TRUE;
	    // substring(1) drops the first character of the server class name, so a class name of
	    // "XABC" gives "ABC/MVS".
	    databaseProductName = con.comm.ServerClassName.substring(1) + "/MVS";
	    // This version, like the ones set in the other two branches, is replaced later by the
	    // major.minor string built from the server version numbers.
	    databaseProductVersion = con.comm.ServerProductID;
	    catalogTerm = "LOCATION";
	    maxColumnNameLength = new Integer(18);
	    maxColumnsInGroupBy = new Integer(750);
	    maxColumnsInIndex = new Integer(64);
	    maxColumnsInOrderBy = new Integer(750);
	    maxColumnsInSelect = new Integer(750);
	    maxColumnsInTable = new Integer(750);
	    maxCursorNameLength = new Integer(18);
	    maxIndexLength = new Integer(254);
	    maxCatalogNameLength = new Integer(16);
	    maxProcedureNameLength = new Integer(18);
	    supportsSavepoints = Boolean.TRUE;

	    numericFunctions = "ABS, ABSVAL, ACOS, ASIN, ATAN, ATANH, ATAN2, BIGINT, " +
		"CEIL, CEILING, COS, COSH, CURRENCY, DEC, DECIMAL, DEGREES, DIGITS, DOUBLE, " +
		"DOUBLE_PRECISION, EXP, FLOAT, FLOOR, INT, INTEGER, LN, LOG, LOG10, MOD, " +
		"POWER, RADIANS, RAND, REAL, ROUND, ROWID, SIGN, SIN, SINH, SMALLINT, SQRT, " +
		"TAN, TANH, TRUNCATE";

	    stringFunctions = "BLOB, CHAR, CLOB, CONCAT, DBCLOB, GRAPHIC, HEX, INSERT, " +
		"LCASE, LOWER, LEFT, LENGTH, LOCATE, LTRIM, POSSTR, REPEAT, " +
	        "REPLACE, RIGHT, RTRIM, SPACE, SUBSTR, STRIP, TRUNCATE, TRUNC, " +
		"UCASE, UPPER, VARCHAR, VARGRAPHIC";
	    
	    systemFunctions = "COALESCE, IFNULL, NULLIF, RAISE_ERROR, TABLE_NAME, " +
		" TABLE_LOCATION, TABLE_SCHEMA, TRANSLATE, VALUE";
	    timeDateFunctions = "ALTDATE, ALTTIME, DATE, DAY, DAYOFMONTH, DAYOFWEEK, " +
		"DAYOFYEAR, DAYS, HOUR, JULIAN_DAY, MICROSECOND, MIDNIGHT_SECONDS, " +
		"MINUTE, MONTH, MONTHNAME, QUARTER, SECOND, TIME, TIMESTAMP, " +
		"WEATHER, WEEK, YEAR,";
	    
	    
	    break;
	case 8:
	    // AS/400 server
	    supportsGetGeneratedKeys = Boolean.FALSE;
	    // Here the dropped-first-character class name is wrapped on both sides, so "XABC" gives
	    // "DB2/ABC400".
	    databaseProductName = "DB2/" + con.comm.ServerClassName.substring(1) + "400";
	    databaseProductVersion = con.comm.ServerProductID;
	    catalogTerm = "LOCATION";
	    maxColumnNameLength = new Integer(18);
	    maxColumnsInGroupBy = new Integer(750);
	    maxColumnsInIndex = new Integer(64);
	    maxColumnsInOrderBy = new Integer(750);
	    maxColumnsInSelect = new Integer(750);
	    maxColumnsInTable = new Integer(750);
	    maxCursorNameLength = new Integer(18);
	    maxIndexLength = new Integer(254);
	    maxCatalogNameLength = new Integer(16);
	    maxProcedureNameLength = new Integer(18);
	    supportsTransactionIsolationLevelNone = Boolean.TRUE;
	    // The server type can only raise generated-key support from the FALSE set above: types 2
	    // and 3 set it to TRUE, and only type 3 enables savepoints. Any other type leaves
	    // savepoints unset by this branch.
	    switch (con.comm.serverType) {
		case 1:
		    supportsSavepoints = Boolean.FALSE;
		    break;
		case 2:
		supportsGetGeneratedKeys = Boolean.TRUE;
		    supportsSavepoints = Boolean.FALSE;
		    break;
		case 3:
		supportsGetGeneratedKeys = Boolean.TRUE;
		    supportsSavepoints = Boolean.TRUE;
		    break;
		default:
		    break;
	    }
	    numericFunctions = "ABS, ABSVAL, ACOS, ASIN, ATAN, ATANH, ATAN2, BIGINT, " +
		"CEIL, CEILING, COS, COSH, COT, CURRENCY, DEC, DECIMAL, " +
		"DEGREES, DIGITS, DOUBLE, DOUBLE_PRECISION, EXP, FLOAT, " +
		"FLOOR, INT, INTEGER, LN, LOG, LOG10, MOD, POWER, RADIANS, " +
		"RAND, REAL, ROUND, ROWID, SIGN, SIN, SINH, SMALLINT, SQRT, " +
		"TAN, TANH, TRUNCATE";

	    stringFunctions = "BLOB, CHAR, CLOB, CONCAT, DBCLOB, GRAPHIC, HEX, INSERT, " +
		"LCASE, LOWER, LEFT, LENGTH, LOCATE, LTRIM, POSSTR, " +
		"RIGHT, RTRIM, SPACE, SUBSTR, STRIP, TRUNCATE, TRUNC, " +
		"UCASE, UPPER, VARCHAR, VARGRAPHIC";

	    systemFunctions = "COALESCE, IFNULL, NULLIF, RAISE_ERROR, TABLE_NAME, " +
		" TABLE_LOCATION, TABLE_SCHEMA, TRANSLATE, VALUE";
	    timeDateFunctions = "ALTDATE, ALTTIME, DATE, DAY, DAYOFMONTH, DAYOFWEEK, " +
		"DAYOFYEAR, DAYS, HOUR, JULIAN_DAY, MICROSECOND, " +
		"MIDNIGHT_SECONDS, MINUTE, MONTH, QUARTER, SECOND, TIME, " +
		"TIMESTAMP, WEATHER, WEEK, YEAR,";
	    
	    break;
	default:
	    // The default branch is taken for any server OS code other than 3 or 8, and it reads the
	    // release level rather than the product id.
	    databaseProductVersion = con.comm.ServerReleaseLevel;
	    databaseProductName = con.comm.ServerClassName.substring(1);
	    catalogTerm = "DATABASE";
	    // Each of the four slots holds either an empty string or a ", NAME" fragment that is
	    // spliced into numericFunctions after ATAN, COS, SIN and TAN. With type 9 the list reads
	    // "ATAN, ATANH, ATAN2"; with any other type it reads "ATAN, ATAN2".
	    String[] hyperbolicFunctions = new String[4];

	    maxColumnNameLength = new Integer(30);
	    maxColumnsInGroupBy = new Integer(500);
	    maxColumnsInIndex = new Integer(16);
	    maxColumnsInOrderBy = new Integer(500);
	    maxColumnsInSelect = new Integer(500);
	    maxColumnsInTable = new Integer(500);
	    maxCursorNameLength = new Integer(18);
	    maxIndexLength = new Integer(1024);
	    maxCatalogNameLength = new Integer(16);
            // FALSE is the default here, and only server types 8 and 9 switch it to TRUE below.
            supportsGetGeneratedKeys = Boolean.FALSE;
	    // Types 8 and 9 allow 128-character procedure names, while type 7 and unlisted types keep
	    // 18; only type 9 turns on savepoints and the hyperbolic function names.
	    switch (con.comm.serverType) {
	    case 7:
		hyperbolicFunctions[0] = "";
		hyperbolicFunctions[1] = "";
		hyperbolicFunctions[2] = "";
		hyperbolicFunctions[3] = "";
		supportsSavepoints = Boolean.FALSE;
		maxProcedureNameLength = new Integer(18);
		break;
	    case 8:
		hyperbolicFunctions[0] = "";
		hyperbolicFunctions[1] = "";
		hyperbolicFunctions[2] = "";
		hyperbolicFunctions[3] = "";
		supportsSavepoints = Boolean.FALSE;
                supportsGetGeneratedKeys = Boolean.TRUE;
		maxProcedureNameLength = new Integer(128);
		break;
	    case 9:
		hyperbolicFunctions[0] = ", ATANH";
		hyperbolicFunctions[1] = ", COSH";
		hyperbolicFunctions[2] = ", SINH";
		hyperbolicFunctions[3] = ", TANH";
		supportsSavepoints = Boolean.TRUE;
                supportsGetGeneratedKeys = Boolean.TRUE;
		maxProcedureNameLength = new Integer(128);
		break;
	    default:
		hyperbolicFunctions[0] = "";
		hyperbolicFunctions[1] = "";
		hyperbolicFunctions[2] = "";
		hyperbolicFunctions[3] = "";
		supportsSavepoints = Boolean.FALSE;
		maxProcedureNameLength = new Integer(18);
		break;
	    }

	    // The hyperbolic functions are only listed for server type 9
            numericFunctions = 
		    "ABS, ABSVAL, ACOS, ASIN, ATAN" + hyperbolicFunctions[0] + 
		    ", ATAN2, BIGINT, CEIL, CEILING,"+
		    " COS" + hyperbolicFunctions[1] + 
		    ", COT, DECIMAL, DEGREES, DIGITS, DOUBLE, EXP, FLOAT," +
		    " FLOOR, INTEGER, LN, LOG, LOG10, MOD, POWER, RADIANS, RAND, REAL,"+ 
		    " ROUND, SIGN, SIN" + hyperbolicFunctions[2] + ", SMALLINT, SQRT, TAN" + hyperbolicFunctions[3] +
		    ", TRUNCATE";

	    // Unlike the other two branches, this list adds ASCII, CHR, DIFFERENCE, SOUNDEX and the
	    // LONG_ types and leaves out STRIP.
	    stringFunctions = "ASCII, BLOB, CHAR, CHR, CLOB, CONCAT, DBCLOB, " +
		"DIFFERENCE, GRAPHIC, HEX, INSERT, LCASE, LOWER, LEFT, LENGTH, LOCATE, " + 
	    "LONG_VARCHAR, LONG_VARGRAPHIC, LTRIM, POSSTR, REPEAT, REPLACE, " +
		"RIGHT, RTRIM, SOUNDEX, SPACE, SUBSTR, TRUNCATE, TRUNC, " +
		"UCASE, UPPER, VARCHAR, VARGRAPHIC";

	    systemFunctions = "COALESCE, DEREF, DLCOMMENT, DLLINKTYPE, DLURLCOMPLETE,"+
		" DLURLPATH, DLURLPATHONLY, DLURLSCHEME, DLURLSERVER, DLVALUE," + 
		" EVENT_MON_STATE, GENERATE_UNIQUE, NODENUMBER, NULLIF, PARTITION," + 
		" RAISE_ERROR, TABLE_NAME," +
		" TABLE_SCHEMA, TRANSLATE, TYPE_ID, TYPE_NAME," + 
		" TYPE_SCHEMA, VALUE";

	    timeDateFunctions = "DATE, DAY, DAYNAME, DAYOFWEEK, DAYOFYEAR, DAYS, " +
		"HOUR, JULIAN_DAY, MICROSECOND, MIDNIGHT_SECONDS, MINUTE, MONTH, " +
		"MONTHNAME, QUARTER, SECOND, TIME, TIMESTAMP, TIMESTAMP_ISO, "+  
		"TIMESTAMPDIFF, WEEK, YEAR,";
	    
	    break;
	}
	// The keywords are joined with ", " and the empty strings between groups add nothing, so the
	// result starts " ADD, ALL, ALTER" and is the same for every server.
	SQLKeywords = ""+
	" ADD" + 
	", ALL" + 
	", ALTER" + 
	", AND" + 
	", ANY" + 
	", AS" + 
	", AUDIT" +
	""+ 
	",  BETWEEN" + 
	", BUFFERPOOL" + 
	", BY" + 
	""+ 
	", CALL" + 
	", CASE" + 
	", CAPTURE" + 
	", CHAR" + 
	", CHARACTER" + 
	", CHECK" + 
	", CLUSTER" + 
	", COLLECTION" + 
	", COLUMN" + 
	", CONCAT" + 
	", CONSTRAINT" + 
	", COUNT" + 
	", CURRENT" + 
	", CURRENT_DATE" + 
	", CURRENT_TIME" + 
	", CURRENT_TIMESTAMP" + 
	", CURSOR" +
	""+
	", DATABASE" + 
	", DAY" + 
	", DAYS" + 
	", DEFAULT" + 
	", DELETE" + 
	", DESCRIPTOR" + 
	", DISTINCT" + 
	", DOUBLE" + 
	", DROP" + 
	""+
	", EDITPROC" +
	", END-EXEC (1)" +
	", ERASE " + 
	", ESCAPE" + 
	",  EXCEPT" + 
	", EXECUTE" + 
	", EXISTS" + 
	""+
	", FIELDPROC" + 
	", FOR " + 
	", FROM" + 
	", FULL" + 
	""+
	", GO" + 
	", GOTO" + 
	", GRANT" + 
	", GROUP" + 
	""+
	", HAVING" + 
	", HOUR" + 
	", HOURS" + 
	""+
	", IMMEDIATE" + 
	", IN" + 
	", INDEX" + 
	", INNER" + 
	", INOUT" + 	
	", INSERT" + 
	", INTO" + 
	", IS" + 
	""+
	", REFERENCES" + 
	", JOIN" + 
	""+
	", KEY" + 
	""+
	", LEFT" + 
	", LIKE" + 
	", LOCKMAX" + 
	", LOCKSIZE" + 
	""+
	", MICROSECOND" + 
	", MICROSECONDS" + 
	", MINUTE" + 
	", MINUTES" + 
	", MONTH" + 
	", MONTHS" + 	
	""+
	", NOT" + 
	", NULL" + 
	", NUMPARTS" + 
	""+
	", OBID" + 
	", OF" + 
	", ON" + 
	", OPTIMIZE" + 
	", OR" + 
	", ORDER" + 
	", OUT" + 
	", OUTER" +
	""+
	", PACKAGE" + 
	", PART" + 
	", PLAN" + 
	", PRECISION" + 
	", PRIQTY" + 
	", PRIVILEGES" + 
	", PROGRAM" + 
	", REFERENCES" + 
	""+
	", RIGHT" + 
	""+
	", SECOND" + 	
	", SECONDS" + 
	", SECQTY" + 
	", SELECT" + 
	", SET" + 
	", SOME" + 
	", STOGROUP" + 
	", SUBPAGES" +
	", SYNONYM" +
	""+
	", TABLE" + 
	", TABLESPACE" + 
	", TO" + 
	""+
	", UNION" + 
	", UNIQUE" + 
	", UPDATE" + 
	", USER" + 
	", USING" +
	""+
	", VALIDPROC" + 
	", VALUES" + 
	", VCAT" + 
	", VIEW" + 
	", VOLUMES" +
	""+
	", WHERE" + 
	", WITH" + 
	""+ 
	", YEAR" + 
	", YEARS";


	// Identifiers are quoted with a double quote, and a backslash escapes the pattern characters
	// in metadata search strings.
	identifierQuoteString =  "\"";
	catalogSeparator = ".";

	searchStringEscape = "\\";
	extraNameCharacters = "$, #, @";
	schemaTerm = "schema";
	procedureTerm = "STORED PROCEDURE";

	// Under the JDBC metadata conventions, zero for these maximums means there is no limit or the
	// limit is not known.
	maxConnections = new Integer(0);
	maxRowSize = new Integer(0);
	maxTableNameLength = new Integer(128);
	maxTablesInSelect = new Integer(0);

	// The default isolation level and the holdability below are the standard JDBC constants for
	// read committed and close-at-commit.
	defaultTransactionIsolation = new Integer(Connection.TRANSACTION_READ_COMMITTED);
	maxBinaryLiteralLength = new Integer (254);
	maxCharLiteralLength = new Integer (254);
	maxSchemaNameLength = new Integer (8);
	maxUserNameLength = new Integer (8);
	maxStatementLength = new Integer (32765);
	resultSetHoldability = new Integer (ResultSet.CLOSE_CURSORS_AT_COMMIT);
	sqlStateType = new Integer (DatabaseMetaData.sqlStateXOpen);

	// The version string is rebuilt from the two numbers, so major 7 and minor 2 give "7.2",
	// replacing whatever each server branch stored earlier.
	databaseMajorVersion = new Integer(con.comm.serverMajorVersion);
	databaseMinorVersion = new Integer(con.comm.serverMinorVersion);
	databaseProductVersion = databaseMajorVersion + "." + databaseMinorVersion;

	
	doesMaxRowSizeIncludeBlobs = Boolean.TRUE;
	supportsTransactions = Boolean.TRUE;
	supportsTransactionIsolationLevel = Boolean.TRUE;
	supportsTransactionIsolationLevelReadUncommited = Boolean.TRUE;
	supportsTransactionIsolationLevelReadCommited = Boolean.TRUE;
	supportsTransactionIsolationLevelRepeatableRead = Boolean.TRUE;
	supportsTransactionIsolationLevelSerializable = Boolean.TRUE;

	supportsOpenCursorsAcrossCommit = Boolean.TRUE;
	supportsOpenCursorsAcrossRollback = Boolean.TRUE;
	supportsOpenStatementsAcrossCommit = Boolean.TRUE;

	isCatalogAtStart = Boolean.FALSE;
	supportsAlterTableWithAddColumn = Boolean.TRUE;
	supportsAlterTableWithDropColumn = Boolean.FALSE;
	supportsColumnAliasing = Boolean.TRUE;
	nullPlusNonNullIsNull = Boolean.TRUE;
	supportsConvert = Boolean.TRUE;
	supportsTableCorrelationNames = Boolean.TRUE;
	supportsDifferentTableCorrelationNames = Boolean.FALSE;
	supportsExpressionsInOrderBy = Boolean.TRUE;
	supportsOrderByUnrelated = Boolean.FALSE;
	supportsGroupBy = Boolean.TRUE;
	supportsGroupByUnrelated = Boolean.FALSE;
	supportsGroupByBeyondSelect = Boolean.TRUE;
	supportsLikeEscapeClause = Boolean.TRUE;
	supportsMultipleResultSets = Boolean.TRUE;
	supportsMultipleTransactions = Boolean.TRUE;
	supportsNonNullableColumns = Boolean.TRUE;
	supportsMinimumSQLGrammar = Boolean.TRUE;
	supportsCoreSQLGrammar = Boolean.TRUE;
	supportsExtendedSQLGrammar = Boolean.TRUE;
	supportsANSI92EntryLevelSQL = Boolean.TRUE;
	supportsANSI92IntermediateSQL = Boolean.FALSE;
	supportsANSI92FullSQL = Boolean.FALSE;
	supportsIntegrityEnhancementFacility = Boolean.TRUE;
	supportsOuterJoins = Boolean.TRUE;
	supportsFullOuterJoins = Boolean.FALSE;
	supportsLimitedOuterJoins = Boolean.TRUE;
	supportsSchemasInDataManipulation = Boolean.TRUE;
	supportsSchemasInProcedureCalls = Boolean.FALSE;
	supportsSchemasInTableDefinitions = Boolean.TRUE;
	supportsSchemasInIndexDefinitions = Boolean.TRUE;
	supportsSchemasInPrivilegeDefinitions = Boolean.TRUE;
	supportsCatalogsInDataManipulation = Boolean.FALSE;
	supportsCatalogsInProcedureCalls = Boolean.FALSE;
	supportsCatalogsInTableDefinitions = Boolean.FALSE;
	supportsCatalogsInIndexDefinitions = Boolean.FALSE;
	supportsCatalogsInPrivilegeDefinitions = Boolean.FALSE;
	supportsPositionedDelete = Boolean.FALSE;
	supportsPositionedUpdate = Boolean.FALSE;
	supportsSelectForUpdate = Boolean.FALSE;
	supportsStoredProcedures = Boolean.TRUE;
	supportsSubqueriesInComparisons = Boolean.TRUE;
	supportsSubqueriesInExists = Boolean.TRUE;
	supportsSubqueriesInIns = Boolean.TRUE;
	supportsSubqueriesInQuantifieds = Boolean.TRUE;
	supportsCorrelatedSubqueries = Boolean.TRUE;
	supportsUnion = Boolean.TRUE;
	supportsUnionAll = Boolean.TRUE;
	supportsOpenStatementsAcrossRollback = Boolean.TRUE;
   
	// Null values are reported as sorting high, and the other three null-ordering flags are all
	// false.
	allProceduresAreCallable = Boolean.FALSE;
	allTablesAreSelectable = Boolean.FALSE;
	isReadOnly = Boolean.FALSE;
	nullsAreSortedHigh = Boolean.TRUE;
	nullsAreSortedLow = Boolean.FALSE;
	nullsAreSortedAtStart = Boolean.FALSE;
	nullsAreSortedAtEnd = Boolean.FALSE;
	usesLocalFiles = Boolean.FALSE;
	usesLocalFilePerTable = Boolean.FALSE;
	// Unquoted identifiers are reported as stored in upper case, while quoted identifiers are
	// reported as keeping mixed case.
	supportsMixedCaseIdentifiers = Boolean.FALSE;
	storesUpperCaseIdentifiers = Boolean.TRUE;
	storesLowerCaseIdentifiers = Boolean.FALSE;
	storesMixedCaseIdentifiers = Boolean.FALSE;
	supportsMixedCaseQuotedIdentifiers = Boolean.TRUE;
	storesUpperCaseQuotedIdentifiers = Boolean.FALSE;
	storesLowerCaseQuotedIdentifiers = Boolean.FALSE;
	storesMixedCaseQuotedIdentifiers = Boolean.FALSE;

	supportsDataDefinitionAndDataManipulationTransactions = Boolean.TRUE;
	supportsDataManipulationTransactionsOnly = Boolean.FALSE;
	dataDefinitionCausesTransactionCommit = Boolean.FALSE;
	dataDefinitionIgnoredInTransactions = Boolean.FALSE;

	// Both scrollable result set types are reported as unsupported, and the visibility and
	// detection flags that follow are all FALSE for every result set type.
	supportsResultSetTypeScrollInsensitive = Boolean.FALSE;
	supportsResultSetTypeScrollSensitive = Boolean.FALSE;

	ownUpdatesAreVisibleForwardOnly = Boolean.FALSE;
	ownUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
	ownUpdatesAreVisibleScrollSensitive = Boolean.FALSE;
	ownDeletesAreVisibleForwardOnly = Boolean.FALSE;
	ownDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
	ownDeletesAreVisibleScrollSensitive = Boolean.FALSE;
	ownInsertsAreVisibleForwardOnly = Boolean.FALSE;
	ownInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
	ownInsertsAreVisibleScrollSensitive = Boolean.FALSE;
	    
	othersUpdatesAreVisibleForwardOnly = Boolean.FALSE;
	othersUpdatesAreVisibleScrollInsensitive = Boolean.FALSE;
	othersUpdatesAreVisibleScrollSensitive = Boolean.FALSE;
	othersDeletesAreVisibleForwardOnly = Boolean.FALSE;
	othersDeletesAreVisibleScrollInsensitive = Boolean.FALSE;
	othersDeletesAreVisibleScrollSensitive = Boolean.FALSE;
	othersInsertsAreVisibleForwardOnly = Boolean.FALSE;
	othersInsertsAreVisibleScrollInsensitive = Boolean.FALSE;
	othersInsertsAreVisibleScrollSensitive = Boolean.FALSE;

	updatesAreDetectedForwardOnly = Boolean.FALSE;
	updatesAreDetectedScrollInsensitive = Boolean.FALSE;
	updatesAreDetectedScrollSensitive = Boolean.FALSE;
	deletesAreDetectedForwardOnly = Boolean.FALSE;
	deletesAreDetectedScrollInsensitive = Boolean.FALSE;
	deletesAreDetectedScrollSensitive = Boolean.FALSE;
	insertsAreDetectedForwardOnly = Boolean.FALSE;
	insertsAreDetectedScrollInsensitive = Boolean.FALSE;
	insertsAreDetectedScrollSensitive = Boolean.FALSE;

	supportsBatchUpdates = Boolean.FALSE;

	// Updates through a LOB locator are reported as applied to a copy of the value, and named
	// parameters in callable statements are not supported.
	locatorsUpdateCopy =  Boolean.TRUE;
	supportsNamedParameters =  Boolean.FALSE;

	// Holdability support is reported as false even though the default holdability above is
	// close-at-commit.
	supportsResultSetHoldability = Boolean.FALSE;
	
	supportsMultipleOpenResults = Boolean.TRUE;
    }

    // Do non-result-set stuff
    public void initializeNonResultSetMetaData(int metaDataId) throws SQLException {
	// Only id 101 does any work here; every other id falls through the empty default and leaves
	// the fields unchanged.
	switch (metaDataId) {
	case 101:
	    // maximum number of statements
	    maxStatements = new Integer(con.comm.packageManager.getNumberOfSections());
	    break;
	default:
	}
    }

    public boolean supportsConvert(int fromType, int toType) throws SQLException {
	// Both type arguments are ignored, so every from/to pair is reported as convertible.
	return true;
    }

    // Return the implementation-specific type info 
    protected BaseTypeInfos getTypeInfo() {
	// Delegates to a static builder, so the type info comes from the metadata library alone and
	// does not depend on this connection or on mdLib.
	return DB2MetaDataLibrary.buildTypeInfo();
    }
   
    // Return the implementation-specific list of table types
    protected BaseTableTypes getTableTypes() {
	// The names are added in the order the library returns them; each call builds a fresh
	// collection.
	BaseTableTypes tableTypes = new BaseTableTypes();
	String[] entries = mdLib.getTableTypeNames();
	for (int i = 0; i < entries.length; i++) {
	    tableTypes.add(entries[i]);
	}
	return tableTypes;
    }

    // Build the metadata query for the given metadata id, depending on
    // the server OS (8 = AS/400, 3 = MVS, otherwise UDB).
    public String getResultSetSQL(int metaDataId,
				  BaseResultSetFilterDescriptor filterDescs,
				  BaseResultSetSortDescriptor sortDescs) {
        // sql stays null for any metadata id not listed below, which is the value callers get for
        // an unsupported id.
        String sql = null;

	switch (metaDataId) {
	case 1:
	    // The table query is the only one built without checking the server OS; every other listed
	    // id chooses between three library builders by OS code 8, 3, or anything else.
	    sql = mdLib.getTableString(filterDescs, sortDescs);
	    break;
	case 2:
	    if (con.comm.serverOS == 8) {
		sql = mdLib.getAS400ColumnString(filterDescs, sortDescs);
	    } else if (con.comm.serverOS == 3) {
		sql = mdLib.getMVSColumnString(filterDescs, sortDescs);		
	    } else {
		sql = mdLib.getUDBColumnString(filterDescs, sortDescs);
	    }
	    break;
	case 15:
	    if (con.comm.serverOS == 8) {
		sql = mdLib.getAS400SchemaString(filterDescs, sortDescs);
	    } else if (con.comm.serverOS == 3) {
		sql = mdLib.getMVSSchemaString(filterDescs, sortDescs);		
	    } else {
		sql = mdLib.getUDBSchemaString(filterDescs, sortDescs);
	    }
	    break;
	case 8:
	    if (con.comm.serverOS == 8) {
		sql = mdLib.getAS400CatalogString(filterDescs, sortDescs);
	    } else if (con.comm.serverOS == 3) {
		sql = mdLib.getMVSCatalogString(filterDescs, sortDescs);
	    } else {
		sql = mdLib.getUDBCatalogString(filterDescs, sortDescs);
	    }
	    break;
	case 9:
	    if (con.comm.serverOS == 8) {
		sql = mdLib.getAS400ColumnPrivilegeString(filterDescs, sortDescs);
	    } else if (con.comm.serverOS == 3) {
		sql = mdLib.getMVSColumnPrivilegeString(filterDescs, sortDescs);		
	    } else {
		sql = mdLib.getUDBColumnPrivilegeString(filterDescs, sortDescs);		
	    }
	    break;
	case 16:
	    if (con.comm.serverOS == 8) {
		sql = mdLib.getAS400TablePrivilegeString(filterDescs, sortDescs);
	    } else if (con.comm.serverOS == 3) {
		sql = mdLib.getMVSTablePrivilegeString(filterDescs, sortDescs);
	    } else {
		sql = mdLib.getUDBTablePrivilegeString(filterDescs, sortDescs);
	    }
	    break;
	case 14:
	    if (con.comm.serverOS == 8) {
		sql = mdLib.getAS400PrimaryKeysString(filterDescs, sortDescs);
	    } else if (con.comm.serverOS == 3) {
		sql = mdLib.getMVSPrimaryKeysString(filterDescs, sortDescs);
	    } else {
		sql = mdLib.getUDBPrimaryKeysString(filterDescs, sortDescs);
	    }
	    break;
	case 5:
	    if (con.comm.serverOS == 8) {
		sql = mdLib.getAS400ProcedureString(filterDescs, sortDescs);
	    } else if (con.comm.serverOS == 3) {
		sql = mdLib.getMVSProcedureString(filterDescs, sortDescs);		
	    } else {
		sql = mdLib.getUDBProcedureString(filterDescs, sortDescs);
	    }
	    break;
	case 6:
	    if (con.comm.serverOS == 8) {
		sql = mdLib.getAS400ProcedureColumnsString(filterDescs, sortDescs);
	    } else if (con.comm.serverOS == 3) {
		sql = mdLib.getMVSProcedureColumnsString(filterDescs, sortDescs);		
	    } else {
		sql = mdLib.getUDBProcedureColumnsString(filterDescs, sortDescs);		
	    }
	    break;
	case 7:
            if (con.comm.serverOS == 8) {
                sql = mdLib.getAS400BestRowIdentifierString(filterDescs, sortDescs);
            } else if (con.comm.serverOS == 3) {
                sql = mdLib.getMVSBestRowIdentifierString(filterDescs, sortDescs);		
            } else {
                sql = mdLib.getUDBBestRowIdentifierString(filterDescs, sortDescs);
            }
            break;
	case 18:
	    if (con.comm.serverOS == 8) {
		sql = mdLib.getAS400VersionColumnString(filterDescs, sortDescs);
	    } else if (con.comm.serverOS == 3) {
		sql = mdLib.getMVSVersionColumnString(filterDescs, sortDescs);		
	    } else {
		sql = mdLib.getUDBVersionColumnString(filterDescs, sortDescs);
	    }
	    break;
	case 11:
	    if (con.comm.serverOS == 8) {
		sql = mdLib.getAS400ExportedKeysString(filterDescs, sortDescs);
	    } else if (con.comm.serverOS == 3) {
		sql = mdLib.getMVSExportedKeysString(filterDescs, sortDescs);
	    } else {
		sql = mdLib.getUDBExportedKeysString(filterDescs, sortDescs);
	    }
	    break;
	case 12:
	    if (con.comm.serverOS == 8) {
		sql = mdLib.getAS400ImportedKeysString(filterDescs, sortDescs);
	    } else if (con.comm.serverOS == 3) {
		sql = mdLib.getMVSImportedKeysString(filterDescs, sortDescs);
	    } else {
		sql = mdLib.getUDBImportedKeysString(filterDescs, sortDescs);
	    }
	    break;
	case 10:
	    if (con.comm.serverOS == 8) {
		sql = mdLib.getAS400CrossReferenceString(filterDescs, sortDescs);
	    } else if (con.comm.serverOS == 3) {
		sql = mdLib.getMVSCrossReferenceString(filterDescs, sortDescs);
	    } else {
		sql = mdLib.getUDBCrossReferenceString(filterDescs, sortDescs);
	    }
	    break;
	case 13:
	    if (con.comm.serverOS == 8) {
		sql = mdLib.getAS400IndexInfoString(filterDescs, sortDescs);
	    } else if (con.comm.serverOS == 3) {
		sql = mdLib.getMVSIndexInfoString(filterDescs, sortDescs);
	    } else {
		sql = mdLib.getUDBIndexInfoString(filterDescs, sortDescs);
	    }
	    break;
	default:
	    break;
	}

	// Make sure we haven't "constructed" an empty SQL statement.
	if (sql != null) {
	    // A builder that returns only whitespace, for example "   ", is turned into null, so
	    // callers see the same result as for an unsupported id.
	    if (sql.trim().length() == 0) {
		sql = null;
	    }
	}
	return sql;
    }

}
