/*
 * Builds the byte requests that prepare, describe and run a statement with parameters, and parses
 * the replies into column descriptions, parameter descriptions and output parameter values. The
 * write methods append objects to the shared writer, and writeFDODSC also rewrites each
 * parameter's sqlType, type and data. writeFDODTA relies on those rewritten values, so writeFDODSC
 * must run first for the same parameters. On the reply side, processCodePoint and processSQLDA
 * build columnDescriptions, processFDODSC refines them or builds storedProcedureParams,
 * updateParameterData fills output values, and processEXTDTAParam then reads any LOB bytes those
 * values announced. Per-statement state is cleared at two depths: setToPrepared keeps descriptions
 * for re-execution, and reset drops everything.
 */
package macromedia.jdbc.db2.drda;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

import macromedia.jdbc.base.BaseCharacterStreamWrapper;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseData;
import macromedia.jdbc.base.BaseInputStreamWrapper;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameterInfo;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.base.BaseWarnings;
import macromedia.jdbc.db2.DB2ImplBlob;
import macromedia.jdbc.db2.DB2ImplClob;
import macromedia.jdbc.db2.DB2ImplConnection;
import macromedia.jdbc.db2.DB2ImplResultSet;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilTransliterator;



public class DRDAStatementRequest extends DRDARequest
{
	private static String footprint = "$Revision:   3.18.1.13  $";

	/**
	 * Holds the bytes of the LOB most recently read by processEXTDTAParam; each call replaces it
	 * with a new buffer, and that buffer becomes the backing store of the LOB object handed to the
	 * parameter.
	 */
	public UtilPagedTempBuffer lobBuffer;

	/**
	 * Result column descriptions built by processSQLDA or processSQLCINRD and refined by
	 * updateColumnDescriptions; reset sets it to null and setToPrepared leaves it in place.
	 */
	public BaseColumns columnDescriptions;
	public DRDAPkgNamCsn packageNameCsnList[];
	/**
	 * Set by setParameters and read without a null check by writeFDODSC, writeFDODTA,
	 * updateParameterDescriptions and processSQLDA in its parameter mode, so it must be set before
	 * any of them runs.
	 */
	public BaseParameters parameterDescriptions;


	/**
	 * Set to true by updateColumnDescriptions when a BLOB column, or a CLOB column with full-size
	 * LOBs enabled, is described; in this class it is only set to false by the constructor.
	 */
	public boolean hasLobCols;
	/**
	 * When non-null, writeFDODSC copies its fdocaType and fdocaLen into every binary and character
	 * descriptor and turns those parameters into BINARY byte arrays, and writeFDODTA writes a null
	 * indicator byte only when its fdocaType is odd.
	 */
	public DRDAParameter lobLocParam;
	/**
	 * Makes writeFDODSC take types, scales and precisions from the declared parameter infos and
	 * allows short strings to go as fixed CHAR; in updateParameterData it also allows dates in a
	 * month-first layout.
	 */
	public boolean isStoredProcedure;
	
	/**
	 * The package token given here is written by writePRPSQLSTT and writeDSCSQLSTT. chainCommit
	 * starts as true, and reset sets it back to true.
	 */
	public DRDAStatementRequest(DB2ImplConnection implConn, DRDACommunication comm, DRDAByteOrderedDataReader reader, DRDAByteOrderedDataWriter writer, DRDAPkgNamCsn packNamCsn)
	{
		super(implConn, comm, reader, writer);

		packageConsistencyToken = packNamCsn;

		chainCommit = true;

		this.hasLobCols = false;
	}

	/**
	 * Installs the parameter set for the next writeFDODSC and restarts recording of LOB parameter
	 * positions at slot 0, so positions left from an earlier execution are overwritten from the
	 * start.
	 */
	public void setParameters(BaseParameters parameters)
	{
		parameterDescriptions = parameters;
		lobInsertPos = 0;

		for (int x = 0; x < lobColumns.length-1; x++)
		{
			lobColumns[x] = 0;
		}
	}

	/**
	 * Returns a new, empty column set on each call; it does not hand out columnDescriptions.
	 */
	public BaseColumns getColumns()
	{
		return (new BaseColumns());
	}

	/**
	 * Clears per-execution state before a prepared statement runs again. Descriptions, the package
	 * list and the procedure flag stay, so the statement need not be described again. writer.empty
	 * drops any bytes still buffered from a previous request. A UtilException is converted to
	 * SQLException through comm.exceptions.
	 */
	public void setToPrepared() throws SQLException
	{
		try
		{
			clearExceptions();
			if (storedProcedureParams != null)
			{
				storedProcedureParams.clear();
			}

			queryDataEndPosition = 0;
			queryDataLen = 0;

			writer.empty();

			lobLocParam = null;

			lobInsertPos = 0;
			if (fdocaMap != null)
			{
				fdocaMap.clear();
			}
			numRowsAffected = 0;
			checkingForAdditionalUpdateCounts = false;
			// Nulling this makes the next processSQLDA rebuild the double-byte column map from the
			// new reply, so stale flags cannot change how writeFDODSC encodes character
			// parameters.
			doubleByteColumns = null;

			for (int x = 0; x < lobColumns.length-1; x++)
			{
				lobColumns[x] = 0;
			}

		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}

	}

	/**
	 * Returns the request to the state of a new statement. Unlike setToPrepared, it also drops
	 * column and parameter descriptions, the package list, the result sets and the procedure and
	 * early-descriptor flags, and it allocates a fresh lobColumns array.
	 */
	public void reset() throws SQLException
	{
		clearExceptions();
		chainCommit = true;
		hasClobColumns = false;
		columnDescriptions = null;
		isStoredProcedure = false;
		lobLocParam = null;
		numResultSets = 0;
		packageNameCsnList = null;
		parameterDescriptions = null;

		queryDataEndPosition = 0L;
		queryDataLen = 0;

		reExecutingWithClobSubstitution = false;
		reExecutingWithParamInfos = false;

		resultSetArray = null;
		if (storedProcedureParams != null)
		{
			storedProcedureParams.clear();
		}

		lobColumns = null;
		// Uses the same 84 slots as the field initializer; writeFDODSC takes one slot for each
		// parameter it sends as a LOB with data.
		lobColumns = new int[84];
		lobInsertPos = 0;
		if (fdocaMap != null)
		{
			fdocaMap.clear();
		}
		hasEarlyDesc = false;
		doubleByteColumns = null;
	}

	/**
	 * Appends a command object (code point 0x200D) holding the package token and a one-byte flag
	 * under 0x2116, then a data object (code point 0x2414) holding the SQL text. Each header call
	 * returns a position that the matching writeCodePointLength or writePacketLength later
	 * back-fills once the body is written, so each object's writes must stay between its header
	 * and its length calls.
	 */
	public final void writePRPSQLSTT(String sqlString,
                                     boolean requestLob,
                                     boolean chainFollows)
		throws SQLException
	{
		try
		{
			int ddmLengthHeader;
			int codePointHeader; 
			int dataLengthHeader; 

			// When this condition holds, an extra command 0x1055 goes first under correlation
			// index 1, and the objects below use index 2; the test at the next index choice must
			// stay identical or the indexes will not line up.
			if (implConn.isXAImplConn && implConn.inLocalTransaction && !implConn.useMVSTwoPhaseCommit)
			{
				ddmLengthHeader = writer.writePacketHeader((short) 1,
														   (short) 64, 1); 
				codePointHeader = writer.writeCodePoint((short) 0x1055); 

				// Each parameter is a 2-byte length that counts itself, a 2-byte code point and
				// the value: 0x05 = 2 + 2 + 1 for the one-byte value and 0x8 = 2 + 2 + 4 for each
				// 4-byte value.
				writer.writeInt16 ((short) 0x05);
				writer.writeInt16 ((short) 0x1187);
				writer.writeInt8 (0x9); 
				writer.writeInt16 ((short) 0x8); 
				writer.writeInt16((short) 0x1801);
				writer.writeInt32(-1); 
				writer.writeInt16 ((short) 0x8); 
				writer.writeInt16((short) 0x1903);
				writer.writeInt32(0); 
				writer.writeCodePointLength(codePointHeader); 
				writer.writePacketLength(ddmLengthHeader); 


			}

			int index;
			if (implConn.isXAImplConn && implConn.inLocalTransaction && !implConn.useMVSTwoPhaseCommit)
				index = 2;
			else
				index = 1;
			ddmLengthHeader = writer.writePacketHeader((short) 1,
												(short) 80, index); 
			codePointHeader = writer.writeCodePoint((short) 0x200D);
			writer.writePKGNAMCSN(packageConsistencyToken);
			writer.writeInt16((short) 0x05);
			writer.writeInt16 ((short) 0x2116);

			// requestLob selects flag 0xF1 instead of 0xF0, and from SQLAM level 7 it also adds a
			// 5-byte parameter 0x2146 with value 0x04.
			if (requestLob)
			{
				writer.writeInt8(0xF1);
				if (comm.SQLAMLevel >= 7)
				{
					writer.writeInt16 ((short) 0x0005);
					writer.writeInt16 ((short) 0x2146);
					writer.writeInt8  (0x04);
				}
			}
			else
			{
				writer.writeInt8(0xF0);
			}

			writer.writeCodePointLength(codePointHeader);
			writer.writePacketLength(ddmLengthHeader);
			// chainFollows only changes the flag byte passed to the data object's header: 0x00
			// when another object follows, 0x40 otherwise.
			if (chainFollows)
			{
				dataLengthHeader = writer.writePacketHeader((short) 3,
															(short) 0x00, index); 
			}
			else
			{
				dataLengthHeader = writer.writePacketHeader((short) 3,
															(short) 0x40, index); 
			}
			codePointHeader = writer.writeCodePoint((short) 0x2414);
			// From level 7 the text is written with a 4-byte length, preceded by 0x00 and followed
			// by 0xFF; below level 7 it is preceded by a 2-byte zero and written with a 2-byte
			// length.
			if (comm.SQLAMLevel >= 7)
			{
				writer.writeInt8(0x0);
				writer.writeEncodedStringWithLength32(sqlString, comm.SingleByteClientTransliterator);
				writer.writeInt8(0xff);
			}
			else
			{
				writer.writeInt16((short) 0x0);
				writer.writeEncodedStringWithLength16(sqlString, comm.SingleByteClientTransliterator);
			}
			writer.writeCodePointLength(codePointHeader); 
			writer.writePacketLength(dataLengthHeader); 

		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	/**
	 * Appends command object 0x2008 with a one-byte parameter 0x2146 (5 from SQLAM level 7,
	 * otherwise 1) and the package token. It uses the same optional 0x1055 preamble as
	 * writePRPSQLSTT; index++ gives the preamble index 1 and the command index 2.
	 */
	public final void writeDSCSQLSTT() throws SQLException
	{
		try
		{
			int ddmLengthHeader;
			int codePointHeader; 


			short index = 1;
			if (implConn.isXAImplConn 
				&& implConn.inLocalTransaction
				&& !(implConn.useMVSTwoPhaseCommit))
			{
	    		ddmLengthHeader = writer.writePacketHeader((short) 0x01, 
	    												   (short) 0x40, index++); 
	    		codePointHeader = writer.writeCodePoint((short) 0x1055); 

	    		writer.writeInt16 ((short) 0x05);
	    		writer.writeInt16 ((short) 0x1187);
	    		writer.writeInt8 (0x9); 
	    		writer.writeInt16 ((short) 0x8); 
	    		writer.writeInt16((short) 0x1801);
	    		writer.writeInt32(-1); 
	    		writer.writeInt16 ((short) 0x8); 
	    		writer.writeInt16((short) 0x1903);
	    		writer.writeInt32(0); 
	    		writer.writeCodePointLength(codePointHeader); 
	    		writer.writePacketLength(ddmLengthHeader); 
			}

			ddmLengthHeader = writer.writePacketHeader((short) 0x01, 
													   (short) 0x00, index); 
			codePointHeader = writer.writeCodePoint((short) 0x2008); 
			writer.writeInt16((short) 0x05);
			writer.writeInt16((short) 0x2146);
			if (comm.SQLAMLevel >= 7)
			{
				writer.writeInt8(5);
			}
			else
			{
				writer.writeInt8(1);
			}

			writer.writePKGNAMCSN(packageConsistencyToken); 
			writer.writeCodePointLength(codePointHeader); 
			writer.writePacketLength(ddmLengthHeader); 
		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}
	}

	/**
	 * Writes one descriptor per parameter after a 3-byte header (length, 0x76, 0xD0) and ends with
	 * a fixed 6-byte trailer. Each descriptor is a type byte followed by either a 2-byte length or
	 * a pair of one-byte scale and length fields. While doing so it normalises every parameter:
	 * data becomes a byte array or a length-known stream wrapper, type and sqlType are set to the
	 * forms writeFDODTA switches on, and LOB parameters with data are recorded in lobColumns.
	 */
	public final void writeFDODSC(boolean chainFlag)
		throws UtilException, SQLException
	{
		int numPlaceholderFields;
		int numContdataFields = 0;
		int placeholderIndex = 0;

        int fdocaScale;
        BaseParameter param;
        BaseParameterInfo paramInfo;
        boolean isOutVar;
        
        numPlaceholderFields = parameterDescriptions.count();
        int rowLength = DRDAUtil.getRowLength(parameterDescriptions, comm.exceptions, implConn.db2Connection);
        // When a whole row exceeds 32000 bytes and both comm flags allow it, every character
        // parameter with data takes the stream route below and is sent as a CLOB.
        boolean useFullLOBs = rowLength > 32000 && comm.enableFullSizeLobs && comm.allowsInsertIntoVarcharAsClob;
        // Parameter descriptors are sent in groups of fdocaCompose - 1 = 84, and each group after
        // the first is preceded by a 3-byte continuation header. For example, 200 parameters give
        // 200 / 84 = 2 continuation headers with 200 % 84 = 32 descriptors in the last group. The
        // header length byte is then 0xFF, and the last continuation header carries 3 * 32 + 3 =
        // 99; a full last group (168 parameters) carries 0xFF.
        if ((numPlaceholderFields > fdocaCompose - 1))
        {
			numContdataFields = (numPlaceholderFields /(fdocaCompose-1));
			placeholderIndex = (numPlaceholderFields % (fdocaCompose -1));
			if (placeholderIndex ==0) numContdataFields--;
			fdocaScale = 0xFF;
        }
        else
        {
            // Each descriptor takes 3 bytes, and 3 more cover the header itself: 10 parameters
            // give 10 * 3 + 3 = 33.
            fdocaScale = (numPlaceholderFields *3) +3;
        }

        writer.writeInt8(fdocaScale);
        writer.writeInt8(0x76);
        writer.writeInt8(0xd0);

        for (int i = 0; i < numPlaceholderFields; i++)
		{
			// every full group of descriptors is followed by a continuation header
			if (numContdataFields != 0 && (i % (fdocaCompose - 1)) == 0 && i != 0)
			{
				int contdataLength;
				if (numContdataFields > 1)
				{
					contdataLength = 0xFF;
				}
				else
				{
					contdataLength = (placeholderIndex == 0) ? 0xFF : 3 * placeholderIndex + 3;
				}
				writer.writeInt8(contdataLength);
				writer.writeInt8(0x7F);
				writer.writeInt8(0x00);
				numContdataFields--;
			}

			// Parameter positions here are 1-based, while getParameterInfo uses 0-based indexes. A
			// parameter with no input side is looked up on the output side and marked isOutVar.
			param = parameterDescriptions.get(i + 1, 1);
			isOutVar = false;
			paramInfo = null;
			try
			{
				// A missing parameter info is tolerated here, and paramInfo stays null.
				paramInfo = parameterDescriptions.getParameterInfo(i);
			}
			catch (SQLException sqle) {}

			if (param == null)
			{
				param = parameterDescriptions.get(i + 1, 2);
				isOutVar = true;
			}
			else
			{
				// For a procedure, a parameter with both an input and an output side counts as an
				// output variable. The declared type and scale replace the application's choice,
				// except for binary values, whose type is chosen from the declared native type
				// name instead.
				if (isStoredProcedure)
				{
					if (parameterDescriptions.get(i + 1, 2) != null)
					{
						isOutVar = true;
					}
					paramInfo = parameterDescriptions.getParameterInfo(i);
					if ((param.sqlType != Types.VARBINARY) &&
						(param.sqlType != Types.BINARY) &&
						(param.sqlType != Types.LONGVARBINARY) &&
						(param.sqlType != Types.BLOB))
					{
						param.sqlType = paramInfo.sqlType;
						param.scale = paramInfo.scale;
					}
					else if (paramInfo.nativeTypeName.equalsIgnoreCase("CHAR"))
					{
						param.sqlType = Types.BINARY;
					}
					else if (paramInfo.nativeTypeName.equalsIgnoreCase("VARCHAR"))
					{
						param.sqlType = Types.VARBINARY;
					}
					else if (paramInfo.nativeTypeName.equalsIgnoreCase("BLOB"))
					{
						param.sqlType = Types.BLOB;
						paramInfo.sqlType = Types.BLOB;
					}
					else
					{
						param.sqlType = Types.LONGVARBINARY;
					}
				}
			}
			
			// A length of -1 means no case chose a descriptor; the lookup after the switch then
			// fills both type and length from the sqlType.
			int fdocaType = 0;
			int fdocaLen = -1;
			boolean is2bytes = false;

			// A negative scale is sent as 0.
			if (param.scale < 0)
			{
				fdocaScale = 0;
			}
			else
			{
				fdocaScale = param.scale;
			}

            if (param != null)
            {

			switch (param.sqlType)
			{
			// These boolean-like types are sent as SMALLINT with scale 0, so writeFDODTA later
			// writes them as 2-byte integers.
			case Types.BIT:
			case Types.TINYINT:
			case Types.BOOLEAN:
				param.sqlType = Types.SMALLINT;
				fdocaScale = 0;
				break;

			// BIGINT keeps its default type and length but writes the length as 2 bytes.
			case Types.BIGINT:
				is2bytes = true;
				break;

			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.BLOB:
			{
				long length = 0;

				try
				{
					paramInfo = parameterDescriptions.getParameterInfo(i);
				}
				catch (SQLException sqle) {}

				if (paramInfo != null)
				{
					// When an info is available, its declared sqlType replaces the one set on the
					// parameter before the inline-or-LOB choice.
					param.sqlType = paramInfo.sqlType;
				}

				if (param.data != null)
				{
					// By Java precedence this is (no locator, BLOB type, and one of the four value
					// kinds) or a Blob value or an InputStream value. The last two take the stream
					// route even when lobLocParam is set. Type 10 values are turned into bytes
					// before the stream is made, and the stream length is measured up front.
					if (lobLocParam == null &&
 						param.sqlType == Types.BLOB && (param.type == 2 ||
						param.type == 14 || 
						param.type == 10 ||
						param.type == 19)
						|| (param.data instanceof Blob)
						|| (param.data instanceof InputStream))
					{
						if (param.type == 10)
						{
							param.data = param.getBytes(-1, implConn.exceptions);
							param.type = 2;
						}

						param.data = param.getBinaryStream(-1, implConn.db2Connection, implConn.exceptions);
						length = ((BaseInputStreamWrapper) param.data).determineLength();
						param.type = 14;

						if (!param.getBinaryStream(-1, implConn.db2Connection, implConn.exceptions).markSupported())
						{
							((BaseInputStreamWrapper) param.getBinaryStream(-1, implConn.db2Connection, implConn.exceptions)).cache();
						}
					}
					else
					{
						// Other values become byte arrays; one longer than 32704 bytes is turned
						// into a stream wrapper instead.
						param.data = param.getBytes(-1, comm.exceptions);
						length = ((byte[]) param.data).length;
						param.type = 2;
						if (length > 32704)
						{

							param.data = param.getBinaryStream(-1, implConn.db2Connection, implConn.exceptions);
							length = ((BaseInputStreamWrapper) param.data).determineLength();
							param.type = 14;
						}
					}
				}

				// Values of at most 32704 bytes go inline as LONGVARBINARY unless already BLOB.
				// Larger values become BLOB only when full-size LOBs are enabled. For example, a
				// 40000-byte array with the flag on becomes a type-14 stream typed BLOB, and
				// position i + 1 is recorded in lobColumns.
				if (length <= 32704 && param.sqlType != Types.BLOB)
				{
					param.sqlType = Types.LONGVARBINARY;
				}
				else
				{
					if (!comm.enableFullSizeLobs)
					{
						param.sqlType = Types.LONGVARBINARY;
					}
					else
					{
						param.sqlType = Types.BLOB;
						if (param.data != null && length != 0)
						{
							lobColumns[lobInsertPos++] = i+1;
						}
					}
				}

				int[] vals = drdaUtil.Jdbc2DrdaType(param.sqlType,true,false);
				  
                fdocaType = vals[0];
				fdocaLen = vals[1];

				if (lobLocParam != null)
				{
					fdocaType = lobLocParam.fdocaType;
				
					fdocaLen = lobLocParam.fdocaLen;
	
					param.sqlType = Types.BINARY;
					param.type = 2;
				}

				// Every binary descriptor writes its length as 2 bytes.
				is2bytes = true;
				break;
			}
	

			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.CLOB:		
			{
				long length = 0;
				boolean isVarType = true;

				if (param.data != null)
				{
					// Same precedence as the binary case: a CLOB-typed value of the listed kinds
					// with no locator, or any Clob, Reader or InputStream value, or any value when
					// useFullLOBs holds, is encoded into a length-known stream.
					if (lobLocParam == null && param.sqlType == Types.CLOB && 
						(param.type == 18 || param.type == 10 || param.type == 15 || param.type == 2
						|| param.type == 14 || param.type == 17 || param.type == 20) || (param.data instanceof Clob) ||
						(param.data instanceof Reader) || (param.data instanceof InputStream) || 
						useFullLOBs)

					{
						// Columns flagged double-byte by processSQLDA are encoded with the
						// double-byte transliterator. The length is counted in 2-byte units, so 10
						// characters giving 20 bytes report 10. The result is stored as type 17.
						if (doubleByteColumns != null && (doubleByteColumns[i] != 0))
						{
							if (param.type == 17)
							{
								length = ((BaseInputStreamWrapper) param.getUCS2InputStream(-1, implConn.db2Connection, implConn.exceptions)).determineLength();
							}
							else
							{
								UtilPagedTempBuffer tempBuf = new UtilPagedTempBuffer();
								param.setData(param.getCharacterStreamReader(-1, implConn.db2Connection, comm.exceptions));
								long charLength = ((BaseCharacterStreamWrapper) param.getCharacterStreamReader(-1, implConn.db2Connection, comm.exceptions)).determineLength();

								comm.DoubleByteClientTransliterator.encode(param.getCharacterStreamReader(-1, implConn.db2Connection, comm.exceptions),
																	  (int) charLength, tempBuf.getOutputStream());

								length = tempBuf.getSize()/2;

								param.setData(17, new BaseInputStreamWrapper(tempBuf.getInputStream(), tempBuf.getSize(), implConn.db2Connection, implConn.exceptions));

							}

							if (!param.getUCS2InputStream(-1, implConn.db2Connection, implConn.exceptions).markSupported())
							{
								((BaseInputStreamWrapper) param.getUCS2InputStream(-1, implConn.db2Connection, comm.exceptions)).cache();
							}
						}
						else
						{
							// A type-16 value is already encoded and only its length is taken;
							// anything else is encoded with the multi-byte transliterator into a
							// temp buffer, and the length becomes the encoded byte count.
							if (param.type == 16)
							{
								length = ((BaseInputStreamWrapper) param.data).determineLength();
							}
							else
							{
								UtilPagedTempBuffer tempBuf = new UtilPagedTempBuffer();
								param.data = param.getCharacterStreamReader(-1, implConn.db2Connection, implConn.exceptions);
								length = ((BaseCharacterStreamWrapper) param.data).determineLength();
								comm.MultiByteClientTransliterator.encode((Reader) param.data, (int) length, tempBuf.getOutputStream());
								param.data = new BaseInputStreamWrapper(tempBuf.getInputStream(), tempBuf.getSize(), implConn.db2Connection, implConn.exceptions);
							}
							param.type = 16;

							if (!param.getUTF8InputStream(-1, implConn.db2Connection, implConn.exceptions).markSupported())
							{
								((BaseInputStreamWrapper) param.data).cache();
							}
						}
					}
					else if (lobLocParam != null)
					{
						param.data = param.getBytes(-1, comm.exceptions);
						length = ((byte[]) param.data).length;
						param.type = 2;
					}
					else
					{
						// Inline values are encoded with the single-byte transliterator unless
						// they are already bytes, and the length is the byte count.
						if (!(param.data instanceof byte[]))
						{
							param.data = BaseData.stringToBytes(param.getString(-1, comm.exceptions), comm.SingleByteClientTransliterator, comm.exceptions);
						}
		
						length = ((byte[]) param.data).length;
						param.type = 10;
					}
				}

				// Double-byte parameters with one of the two flagged type codes become CLOBs and
				// are recorded as LOB positions; other flagged ones go as LONGVARCHAR.
				if (doubleByteColumns != null && (doubleByteColumns[i] != 0))
				{
			  		if (doubleByteColumns[i] == 0x19C || doubleByteColumns[i] == 0x19D)
					{
						param.sqlType = Types.CLOB;
						if (lobColumns == null)
							lobColumns = new int[84];

						if (param.data != null)
						{
							lobColumns[lobInsertPos++] = i+1;

						}
					}
					else
					  	param.sqlType = Types.LONGVARCHAR;
				}
				else if (length > 32704 && (!(comm.serverOS == 8) || length > 32740)     ||    (useFullLOBs))
				{
					if (!comm.enableFullSizeLobs)
					{
						param.sqlType = Types.LONGVARCHAR;
					}
					else
					{
						param.sqlType = Types.CLOB;
						if (param.data != null)
						{
							lobColumns[lobInsertPos++] = i+1;

						}
					}
				}
				else if (isStoredProcedure && !isOutVar && (length <= 254) && length != 0)
				{
					if (param.data != null &&
						(paramInfo.sqlType != Types.VARCHAR) && (paramInfo.sqlType != Types.LONGVARCHAR))
					{
						param.sqlType = Types.CHAR;
						isVarType = false;
					}
				}
				else
				{
					param.sqlType = Types.LONGVARCHAR;
				}

				// The double-byte flag makes Jdbc2DrdaType return the double-byte variant of the
				// character type.
				boolean DBCSColumn = (doubleByteColumns != null && (doubleByteColumns[i] != 0)); 

			  	int[] vals = drdaUtil.Jdbc2DrdaType(param.sqlType, true, DBCSColumn);

			  	fdocaType = vals[0];
			  	if (isVarType)
			  	{
			  		fdocaLen = vals[1];
			 	}
				else
				{
					fdocaLen = (int) length;
				}

				if (lobLocParam != null)
				{
					fdocaType = lobLocParam.fdocaType;
				
					fdocaLen = lobLocParam.fdocaLen;
	
					param.sqlType = Types.BINARY;
					param.type = 2;
				}

				is2bytes = true;
			}	
			break;

			// There are three cases: a null value gets a placeholder precision and scale, bytes
			// that are already packed are sent as they are, and any other value is converted to
			// packed decimal here.
			case Types.NUMERIC:
			case Types.DECIMAL:
			{
			fdocaType = drdaUtil.Jdbc2DrdaType(param.sqlType, true, false)[0];
			BigDecimal bg;
			if (param.data == null)
			{
                // A null output parameter takes the declared precision and scale; a null input
                // parameter takes a length of 31 on serverOS 8 and 0 elsewhere.
                if (isOutVar)
                {
                    fdocaScale = parameterDescriptions.getParameterInfo(i).scale;
                    fdocaLen = parameterDescriptions.getParameterInfo(i).precision;
                }
                else
                {
					if (comm.serverOS == 8)
					{
						fdocaLen = 31;
					}
					else
					{
						fdocaLen = 0;
					}
					fdocaScale = 0;
				}
				param.type = 8;

			}
			else if (param.data instanceof byte[])
			{
				fdocaScale = param.scale;
				// n packed bytes hold 2n - 1 digits because the last nibble is the sign, so 4
				// bytes describe 7 digits.
				fdocaLen = (2 * ((byte[]) param.data).length) -1;
			}
			else
			{
				param.data = param.getBigDecimal(comm.exceptions);
				bg = (BigDecimal) param.data;

				param.type = 8;
				param.scale = bg.scale();
				fdocaScale = bg.scale();

				// Worked example: -12.50 gives "-12.50D"; the loop removes '-' and '.' to leave
				// "1250D", so fdocaLen = 4. The odd length is then padded to "01250D", which packs
				// into 3 bytes.
				int zeroLen = 0;

				// packed decimal digits followed by the sign nibble
				StringBuffer bd = new StringBuffer(bg.toString());
				if (bd.charAt(0) == '-')
				{
					bd.append('D');
				}
				else
				{
					bd.append('C');
				}

				for (int x = 0; x < bd.length(); x++)
				{
					if (bd.charAt(x) == '.' || bd.charAt(x) == '-')
					{
						bd.deleteCharAt(x);
					}
				}

				fdocaLen = bd.length() -1;

				// For a procedure, the declared precision is used, and the scale is the larger of
				// the value's and the declared one. Zeros are added before the sign for missing
				// fraction digits and in front up to the precision. With precision 7 and scale 3,
				// 12.5 becomes "125C", then "12500C", then "0012500C".
				if (isStoredProcedure)
				{
					fdocaLen = paramInfo.precision;
					if (param.scale > paramInfo.scale)
					{
						fdocaScale = param.scale;
					}
					else
					{
						fdocaScale = paramInfo.scale;
					}

					zeroLen = paramInfo.scale - bg.scale();
					// index is fixed at the sign position, so every zero goes directly before the
					// sign character.
					for (int x = 0, index = bd.length() - 1; x < zeroLen; x++)
					{
						bd.insert(index, 0);
					}

					zeroLen = fdocaLen - (bd.length() - 1);
					for (int x = 0; x < zeroLen; x++)
					{
						bd.insert(0, 0);
					}
				}

				// An odd character count gets a leading zero so that digits plus sign fill whole
				// bytes.
				if ((bd.length() % 2) != 0)
				{
					bd.insert(0, 0);
				}
				param.data = drdaUtil.convertStringBufferToDRDADecimal(bd);
			}
			}
			break;

			case Types.SMALLINT:
			fdocaScale = 0; 
			break;

			// A float value outside a procedure call is widened to a double and sent as FLOAT;
			// otherwise it is sent as a 4-byte float.
			case Types.REAL:
			if (param.data != null)
			{
				if (param.type == 6 && !isStoredProcedure)
				{
					param.data = new Double(param.getDouble(comm.exceptions));
					param.type = 7;
					param.sqlType = Types.FLOAT;
				}
				else
				{
					param.data = new Float(param.getFloat(comm.exceptions));
					param.type = 6;
				}
			}
			else
			{
				param.type = 6;
			}
			break;

			default:
			break;
			}

			}

			if (fdocaLen == -1)
			{
				int[] vals = drdaUtil.Jdbc2DrdaType(param.sqlType, true, false);
				fdocaType = vals[0];
				fdocaLen = vals[1];
			}

			writer.writeInt8 (fdocaType);

			// Most types write their length as 2 bytes. DECIMAL and NUMERIC write the digit count
			// and then the scale. All other types write the scale byte before the length byte.
			if (is2bytes)
			{
				if (!comm.isServerBigEndianOS)
				{
					reader.setToLittleEndian();
				}
				writer.writeInt16 (fdocaLen);
			}
			else if (param.sqlType == Types.DECIMAL || param.sqlType == Types.NUMERIC)
			{
				writer.writeInt8 (fdocaLen);
				writer.writeInt8 (fdocaScale);
			}
			else
			{
				writer.writeInt8 (fdocaScale);
				writer.writeInt8 (fdocaLen);
			}

			// The reader is set back to big-endian after every descriptor.
			reader.setToBigEndian();
		}


		// Fixed closing triplet of 6 bytes (its first byte is its own length), written after all
		// descriptors.
		writer.writeInt8 (0x06);
		writer.writeInt8 (0x71);
		writer.writeInt8 (0xe4);
		writer.writeInt8 (0xd0);
		writer.writeInt8 (0x00);
		writer.writeInt8 (0x01);
    }

   

	// one more than the number of descriptors per group
	private static final int fdocaCompose   = 85;


	/**
	 * Writes one row of parameter values in the form writeFDODSC described: a leading 0x00, then
	 * for each parameter 0xFF if it is null, otherwise a 0x00 indicator followed by the value for
	 * its normalised sqlType. BLOB and CLOB parameters get only a 4-byte length here; their bytes
	 * are not written by this method.
	 */
	public final void writeFDODTA()
		throws SQLException
	{
		try 
		{

			int numColumns = parameterDescriptions.count();

			writer.writeInt8 (0x00);

			for(int j = 0; j <numColumns; j++)
			{
				BaseParameter parameter = parameterDescriptions.get(j+1, 1);
				if (parameter == null)
				{
					parameter = parameterDescriptions.get(j+1, 2);
				}

				if (parameter != null) 
				{
					if (parameter.data == null)
					{

						writer.writeInt8(0xFF);
					} 
					
					else
					{
						if (lobLocParam != null)
						{
							// With a locator descriptor, the indicator byte is written only when
							// its type code is odd.
							if (lobLocParam.fdocaType%2 != 0)
							{
								writer.writeInt8(0x00);
							}
						}
						else
						{
							writer.writeInt8(0x00);
						}

						switch (parameter.sqlType)
						{
						case Types.BIT:  
						{

							if (((Boolean)parameter.data).booleanValue())
							{
							        if (comm.serverOS == 3 || comm.serverOS == 8)
							        {
								   writer.writeInt8(0x31);
								}
						 	        else
							        {
								   writer.writeInt8(0xF1);
								}
							}
							else
							{
							        if (comm.serverOS == 3 || comm.serverOS == 8)
							        {
								   writer.writeInt8(0x30);
								}
							        else
							        {
								   writer.writeInt8(0xF0);
								}
							}
						}
						break;

						case Types.BIGINT:
						// BIGINT goes as an 8-byte integer when enableRealBigint is set, otherwise
						// as a 64-bit double.
						if(comm.enableRealBigint)
					  	  writer.writeInt64(parameter.getLong(comm.exceptions));
						else
						  writer.writeIEEE64BitDouble(parameter.getDouble(comm.exceptions));
						break;

						case Types.LONGVARBINARY:
						case Types.VARBINARY:
						{
							// Type 14 means writeFDODSC left a length-known stream; otherwise the
							// value is a byte array written with a 2-byte length prefix.
							if (parameter.type == 14)
							{
								long length = ((BaseInputStreamWrapper) parameter.data).determineLength();
								writer.writeStreamWithLength16((InputStream) parameter.data, (int) length);
							}
							else
							{
								writer.writeInt16(((byte[]) parameter.data).length);
								writer.writeBytes((byte[]) parameter.data);
							}
						}
						break;

						case Types.BINARY:
						// BINARY values carry no length prefix because the descriptor already
						// holds their length.
						writer.writeBytes((byte[]) parameter.data);
						break;

						case Types.LONGVARCHAR:
						case Types.VARCHAR:
						{
							// Type 18 is a character reader written through the writer's encoding;
							// types 15, 16 and 17 are pre-encoded streams; any other type is a
							// byte array.
							if (parameter.type == 18)
							{
								writer.writeReaderWithLength16((Reader) parameter.data, (int)((BaseCharacterStreamWrapper) parameter.data).determineLength());
							}
							else if (parameter.type != 16 && parameter.type != 15 && parameter.type != 17)
							{
								writer.writeInt16(((byte[]) parameter.data).length);
								writer.writeBytes (((byte[]) parameter.data));
							}
							else
							{
								writer.writeStreamWithLength16(((InputStream) parameter.data), (int) ((BaseInputStreamWrapper) parameter.data).determineLength());
							}
						}

						break;

						case Types.CHAR:
						// Fixed CHAR values carry no length prefix, matching the exact length
						// written into the CHAR descriptor.
						if (parameter.data instanceof BaseInputStreamWrapper)
						{
							writer.writeStream((BaseInputStreamWrapper) parameter.data, (int) ((BaseInputStreamWrapper) parameter.data).determineLength());
						}
						else
						{
							writer.writeBytes((byte[]) parameter.data);
						}
						break;

						case Types.NUMERIC:
						case Types.DECIMAL:
						// Holds the packed decimal bytes built in writeFDODSC.
						writer.writeBytes((byte[]) parameter.data);
						break;

						case Types.INTEGER:
						writer.writeInt32(parameter.getInteger(comm.exceptions));
						break;

						case Types.SMALLINT:
						writer.writeInt16(parameter.getShort(comm.exceptions));
						break;

						case Types.FLOAT:
						case Types.DOUBLE:
						writer.writeIEEE64BitDouble(parameter.getDouble(comm.exceptions));
						break;

						case Types.REAL:
						writer.writeIEEE32BitFloat(((Float)parameter.data).floatValue());
						break;

						case Types.DATE:
						{
							String temp = null;
							temp = parameter.getDate(comm.exceptions).toString();
							writer.writeEncodedString(temp, comm.SingleByteClientTransliterator);
						}
						break;

						case Types.TIME:
						{
							// java.sql.Time prints hh:mm:ss, a form every server reads (Derby
							// reads no other).
							StringBuffer time = new StringBuffer(parameter.getTime(comm.exceptions).toString());
							writer.writeEncodedString(time.toString(), comm.SingleByteClientTransliterator);
						}
						break;

						case Types.TIMESTAMP:
						{
							// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f" with 1 to 9
							// fraction digits. The first 20 characters are kept and the fraction
							// is padded or cut to 6 digits, so "5" becomes "500000" and
							// "123456789" becomes "123456". The separators are then rewritten into
							// the form yyyy-mm-dd-hh.mm.ss.ffffff.
							String tempTimeStamp = parameter.getTimestamp(comm.exceptions).toString();
							int size = 20;
							String timeStampFraction = tempTimeStamp.substring(tempTimeStamp.lastIndexOf(".")+1);
							if (tempTimeStamp.length()>size)
							{
								tempTimeStamp = tempTimeStamp.substring(0,size);
							}
							int maxSize = 6;
							if (timeStampFraction.length() <= maxSize)
							{
								while (timeStampFraction.length()< maxSize)
								{
									timeStampFraction = timeStampFraction + "0";
								}
							}
							else
							{
								timeStampFraction = timeStampFraction.substring(0,maxSize);
							}

							StringBuffer timestamp = new StringBuffer(tempTimeStamp + timeStampFraction);

							timestamp.setCharAt(10, '-');
							timestamp.setCharAt(13, '.');
							timestamp.setCharAt(16, '.');
							writer.writeEncodedString(timestamp.toString(), comm.SingleByteClientTransliterator);
						}

						break;

					case Types.BLOB:
						// Only the stream's byte length is written for a BLOB.
						writer.writeInt32((int) ((BaseInputStreamWrapper) parameter.data).determineLength());
					break;

					case Types.CLOB:
					{
						// Double-byte CLOB lengths are sent in 2-byte units, matching the
						// character count used in writeFDODSC.
						if (doubleByteColumns != null && ((doubleByteColumns[j]) != 0))
						{
							writer.writeInt32((int)((BaseInputStreamWrapper)parameter.data).determineLength() / 2);
						}
						else
						{
							writer.writeInt32((int)((BaseInputStreamWrapper) parameter.data).determineLength());
						}
					}
					break;

					default:
					break;
					}

				}

				}

			}

		}
		catch (UtilException e)
		{
			throw comm.exceptions.getException(e);
		}

	}





	/**
	 * Handles the statement reply code points and passes all others to the superclass. It returns
	 * true to keep processing and false only after a descriptor area read in process mode 3.
	 * Problems found here are stored in exception rather than thrown.
	 */
	public boolean processCodePoint(int codePointLength, int codePoint,
									BaseWarnings warnings) throws SQLException {

		try {
			switch (codePoint) {

			case 0x2115:
				reader.readInt8();
				break;

			case 0x211F:
				// The cursor counts as held open only when the byte is 0xF1.
				if (reader.readUnsignedInt8() == 0xF1)
				{
					isCursorHeldOpen = true;
				}
				break;

			case 0x2202:
				isCursorOpen = false;
				if (continuingQuery)
				{
					// The exception is stored rather than thrown.
					exception = comm.exceptions.getException(7080);
					break;
				}
				reader.readAndDiscardBytes(codePointLength);
				break;

			case 0x220B:
			case 0x2212:
				moreData = false;
				break;

			case 0x220C:
				implConn.endUnitOfWork();
				break;

			case 0x220F:
				reader.readAndDiscardBytes(codePointLength);
				isCursorOpen = false;
				moreData = false;
				break;

			case 0x2411:
				queryDataEndPosition = 0L;
				// extended length: four more length bytes follow
				if (codePointLength == 0x8004)
				{
					reader.readAndDiscardBytes(4);
				}
				// The parts are read in the order they arrive: communications area, the header
				// group from level 7, then the descriptor area.
				processSQLCA(warnings);
				if (comm.SQLAMLevel >= 7)
				{
					processSQLDH(warnings);
				}
				processSQLDA(warnings);
				if (processMode == 3)
				{
					return false;
				}
				return true;

			default:
				return super.processCodePoint(codePointLength, codePoint, warnings);
			}
			return true;

		}
		 catch (UtilException e) {
			 throw comm.exceptions.getException(e);
		 }
	}

	/**
	 * Reads the LOB bytes for one output parameter whose length updateParameterData recorded in
	 * lobLength. A zero length gives an empty LOB without reading anything. discard skips the
	 * bytes instead of keeping them. The result is stored in the parameter as type 20 (character)
	 * or 19 (binary), and readExtendedData is set only when no exception occurred.
	 */
	public void processEXTDTAParam(DRDAParameter param, boolean discard) throws SQLException
	{
		try 
		{
			int reportedLength = (int) param.lobLength;
			boolean isNullData = false;
			if (reportedLength != 0)
			{ 
				int insideLOBStreamLength;
				short tempStreamHeader  = reader.readInt16();
				// this header value means a 4-byte length follows
				if (tempStreamHeader == (short) 0x8008)
				{
					reader.readAndDiscardBytes(2);
					insideLOBStreamLength = reader.readInt32();
				}
				else
				{
					reader.readAndDiscardBytes(2);
					// A normal header counts its own 2 bytes plus the 2 skipped bytes, so a header
					// of 0x0010 leaves 12 payload bytes.
					insideLOBStreamLength = tempStreamHeader-4;

				}

				// A nullable LOB's payload includes one null-indicator byte, which is excluded
				// from the data length.
				if (param.isNullable)
				{
					insideLOBStreamLength--;
				}

				if (param.isNullable && comm.SQLAMLevel >= 7)
				{
					isNullData = reader.readUnsignedInt8() == 255;
				}
				if (discard) 
				{
					reader.readAndDiscardBytes(insideLOBStreamLength);
				}
				else
				{
					long position = 0;
					lobBuffer = new UtilPagedTempBuffer();

					if (!isNullData)
					{

						// Character data is decoded with the parameter's transliterator, swapped
						// in temporarily, and stored as UCS-2 bytes in chunks of 8192 characters.
						// The reader's own transliterator is restored afterwards.
						if (param.baseParam.sqlType == Types.CLOB)
						{
							int c = 0;
							char buffer[] = new char[8192];
							UtilTransliterator currTransliterator = reader.getTransliterator();
							reader.setTransliterator(param.baseParam.transliterator);
	
							Reader inStream = reader.getReader(insideLOBStreamLength);
							while (c != -1) 
							{
								c = inStream.read(buffer, 0, 8192);
								if (c != -1)
								{
									position += lobBuffer.write(position, DRDAUtil.UCS2CharsToBytes(buffer,c));
								}
							}
							param.baseParam.setData(20, new DB2ImplClob(implConn, lobBuffer, param.baseParam.transliterator ));
							reader.setTransliterator(currTransliterator);
						}
						else
						{
							int tot = 0;
							byte[] buffer = new byte[16384];
							while (insideLOBStreamLength > 0) 
							{
								// Reads at most the remaining length per pass, so no bytes beyond
								// this LOB are consumed; tot is the number of bytes actually read.
								tot = reader.readBytes(buffer, 0, Math.min(buffer.length, insideLOBStreamLength));
								position += lobBuffer.write(position, buffer, 0, tot);

								insideLOBStreamLength -= tot;
							}
							param.baseParam.setData(19, new DB2ImplBlob(reportedLength, implConn, lobBuffer ));
						}

					}
					else
					{
						if (param.baseParam.sqlType == Types.CLOB)
						{
							param.baseParam.setData(20, new DB2ImplClob(implConn, lobBuffer, param.baseParam.transliterator ));
						}
						else
						{
							param.baseParam.setData(19, new DB2ImplBlob(0L, implConn, lobBuffer ));
						}
					}
				}

			}
			else 
			{
				lobBuffer = new UtilPagedTempBuffer();
				if (param.baseParam.sqlType == Types.CLOB)
				{
					param.baseParam.setData(20, new DB2ImplClob(implConn, lobBuffer, param.baseParam.transliterator ));
				}
				else
				{
					param.baseParam.setData(19, new DB2ImplBlob(0L, implConn, lobBuffer ));
				}
			}

		}
		catch (Exception e ) 
		{
			throw comm.exceptions.getException(e);
		}
		param.readExtendedData = true;
	}	



	/**
	 * Walks descriptor triplets until length bytes have been used or the read position becomes 0.
	 * Each triplet starts with a length byte that counts itself and the type byte. The descriptor
	 * triplets hand reading over to updateParameterDescriptions or updateColumnDescriptions, which
	 * read the descriptors for every parameter or column themselves. 0x78 triplets record early
	 * descriptors for later type and code-page mapping.
	 */
	public final void processFDODSC(int length, boolean isSPParameterDesc) 
		throws UtilException
	{
        int endPosition =(int)reader.getCurrentReadPosition() + length;
  
        do
        {
            int tripletLength = reader.readUnsignedInt8();
            byte tripletType = reader.readInt8();
   
            // After subtracting the two header bytes, the length covers only the body: the 6-byte
            // trailer triplet gives 4.
            tripletLength -= 2;
            
            switch (tripletType) 
            {
				case 0x70:
				case 0x71:
					reader.readAndDiscardBytes(tripletLength);
				break;

	            case 0x76:
	               reader.readAndDiscardBytes(1);
					if (isSPParameterDesc)
					{
						updateParameterDescriptions();
					}
					else
					{
						updateColumnDescriptions();
					}
				break;


				case 0x78:
					reader.readAndDiscardBytes(2);

					byte[] byte2 = new byte[2];
					reader.readBytes(byte2, 0, byte2.length);
					if (byte2[0] == 1)
					{
						short replacementType = reader.readUnsignedInt8();
						reader.readInt8(); 
						reader.readInt8(); 
						// Layout: [0] is the type code later matched against a column's type byte,
						// [1] the replacement type read first, and [3] a 4-byte value used as the
						// column's code page when it is non-zero.
						int[] vals = {0,0,0,0,0,0,0}; 
						vals[0] = reader.readUnsignedInt8();
						vals[1] = replacementType;
						vals[2] = reader.readUnsignedInt8();
						vals[3] = reader.readInt32();
						vals[4] = reader.readInt8();
						vals[5] = reader.readInt8();
						vals[6] = reader.readUnsignedInt16();
 
						if (fdocaMap==null)
						{
							fdocaMap = new Vector();
						}

						fdocaMap.addElement(vals);	

						hasEarlyDesc = true;
					}
					else
					{
						reader.readInt8();
					}
					break;
	
				case 0x7F:
					if (isSPParameterDesc)
					{
						updateParameterDescriptions();
					}
					else
					{
						updateColumnDescriptions();
					}
					break;

				default:
					String[] arg = {Integer.toHexString(tripletType)};
					// An unknown triplet is recorded as an exception with its hex type and
					// skipped, and the walk goes on.
					exception = comm.exceptions.getException(7073, arg);
	                reader.readAndDiscardBytes(tripletLength);
				break;
            }

        }while (reader.getCurrentReadPosition() < endPosition && reader.getCurrentReadPosition() != 0);
  
        
    }

    
	/**
	 * Early descriptors recorded by processFDODSC. setToPrepared and reset clear the list, but
	 * only reset clears hasEarlyDesc.
	 */
	private Vector fdocaMap;
	private boolean hasEarlyDesc;

	/**
	 * Reads one type byte and the type-specific length fields for every column in order. Before
	 * every group of 84 columns after the first, it skips the 3-byte continuation header, as laid
	 * out in writeFDODSC. From each type byte it sets the JDBC type, nullability, transliterator
	 * and size fields.
	 */
	public void updateColumnDescriptions() throws UtilException
	{
		int numColumns    = 0;
		
        DRDAColumn   column;
	      
	    numColumns =  columnDescriptions.count(0);
	   
	    for(int i = 0; i < numColumns ; i++)
        { 
			int index = -1;
			boolean indexFound = false;
			if (( i % (fdocaCompose - 1)) == 0)
			{
				if ( i != 0)
					reader.readAndDiscardBytes(3);
			}
				
			column = (DRDAColumn) columnDescriptions.get(i+1);

			column.fdocaType = reader.readUnsignedInt8();
	
            
			if (hasEarlyDesc)
			{
				int mapSize = fdocaMap.size();
				// The loop does not stop at the first match, so when several early descriptors
				// match, the last one wins.
				for (int x = 0; x < mapSize; x++)
				{
					if (((int[]) fdocaMap.get(x))[0] == column.fdocaType)
					{
						indexFound = true;
						index = x;

						column.fdocaType = ((int[]) fdocaMap.get(x))[1];
					}
				}
			}

			// With CLOB columns present and full-size LOBs off, columns already typed CLOB keep
			// that type; all other columns take the type mapped from the type byte.
			if (hasClobColumns && !comm.enableFullSizeLobs)
			{
				if (column.type != Types.CLOB)
				{
					column.type = DRDAUtil.Drda2JdbcType(column.fdocaType);
				}
			}
			else
			{
				column.type = DRDAUtil.Drda2JdbcType(column.fdocaType);
			}

			column.fdocaScale = 0;
			column.setLongDataBuffer();

			// Type codes come in pairs where the odd code marks a nullable value;
			// updateParameterData and processSQLDA use the same parity rule.
			if (column.fdocaType % 2 == 0)
			  column.isNullable = 0;
			else	
			  column.isNullable = 1;

			if (column.transliterator == null)
			{
				column.transliterator = comm.SingleByteServerTransliterator;
			}

			// an early descriptor may carry its own code page
			if (indexFound && ((int[]) fdocaMap.get(index))[3] != 0)
			{
				column.transliterator = comm.transliteratorPool.getTransliteratorForCodePage(Integer.toString(((int[]) fdocaMap.get(index))[3]));
			}

			switch (column.type)
			{
			case Types.BIGINT:  
               	column.fdocaLen = reader.readInt16();
               	column.precision = 20;
               	column.displaySize = 21;

			break;

			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:

				column.fdocaLen = reader.readInt16();
				column.precision = column.fdocaLen;

				column.displaySize = column.fdocaLen * 2;
				column.isSigned = false;

			break;

			// The character cases set case sensitivity and then fall into default. The NUMERIC and
			// DECIMAL labels below default still match normally.
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
				column.isCaseSensitive = true;
			default:
				
				column.fdocaLen = reader.readInt16();

				column.precision = column.fdocaLen;
				column.displaySize = column.fdocaLen;
				column.isSigned = false;

				if (column.type == Types.TIMESTAMP)
				{
					column.scale = 6;
				}
				else
				{
					column.scale = column.fdocaScale;
				}

			break;

		  // NUMERIC reads precision and scale as single bytes and uses one byte per digit.
		  case Types.NUMERIC:
               column.precision = reader.readInt8();
               column.fdocaLen = column.precision;
               column.fdocaScale = reader.readInt8();
               column.scale = column.fdocaScale;

               column.displaySize = column.precision + 3;

          break;

          case Types.DECIMAL:
               column.precision = reader.readInt8();
               // Packed digits plus a sign nibble take precision / 2 + 1 bytes: precision 7 gives
               // 4 bytes, and precision 8 gives 5.
               column.fdocaLen = column.precision / 2 + 1;
               column.fdocaScale = reader.readInt8();
               column.scale = column.fdocaScale;

               column.displaySize = column.precision + 3;

          break;
             
			case Types.INTEGER:
               column.fdocaLen = reader.readInt16();
               column.precision = 10;
               column.displaySize = 11;

			break;

            case Types.SMALLINT:
            
               column.fdocaLen = reader.readInt16();
               column.precision = 5;
               column.displaySize = 6;

			break;
   
			case Types.FLOAT:
			case Types.DOUBLE:

               	column.fdocaLen = reader.readInt16();
               	column.precision = 15;
               	column.displaySize = column.precision + 7;

			break;

			case Types.REAL:

				column.fdocaLen = reader.readInt16();
				column.precision = 7;
               	column.displaySize = column.precision + 6;

			break;

			case Types.BLOB:
			  // Below level 7, LOB columns set useOUTOVRlob. The 2-byte length is read and dropped
			  // because the column holds no inline size.
			  if (comm.SQLAMLevel < 7)
			  { 
				  useOUTOVRlob= true;
			  }

			  reader.readUnsignedInt16();

                          column.isSigned = false;
      
			hasLobCols = true;

			break;

			// With full-size LOBs a CLOB is handled like a BLOB; otherwise it is kept as a
			// length-limited character column and hasClobColumns is set.
			case Types.CLOB:
			  if (comm.enableFullSizeLobs)
			  {
				  if (comm.SQLAMLevel < 7)
				  { 
					  useOUTOVRlob= true;
				  }

				  reader.readUnsignedInt16();
				  column.isSigned = false;
				  column.isCaseSensitive = true;
				  hasLobCols = true;
				  break;
			  }

			  hasClobColumns = true;
			  column.isCaseSensitive = true;
			  column.fdocaLen = reader.readInt16();
			  column.precision = column.fdocaLen;
			  column.displaySize = column.fdocaLen;
			  column.scale = column.fdocaScale;
			  column.isSigned = false;

			break;
			}
		}
		return;
	}

	/**
	 * Reads a type byte and length for each parameter: one-byte precision and scale for decimals,
	 * a 2-byte length otherwise. It appends a DRDAParameter for each to storedProcedureParams,
	 * preferring the output side so that in/out parameters count as outputs. The list is only
	 * emptied by setToPrepared and reset, so calling this twice without either appends duplicates.
	 */
	public final void updateParameterDescriptions() throws UtilException
	{
		int i;
		BaseParameter param;
		boolean isOutput;
		int placeholderFields = parameterDescriptions.count();
		short desType = 0;
		int desLength = 0;
		byte desScale = 0;

		for (i = 0; i < placeholderFields; i++)
		{
	      
			if (( i % (fdocaCompose - 1)) == 0)
			{
				if ( i != 0)
				{
					reader.readAndDiscardBytes(3);
				}
			} 

			param = parameterDescriptions.getOutput(i+1);
			isOutput = true;
			if (param == null)
			{
				param = parameterDescriptions.getInput(i+1);
				isOutput = false;
			}

			desType = reader.readUnsignedInt8();
						
			switch (DRDAUtil.Drda2JdbcType(desType))
			{
			case Types.NUMERIC:
			case Types.DECIMAL:

				desLength = reader.readInt8();
				desScale = reader.readInt8();
			break;

			default:
				desScale = 0;
				desLength = reader.readUnsignedInt16();
			break;
			}

			if (storedProcedureParams == null)
			{
				storedProcedureParams = new Vector();
			}

			storedProcedureParams.add(new DRDAParameter(param, desType, desLength, desScale, isOutput));
		}
		return;
	}

	/**
	 * Reads one row of output values in storedProcedureParams order. A first byte of -1 marks the
	 * whole row null; otherwise each nullable parameter has its own indicator, where 0xFF or 0x80
	 * means null. Multi-byte numbers follow the server byte order, and the reader is set back to
	 * big-endian after every parameter.
	 */
	public final void updateParameterData() throws UtilException
	{
		DRDAParameter param;
		int jdbcType;
		boolean isNull = false;
		boolean rowIsNull = (reader.readInt8() == -1);
		
		int storedProcedureParamsSize = storedProcedureParams.size();

		for (int y = 0; y < storedProcedureParamsSize; y++)
		{
			param = (DRDAParameter) storedProcedureParams.get(y);
			param.isNullable = param.fdocaType % 2 != 0;
			isNull = false;

			if (param.isNullable && !rowIsNull) 
			{
				short nullByte = reader.readUnsignedInt8();
				if (nullByte == 0xFF || nullByte == 0x80)
				{
					isNull = true;
				}
			}
			jdbcType = DRDAUtil.Drda2JdbcType(param.fdocaType);

			if (isNull || rowIsNull) 
			{
				// Only output parameters are changed for a null value; input parameters keep their
				// data.
				if (param.isOutParam)
				{
					param.baseParam.data = null;
					param.baseParam.type = BaseData.getJavaObjectType(null, param.baseParam.sqlType);
				}
			}
			else 
			{
				switch (jdbcType) 
				{
				case Types.BIGINT:
					if (!comm.isServerBigEndianOS)
					{
						reader.setToLittleEndian();
					}

					param.baseParam.setData(5, new Long(reader.readInt64()));

				break;

				case Types.LONGVARBINARY:
				case Types.VARBINARY:
				{
					// Variable binary values have a 2-byte length followed by that many bytes; a
					// zero length gives an empty array.
					short len =  reader.readInt16();
					byte[] b = new byte [len];
			                
					if (len != 0)
					{
						reader.readBytes(b, 0, len);
					}
					param.baseParam.setData(2, b);
				}
				break;

				case Types.BINARY:
				{
					byte[] b = new byte[param.fdocaLen];
					reader.readBytes(b, 0, param.fdocaLen);
					param.baseParam.setData(2, b);
				}
				break;

				case Types.LONGVARCHAR:
				case Types.VARCHAR:
				{
					short len = reader.readInt16();
					param.baseParam.setData(10, reader.readEncodedString(len, comm.SingleByteServerTransliterator));
				}
				break;

				case Types.CHAR:
				param.baseParam.setData(10, reader.readEncodedString(param.fdocaLen, comm.SingleByteServerTransliterator));
				break;

				// Zoned form: fdocaLen - 1 digit characters are read as text, then a last byte
				// whose high nibble is the sign (0xD negative) and whose low nibble is the last
				// digit. For example "12" followed by 0xD3 with scale 2 gives -1.23.
				case Types.NUMERIC:
				{   
					int paramlen = param.fdocaLen;

					if (!comm.isServerBigEndianOS)
					{
						reader.setToLittleEndian();
					}
					StringBuffer buf = new StringBuffer(reader.readEncodedString(paramlen -1, comm.SingleByteServerTransliterator));
					byte lastByte = reader.readInt8();
					int sign = (lastByte >>> 4) & 0x0F;
					if (sign == 0x0D)
					{
						buf.insert(0, '-');
					}
					buf.append(String.valueOf(lastByte & 0x0F));
			   
					param.baseParam.setData(8, new BigDecimal(new BigInteger(buf.toString()), param.fdocaScale));
				}
				break;

				case Types.DECIMAL:
				{
					// packed decimal: two digits per byte, sign in the last nibble
					int byteCount = param.fdocaLen / 2 + 1;
					byte[] packed = new byte[byteCount];
					if (!comm.isServerBigEndianOS)
					{
						reader.setToLittleEndian();
					}
					reader.readBytes(packed, 0, byteCount);
					StringBuffer buf = new StringBuffer();
					if ((packed[byteCount - 1] & 0x0F) == 0x0D)
					{
						buf.append('-');
					}
					for (int x = 0; x < byteCount - 1; x++)
					{
						byte b = packed[x];
						buf.append(b >>> 4 & 0x0F).append(b & 0x0F);
					}
					buf.append(String.valueOf(packed[byteCount - 1] >>> 4 & 0x0F));

					param.baseParam.setData(8, new BigDecimal(new BigInteger(buf.toString()), param.fdocaScale));
				}
				break;

			case Types.INTEGER:

				if (!comm.isServerBigEndianOS)
				{
					reader.setToLittleEndian();
				}
				param.baseParam.setData(4, new Integer(reader.readInt32()));

			break;

			case Types.SMALLINT:
				if (!comm.isServerBigEndianOS)
				{
					reader.setToLittleEndian();
				}
				param.baseParam.setData(3, new Short(reader.readInt16()));

			break;

			case Types.FLOAT:
			case Types.DOUBLE:

				if (!comm.isServerBigEndianOS) 
				{
					reader.setToLittleEndian();
				}
				// For serverOS 3 the raw bits are converted by drdaUtil before
				// Double.longBitsToDouble; other servers send standard doubles.
				if (comm.serverOS == 3)
				{
					long ieeeBits = drdaUtil.ibm2IeeeDoubleFloat(reader.readInt64());
					param.baseParam.setData(7, new Double(Double.longBitsToDouble(ieeeBits)));
				}
				else
				{
					param.baseParam.setData(7, new Double(reader.readIEEE64BitDouble()));
				}

			break;

			case Types.REAL:

				if (!comm.isServerBigEndianOS)
				{
					reader.setToLittleEndian();
				}
				if (comm.serverOS == 3)
				{
					int ieeeBits = drdaUtil.ibm2IeeeSingleFloat(reader.readInt32());
					param.baseParam.setData(6, new Float(Float.intBitsToFloat(ieeeBits)));
				}
				else
				{
					param.baseParam.setData(6, new Float(reader.readIEEE32BitFloat()));
				}

			break;

				case Types.DATE:
				{
					Date tempDate = null;
					if (isStoredProcedure)
					{
						String temp    = reader.readEncodedString(param.fdocaLen, comm.SingleByteServerTransliterator);

						// convert MM/DD/YYYY style values to YYYY-MM-DD
						if (temp.charAt(4) != '-')
						{
							StringBuffer dateFormat   = new StringBuffer(10);

							dateFormat.append(temp.substring(6));
							dateFormat.append('-');
							dateFormat.append(temp.substring(0,2));
							dateFormat.append('-');
							dateFormat.append(temp.substring(3,5));
							tempDate = Date.valueOf(dateFormat.toString());
						}
						else
							tempDate = Date.valueOf(temp);
					}
					else
					{
						tempDate = Date.valueOf(reader.readEncodedString(param.fdocaLen, comm.SingleByteServerTransliterator));
					}

					param.baseParam.setData(11, tempDate);
				}
				break;

				case Types.TIME:
				{
					StringBuffer timeFormat = new StringBuffer(reader.readEncodedString(param.fdocaLen, comm.SingleByteServerTransliterator));

					// The separators at positions 2 and 5 are forced to ':' so that Time.valueOf
					// accepts values sent with other separators.
					timeFormat.setCharAt(2, ':');
					timeFormat.setCharAt(5, ':');
					param.baseParam.setData(12, Time.valueOf(timeFormat.toString()));
				}
				break;

				case Types.TIMESTAMP:
				{
					StringBuffer tstmpFormat = new StringBuffer(reader.readEncodedString(param.fdocaLen, comm.SingleByteServerTransliterator));

					// Reverses the timestamp form written by writeFDODTA: positions 10, 13 and 16
					// become ' ', ':' and ':' for Timestamp.valueOf.
					tstmpFormat.setCharAt(10, ' ');
					tstmpFormat.setCharAt(13, ':');
					tstmpFormat.setCharAt(16, ':');
					param.baseParam.setData(13, Timestamp.valueOf(tstmpFormat.toString()));
				}

				break;

			case Types.BLOB:

				// Only the LOB length is in the row; processEXTDTAParam reads the bytes later
				// because hasExtendedData is set.
				param.lobLength = reader.readUnsignedInt32();
				param.hasExtendedData = true;

			break;

			case Types.CLOB:
				param.lobLength = reader.readUnsignedInt32();
				param.hasExtendedData = true;
				// 0xCC and 0xCD are the codes processSQLDA assigns to double-byte CLOB columns.
				// They get the double-byte transliterator and a CLOB sqlType; any other CLOB is
				// decoded with the single-byte transliterator.
				if ((param.fdocaType != 0xCC) && (param.fdocaType != 0xCD))
				{
					param.baseParam.transliterator = comm.SingleByteServerTransliterator;
					break;
				}
				param.baseParam.transliterator = comm.DoubleByteServerTransliterator;
				param.baseParam.sqlType = jdbcType;

			break;

			default:
			break;
			}

			reader.setToBigEndian();
		}
	}
	}

	/**
	 * Below level 7 it reads a column count and, for each column, a name, a label and two skipped
	 * length-prefixed fields, building CHAR columns with no further type data. From level 7 it
	 * reads the header group and descriptor area with the connection's warnings.
	 */
	public final void processSQLCINRD() throws UtilException, SQLException
	{
		if (comm.SQLAMLevel < 7)
		{
			if (!comm.isServerBigEndianOS)
			{
				reader.setToLittleEndian();
			}
			short numColumns = reader.readInt16();
			columnDescriptions = null;
			columnDescriptions = new BaseColumns();
			reader.setToBigEndian();
			for (int i = 0; i < numColumns; i++)
			{
				DRDAColumn column = new DRDAColumn(Types.CHAR);
				column.baseDataObj = new BaseData(10, null);
				column.name = reader.readMutuallyExclusiveFDOCAString(Integer.toString(i + 1));
				column.label = reader.readMutuallyExclusiveFDOCAString(column.name);
				reader.readAndDiscardBytes(reader.readInt16());
				reader.readAndDiscardBytes(reader.readInt16());
				columnDescriptions.add(column);
				reader.setToBigEndian();
			}
			return;
		}
		processSQLDH(implConn.warnings);
		processSQLDA(implConn.warnings);
	}

	/**
	 * Reads a column count, then for each column the precision, scale, length (8 bytes from level
	 * 6, 4 before) and type in server byte order, followed by a big-endian CCSID. In process mode
	 * 4 each column is converted into the matching parameter info, and columnDescriptions is
	 * neither rebuilt nor extended.
	 */
	public final void processSQLDA(BaseWarnings warnings) throws UtilException, SQLException
	{
		if (!comm.isServerBigEndianOS)
		{
			reader.setToLittleEndian();
		}
		short numColumns = reader.readInt16();
		if (processMode != 4)
		{
			columnDescriptions = null;
			columnDescriptions = new BaseColumns();
		}
		for (int i = 0; i < numColumns; i++)
		{
			if (!comm.isServerBigEndianOS)
			{
				reader.setToLittleEndian();
			}
			short sqlPrecision = reader.readInt16();
			short sqlScale = reader.readInt16();
			int sqlLength;
			if (comm.SQLAMLevel >= 6)
			{
				sqlLength = (int) reader.readInt64();
			}
			else
			{
				sqlLength = reader.readInt32();
			}
			short sqlType = reader.readInt16();
			// The two double-byte type codes are remembered by column index; the array is sized to
			// numColumns the first time one appears, and other entries stay 0.
			if (sqlType == 0x19C || sqlType == 0x19D)
			{
				if (doubleByteColumns == null)
				{
					doubleByteColumns = new int[numColumns];
				}
				doubleByteColumns[i] = sqlType;
			}
			reader.setToBigEndian();
			short ccsid = reader.readInt16();
			// A CCSID of 65535 marks binary data; binary or zero CCSIDs use the default
			// transliterator, and a connection code page override replaces either choice.
			boolean isBinaryCcsid = (ccsid & 0xffff) == 65535;
			int jdbcType = drdaUtil.DB2ToJdbcType(sqlType, isBinaryCcsid, sqlLength);
			DRDAColumn column = new DRDAColumn(jdbcType);
			column.typeName = drdaUtil.getDB2TypeName(sqlType, isBinaryCcsid, sqlLength);
			if (ccsid != 0 && !isBinaryCcsid)
			{
				column.transliteratorCharSet = Integer.toString(ccsid);
				column.transliterator = comm.transliteratorPool.getTransliteratorForCodePage(column.transliteratorCharSet);
			}
			else
			{
				column.transliterator = comm.defaultCCSIDTransliterator;
			}
			if (implConn.codePageOverride != null)
			{
				column.transliteratorCharSet = implConn.codePageOverride;
				column.transliterator = comm.transliteratorPool.getTransliteratorForCodePage(column.transliteratorCharSet);
			}
			if (sqlType % 2 == 0)
			{
				column.isNullable = 0;
			}
			else
			{
				column.isNullable = 1;
			}
			column.baseDataObj = new BaseData(10, null);

			switch (jdbcType)
			{
			case Types.BIGINT:
				column.fdocaLen = sqlLength;
				column.precision = 20;
				column.displaySize = 21;
				break;

			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
				column.fdocaLen = sqlLength;
				column.precision = sqlLength;
				column.displaySize = sqlLength * 2;
				column.isSigned = false;
				break;

			case Types.NUMERIC:
			case Types.DECIMAL:
				column.precision = sqlPrecision;
				column.scale = sqlScale;
				column.displaySize = column.precision + 3;
				column.fdocaLen = column.precision / 2 + 1;
				break;

			case Types.INTEGER:
				column.fdocaLen = sqlLength;
				column.precision = 10;
				column.displaySize = 11;
				break;

			case Types.SMALLINT:
				column.fdocaLen = sqlLength;
				column.precision = 5;
				column.displaySize = 6;
				break;

			case Types.FLOAT:
			case Types.DOUBLE:
				column.fdocaLen = sqlLength;
				column.precision = 15;
				column.displaySize = column.precision + 7;
				break;

			case Types.REAL:
				column.fdocaLen = sqlLength;
				column.precision = 7;
				column.displaySize = column.precision + 6;
				break;

			// Double-byte CLOBs get the type codes updateParameterData checks, then fall through
			// so that their size fields come from sqlLength like character columns.
			case Types.CLOB:
				if (!comm.enableFullSizeLobs)
				{
					hasClobColumns = true;
				}
				if (sqlType == 0x19C)
				{
					column.fdocaType = 0xCD;
				}
				else if (sqlType == 0x19D)
				{
					column.fdocaType = 0xCC;
				}
				// fall through
			case Types.LONGVARCHAR:
			case Types.CHAR:
			case Types.VARCHAR:
				column.isCaseSensitive = true;
				// fall through
			default:
				column.fdocaLen = sqlLength;
				column.precision = sqlLength;
				column.displaySize = sqlLength;
				column.isSigned = false;
				if (jdbcType == Types.TIMESTAMP)
				{
					column.scale = 6;
				}
				else
				{
					column.scale = sqlScale;
				}
				break;
			}

			// Below level 7 the names are inline, with user-type data read only from level 6; from
			// level 7 they sit in the optional group read by processSQLDOPT.
			if (comm.SQLAMLevel < 7)
			{
				column.name = reader.readMutuallyExclusiveFDOCAString(Integer.toString(i + 1));
				column.label = reader.readMutuallyExclusiveFDOCAString(column.name);
				reader.readAndDiscardBytes(reader.readInt16());
				reader.readAndDiscardBytes(reader.readInt16());
				if (comm.SQLAMLevel >= 6)
				{
					processSQLUDT(column, warnings);
				}
			}
			else
			{
				processSQLDOPT(column, i, warnings);
			}

			if (processMode == 4)
			{
				// Requires a parameter info for every column index the reply describes.
				drdaUtil.convertColumnDescToParamDesc(column, parameterDescriptions.getParameterInfo(i));
			}
			else
			{
				columnDescriptions.add(column);
			}
		}
	}

	public final void processSQLDH(BaseWarnings warnings) throws UtilException, SQLException
	{
		// A first byte of 255 marks the group as absent; otherwise its fields are read and
		// dropped.
		if (reader.readUnsignedInt8() != 255)
		{
			reader.readAndDiscardBytes(2);
			reader.readAndDiscardBytes(2);
			reader.readAndDiscardBytes(2);
			reader.readAndDiscardBytes(2);
			reader.readAndDiscardBytes(2);
			reader.readAndDiscardBytes(2);
			reader.readAndDiscardBytes(reader.readInt16());
			reader.readMutuallyExclusiveFDOCAString(implConn.user);
		}
	}

	/**
	 * Optional per-column group: the name defaults to the 1-based column number and the label to
	 * the name. It is followed by the user-type and extended groups in that order.
	 */
	public final void processSQLDOPT(DRDAColumn column, int index, BaseWarnings warnings)
		throws UtilException, SQLException
	{
		if (reader.readUnsignedInt8() != 255)
		{
			reader.readAndDiscardBytes(2);
			column.name = reader.readMutuallyExclusiveFDOCAString(Integer.toString(index + 1));
			column.label = reader.readMutuallyExclusiveFDOCAString(column.name);
			reader.readAndDiscardBytes(reader.readInt16());
			reader.readAndDiscardBytes(reader.readInt16());
			processSQLUDT(column, warnings);
			processSQLDX(column, index, warnings);
		}
	}

	public final void processSQLUDT(DRDAColumn column, BaseWarnings warnings) throws UtilException, SQLException
	{
		// A first byte of 255 marks the group as absent; from level 7 it holds 4 bytes and five
		// length-prefixed fields, before that only two.
		if (reader.readUnsignedInt8() != 255)
		{
			if (comm.SQLAMLevel >= 7)
			{
				reader.readAndDiscardBytes(4);
				reader.readAndDiscardBytes(reader.readInt16());
				reader.readAndDiscardBytes(reader.readInt16());
				reader.readAndDiscardBytes(reader.readInt16());
				reader.readAndDiscardBytes(reader.readInt16());
				reader.readAndDiscardBytes(reader.readInt16());
			}
			else
			{
				reader.readAndDiscardBytes(reader.readInt16());
				reader.readAndDiscardBytes(reader.readInt16());
			}
		}
	}

	public final void processSQLDX(DRDAColumn column, int index, BaseWarnings warnings)
		throws UtilException, SQLException
	{
		if (reader.readUnsignedInt8() != 255)
		{
			// A first 2-byte field of 1 marks a key column, and a non-zero third field marks
			// auto-increment; the table name is the only string kept.
			if (reader.readInt16() == 1)
			{
				column.isKey = true;
			}
			reader.readAndDiscardBytes(2);
			if (reader.readInt16() != 0)
			{
				column.isAutoIncrement = true;
			}
			reader.readAndDiscardBytes(2);
			reader.readAndDiscardBytes(reader.readInt16());
			reader.readAndDiscardBytes(reader.readInt16());
			reader.readAndDiscardBytes(reader.readInt16());
			column.tableName = reader.readMutuallyExclusiveFDOCAString(null);
			reader.readAndDiscardBytes(reader.readInt16());
			reader.readAndDiscardBytes(reader.readInt16());
			reader.readAndDiscardBytes(reader.readInt16());
			reader.readAndDiscardBytes(reader.readInt16());
		}
	}

	/**
	 * 1-based positions of the parameters writeFDODSC sent as LOBs with data, in order;
	 * lobInsertPos is the next free slot, and the array holds 84 entries.
	 */
	int [] lobColumns = new int[84];
	int lobInsertPos = 0;

	/**
	 * Indexed from 0 by column or parameter position; each entry holds the double-byte type code
	 * found by processSQLDA, or 0.
	 */
	int[] doubleByteColumns;
	public int numResultSets;

	public int queryDataLen;

	public boolean reExecutingWithClobSubstitution;

	public  boolean reExecutingWithParamInfos;
	public DB2ImplResultSet [] resultSetArray;
	/**
	 * Set when CLOB columns are described while full-size LOBs are off; it makes
	 * updateColumnDescriptions keep columns already typed CLOB.
	 */
	public boolean hasClobColumns = false;
	/**
	 * One DRDAParameter per procedure parameter, in order, built by updateParameterDescriptions
	 * and filled by updateParameterData.
	 */
	public Vector storedProcedureParams;

}
