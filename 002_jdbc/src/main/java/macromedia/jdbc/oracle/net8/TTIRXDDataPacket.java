package macromedia.jdbc.oracle.net8;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

import macromedia.jdbc.base.BaseBlob;
import macromedia.jdbc.base.BaseCharacterStreamWrapper;
import macromedia.jdbc.base.BaseClob;
import macromedia.jdbc.base.BaseColumns;
import macromedia.jdbc.base.BaseExceptions;
import macromedia.jdbc.base.BaseParameter;
import macromedia.jdbc.base.BaseParameters;
import macromedia.jdbc.oracle.OracleColumn;
import macromedia.jdbc.oracle.OracleImplBlob;
import macromedia.jdbc.oracle.OracleImplClob;
import macromedia.jdbc.oracle.OracleImplResultset;
import macromedia.jdbc.oracle.OracleImplStatement;
import macromedia.util.UtilException;

/**
 * Moves row data both ways: streamOut writes bind values from params, and streamIn fills either
 * result columns or output parameters, depending on the last constructor or reset call.
 */
public class TTIRXDDataPacket extends TTIDataPacket {
    
    private static String footprint = "$Revision:   3.22.1.3  $";
    
    private BaseColumns cols = null;
    
    private BaseParameters params = null;

    private OracleImplStatement myImplStatement = null;
    
    private BaseExceptions baseexcepts;
    
    /**
     * Set only by streamOut and streamIn. The append and read helpers below use whatever these
     * hold, so they are null before the first stream call.
     */
    private OracleDataConsumer writerInUse = null;
    private OracleDataProvider readerInUse = null;    
    
    private boolean bIsProcParameters = false;
    
    // reusable per-column read buffers
    private byte[][][] bytebufferarray = null;
    
    public OracleDataProvider getReader() {
	return readerInUse;
    }
    
    public TTIRXDDataPacket() {
	TTCCode = 0x07;
    }

    public TTIRXDDataPacket(int code) {
	TTCCode = code;
    }


    public TTIRXDDataPacket(BaseColumns cols) {
	this.cols = cols;
	TTCCode = 0x07;
	
	// One reusable buffer set per column, indexed in streamIn by column position minus one.
	bytebufferarray = new byte[this.cols.count(0)][21][];
    }

    public void reset(BaseColumns cols) {
	this.cols = cols;
	// Buffers only ever grow, so a later result with fewer columns keeps the larger array.
	if (cols.count(0) > bytebufferarray.length) {
	    bytebufferarray = new byte[cols.count(0)][21][]; 
	}
	// streamOut looks only at params, so clearing it keeps stale bind values from being written.
	this.params = null;
	TTCCode = 0x07;
    }
    
    public TTIRXDDataPacket(BaseParameters params, OracleImplStatement myImplStatement, boolean bIsProcParameters) {
	this.myImplStatement = myImplStatement;
	this.params = params;
	TTCCode = 0x07;
	this.bIsProcParameters = bIsProcParameters;
    }

    public void reset(BaseParameters params, OracleImplStatement myImplStatement, boolean bIsProcParameters) {
	this.myImplStatement = myImplStatement;
	this.params = params;
	// streamIn tests cols before params, so cols must be cleared for the output parameters to be
	// read.
	this.cols = null;
	TTCCode = 0x07;
	this.bIsProcParameters = bIsProcParameters;
    }
    
    public void setBaseExceptions(BaseExceptions baseexcepts) {
	this.baseexcepts = baseexcepts;
    }
    
    public void appendRXDData(byte data[], int offset, int length, BaseExceptions except) throws SQLException {
	try {
	    writeCLR(writerInUse, data, offset, length);
	} catch (UtilException oe) {
	    throw except.getException(oe);
	}
    }

    public void appendRXDData(byte data[], BaseExceptions except) throws SQLException {
	try {
	    writeCLR(writerInUse, data);
	} catch (UtilException oe) {
	    throw except.getException(oe);
	}
    }

    
    /**
     * Fills data from index indicator to the end of the array and returns the count read.
     */
    public int readRXDDataInBuffer(byte data[], int indicator, BaseExceptions except) throws SQLException {
	int numberRead = 0;
	try {
	    numberRead = readCLRInBuf(readerInUse, data, indicator, data.length-indicator);
	    return numberRead;
	} catch (UtilException oe) {
	    throw except.getException(oe);
	}
    }

    public int readRXDDataInBuffer(byte data[], BaseExceptions except) throws SQLException {
	int numberRead = 0;
	try {
	    numberRead = readCLRInBuf(readerInUse, data, data.length);
	    return numberRead;
	} catch (UtilException oe) {
	    throw except.getException(oe);
	}
    }
    
    
    /**
     *  Reads an extra length before reading the long data.
     */
    public int readExtraLongLen(BaseExceptions except) throws SQLException {
	int result = 0;
	try {
	    result = readB4(readerInUse);
	} catch (UtilException oe) {
	    throw except.getException(oe);
	}
	return result;
    }
    
    /**
     * A nonzero two-byte indicator after the value turns the result into null.
     */
    public byte[] readRXDData(int useToDetermineNull, BaseExceptions except) throws SQLException {
	byte data[] = null;
	try {
	    data = readCLR(readerInUse, useToDetermineNull);
	    if (readB2(readerInUse) != 0)
		data = null;
	    
	    return data;
	} catch (UtilException oe) {
	    throw except.getException(oe);
	}
    }
    
    /**
     * Same read, but any indicator is left unread in the stream.
     */
    public byte[] readRXDDataWithoutIndicator(int useToDetermineNull, BaseExceptions except) throws SQLException {
	byte data[] = null;
	try {
	    data = readCLR(readerInUse, useToDetermineNull);
	    
	    return data;
	} catch (UtilException oe) {
	    throw except.getException(oe);
	}
    }
    
    public void streamOut(OracleDataConsumer writer) throws UtilException {
        this.writerInUse = writer;
        InputStream asciiStream = null;
        Reader characterStream = null;
        
        if (params != null) {
            int nParam = params.count();
            byte[] bytedata = null;
	    
            for (int i = 0; i < nParam; i++) {
		BaseParameter bparam = (BaseParameter) params.getInput(i+1);
		// Parameters with no input value write nothing at all.
		if (bparam == null) {
		    continue;
		}
		
		int btype = bparam.sqlType;
		
		// For procedure calls, long values are sent inline like their short counterparts rather
		// than as a trailing stream.
		if (bIsProcParameters == true) {
			switch (btype) {
				case Types.LONGVARCHAR:
					btype = Types.VARCHAR;
					break;
				case Types.LONGVARBINARY:
					btype = Types.VARBINARY;
					break;
				default:
					break;
			}
		}
		
		// Conversion failures below yield an empty value rather than an exception.
		switch (btype) {
		// Marker type for NULL; written as a single zero byte.
		case -999:
		    bytedata = new byte[1];
		    bytedata[0] = 0;
		    writeCLR(writer, bytedata);
		    break;
		    
		case Types.BIT:
		    if (bparam.data == null) {
			bytedata = new byte[0];
		    } else {
			try {
			    String str = null;
			    if (bparam.getBoolean(baseexcepts) == true) 
				str = "1";
			    else
				str = "0";
			    try {
			    	// Writes "1" or "0" in Cp1252, falling back to the platform default charset if
			    	// that encoding is missing.
			    	bytedata = str.getBytes("Cp1252");
			    } catch (UnsupportedEncodingException e) {
				bytedata = str.getBytes();
			    }
			} catch(SQLException e) {
			    bytedata = new byte[0];
			}
		    }
		    writeCLR(writer, bytedata);
		    break;
		    
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		    if (bparam.data == null) {
			bytedata = new byte[0];
		    } else {
			String bparamvalue = null;
			try {
			    // Only these value kinds go through a numeric getter; any other kind is sent in
			    // its own string form.
			    switch (bparam.type) {
			    case 6:
			    case 7:
			    case 9:
				if (bparam.sqlType == Types.BIGINT)
				    bparamvalue = Long.toString(bparam.getLong(baseexcepts));
				else
				    bparamvalue = Integer.toString(bparam.getInteger(baseexcepts));
				break;
			    default:
				bparamvalue = bparam.getString(-1,baseexcepts);
				break;
			    }
			} catch (SQLException e) {
			    bparamvalue = "";
			}
			
			if (bparamvalue == null) {
			    bytedata = new byte[0];
			} else {
			    bytedata = writer.getTransliterator().encode(bparamvalue);
			}
		    }
		    writeCLR(writer, bytedata);
		    break;
		    
		case Types.BINARY:
		case Types.VARBINARY:
		    try {
			bytedata = bparam.getBytes(-1,baseexcepts);
		    } catch (SQLException e) {
			bytedata = new byte[0];
		    }
		    if (bytedata == null)
			bytedata = new byte[0];
		    writeCLR(writer, bytedata);
		    break;
		    
		case Types.BLOB:
		    // A driver LOB object contributes its locator. Any other non-null data must already be
		    // a byte[], or the cast fails.
		    if (bparam.type == 19) {
			OracleImplBlob implblob = null;
			if (bparam.data instanceof BaseBlob) {
			    if ((implblob = (OracleImplBlob) ((BaseBlob) bparam.data).getNativeImplBlob()) != null) {
				bytedata = implblob.bloblocator;
			    } else {
				bytedata = new byte[0];
			    }
			} else {
			    bytedata = new byte[0];
			}
		    } else {
			if (bparam.data == null) {
			    bytedata = new byte[0];
			} else {
			    bytedata = (byte[]) (bparam.data);
			}
		    }

		    // Every LOB bind carries this four-byte 86 ahead of its bytes, even when the bytes are
		    // empty.
		    writeB4(writer, 86);
		    writeCLR(writer, bytedata);
		    
		    break;
		   
		case Types.CLOB:
		    
		    if (bparam.type == 20) {
			OracleImplClob implclob = null;
			if (bparam.data instanceof BaseClob) {
			    if ((implclob = (OracleImplClob) ((BaseClob) bparam.data).getNativeImplClob()) != null) {
				bytedata = implclob.cloblocator;
			    } else {
				bytedata = new byte[0];
			    }
			} else {
			    bytedata = new byte[0];
			}
		    } else {
			if (bparam.data == null) {
			    bytedata = new byte[0];
			} else {
			    bytedata = (byte[]) (bparam.data);
			}
		    }
		    
		    writeB4(writer, 86);
		    writeCLR(writer, bytedata);
		    break;
		    
		case Types.FLOAT:
		case Types.REAL:
		    if (bparam.data == null) {
			bytedata = new byte[0];
		    } else {
			try {
			    String bparamvalue = 
				Double.toString(bparam.getDouble(baseexcepts));
			    // Text longer than 15 characters falls back to the parameter's string form;
			    // 0.1+0.2 prints as 0.30000000000000004 (19 characters) and is replaced.
			    if (bparamvalue.length() > 15) {
				bparamvalue = bparam.getString(-1, baseexcepts);
			    }
			    bytedata =writer.getTransliterator().encode(bparamvalue);
			} catch (SQLException e) {
			    bytedata = new byte[0];
			}
		    }
		    writeCLR(writer, bytedata);
		    break;
		    
		// Long values are only captured here and are written after the loop, behind every other
		// parameter.
		case Types.LONGVARBINARY:
		    try {
			asciiStream = bparam.getBinaryStream(-1,
			  myImplStatement.implConn.connection, baseexcepts);
		    }
		    catch (SQLException e) {
			//could not get a stream for LONGVARBINARY object - 
			//stream an empty object
			asciiStream = new ByteArrayInputStream(new byte[0]);

			}
		    break;

		case Types.LONGVARCHAR:
		    try {
			characterStream = bparam.getCharacterStreamReader(-1,
			  myImplStatement.implConn.connection, baseexcepts);
            } catch(SQLException e) {
				//could not get a stream for LONGVARCHAR object -
				//stream an empty object
				characterStream =  new StringReader("");
				}
		    break;
		    
		case Types.DATE:
		case Types.TIMESTAMP:
		case Types.TIME:
		    if (bparam.data == null) {
			bytedata = new byte[0];
		    } else {
			try {
			    boolean useTimestamp = false;
			    Date d = null;
			    if ( bparam.sqlType == Types.TIMESTAMP ) {
				d = bparam.getTimestamp(baseexcepts);
				
				// The 11-byte form is used only for nonzero nanoseconds on a connection that
				// supports timestamps; otherwise fractional seconds are dropped.
				if ( ((Timestamp)d).getNanos() > 0 && myImplStatement.implConn.supportsTimestamp) {
				    useTimestamp = true;
				}
			    } else if ( bparam.sqlType == Types.TIME ) {
				d = bparam.getTime(baseexcepts);
			    } else {
				d = bparam.getDate(baseexcepts);
			    }
			    
			    if (useTimestamp) {
			        bytedata = new byte[11];
		    	    } else {
				bytedata = new byte[7];
			    }
			    
			    Calendar cal = Calendar.getInstance();
			    cal.setTime(d);
			    
			    // Century and year-of-century are each offset by 100, so 2024 gives 120 and 124.
			    int year = cal.get(Calendar.YEAR);
			    bytedata[0] = (byte) ((year / 100) + 100);
			    bytedata[1] = (byte) ((year % 100) + 100);
			    // Calendar months start at 0, so March (2) becomes 3. Hour, minute and second are
			    // stored plus one, so 14:30:05 gives 15, 31 and 6.
			    bytedata[2] = (byte) (cal.get(Calendar.MONTH) + 1);
			    bytedata[3] = (byte) (cal.get(Calendar.DAY_OF_MONTH));
			    bytedata[4] = (byte) (cal.get(Calendar.HOUR_OF_DAY) + 1);
			    bytedata[5] = (byte) (cal.get(Calendar.MINUTE) + 1);
			    bytedata[6] = (byte) (cal.get(Calendar.SECOND) + 1);

		    	    if (useTimestamp) {
				int nanos;
				nanos = ((Timestamp)d).getNanos();
				// Nanoseconds are written as four big-endian bytes; 500000000 gives 0x1D, 0xCD,
				// 0x65, 0x00.
				bytedata[7] = (byte)(nanos >> 24);
				bytedata[8] = (byte)( (nanos>>16) & 0x000000ff);
                	        bytedata[9] = (byte)(  (nanos>>8) & 0x000000ff);
                	        bytedata[10] = (byte)( nanos      & 0x000000ff);
			    }
			} catch (SQLException e) {
			    bytedata = new byte[0];
			}
		    }
		    writeCLR(writer, bytedata);
		    break;
		    
		    default:
			String bparamvalue;
			try {
			    if (bparam.type == 9) {
				if (bparam.data == null) {
				    bparamvalue = null;
				} else {
				    bparamvalue = Integer.toString(bparam.getInteger(baseexcepts));
				}
			    }
			    else {
				bparamvalue = bparam.getString(-1,baseexcepts);
			    }
			} catch (SQLException e) {
			    bparamvalue = "";
			}
			if (bparamvalue == null) {
			    bytedata = new byte[0];
			} else {
			    bytedata = writer.getTransliterator().encode(bparamvalue);
			}
			writeCLR(writer, bytedata);
			break;
		}
		
            }
	    
            // A binary stream takes precedence; the character stream is sent only when no binary
            // stream was captured.
            if ( asciiStream != null ) {
                writeCLR(writer, asciiStream);
            } else if (characterStream != null) {
                // Without the wrapper the length is unknown, and 0 is passed.
                int streamlength = (characterStream instanceof BaseCharacterStreamWrapper)
                    ? (int) ((BaseCharacterStreamWrapper)characterStream).length() : 0;
                OutputStream os = null;
                os = getCLROutputStream(writer, streamlength);
                writer.getTransliterator().encode(characterStream, streamlength, os);
                try {
                    os.flush();
                }
                catch(IOException ioe) {
                    // flush failures are ignored here
                } 
            }
        }
    }

    public void streamIn(OracleDataProvider reader) throws UtilException {
	this.readerInUse = reader;
	
	if (cols != null) {
	    int nCols = cols.count(0);
	    
	    for (int i = 0; i < nCols; i++) {
		OracleColumn oraColumn = (OracleColumn) cols.get(i+1);
		// Fixed-width reads are capped at 4000 bytes, so a precision of 10000 reads with 4000.
		int nLen = Math.min(oraColumn.precision, 4000);
		
		if (oraColumn.OCINativeType == 2007) {
		    //Read object type bytes here, discard for now
		    
		    int fdoSize = readB4(reader);
		    
		    if (fdoSize > 0){
			readCLR(reader, fdoSize);
			// ... discard ...
		    }
		    
		    fdoSize = readB4(reader);
		    if (fdoSize > 0){
			readCLR(reader, fdoSize);
			// ... discard ...
		    }
		    
		    fdoSize = readB4(reader);
		    if (fdoSize > 0){
			readCLR(reader, fdoSize);
			// ... discard ...
		    }
		    
		    readB2(reader);
		    
		    //data len
		    int dataLen = readB4(reader);
		    
		    readB2(reader);
		    
		    if (dataLen > 0){
			oraColumn.data = readCLR(reader, dataLen);
			// The value is the received bytes after the first 8, copied into 86 bytes and
			// zero-padded or cut; 50 received bytes give 42 copied bytes and 44 zeros.
			byte[] tData = new byte[86];
			if (oraColumn.data != null && oraColumn.data.length > 8) {
			    System.arraycopy(oraColumn.data, 8, tData, 0,
					     Math.min(86, oraColumn.data.length - 8));
			}
			oraColumn.data = tData;
		    } else {
			oraColumn.data = new byte[0];
		    }
		} else if (oraColumn.OCINativeType == 112 ||
			   oraColumn.OCINativeType == 113  ||
			   oraColumn.OCINativeType == 114) {// length-prefixed LOB columns
		    
		    // These columns carry a four-byte length first; when it is not positive, no value
		    // bytes are read.
		    int clobLength = readB4(reader);
		    if (clobLength > 0) {
			oraColumn.data = readCLR(bytebufferarray[i], reader, clobLength);
		    }

		} else {
		    oraColumn.data = readCLR(bytebufferarray[i], reader, nLen);
		}		   
		
		// Every column, whatever its type, ends with a two-byte indicator.
		oraColumn.indicator = readB2(reader);
	    }
	} else if (params != null) {
	    int nParams = params.count();
	    for (int i = 0; i < nParams; i++) {
		BaseParameter bparam = (BaseParameter) params.getOutput(i+1);
		
		if (bparam == null)
		    continue;
		
		switch (bparam.sqlType) {
		    // NULL marker type; the trailing indicator is read and ignored.
		case -999:
		    byte[] byteArray = readCLR(reader, 0);
		    // byteArray[0] counts the value bytes that follow, and the length check ensures they
		    // are present; {2, 0x01, 0x2C} gives 1*256 + 44 = 300.
		    if (byteArray != null && byteArray.length > 0 && byteArray.length > byteArray[0]) {
			switch (byteArray[0]) {
			case 1: // one-byte value
			    short v = 0;
			    // Bytes are taken as unsigned, so -1 becomes 255.
			    if (byteArray[1] >= 0)
				v = byteArray[1];
			    else
				v = (short) (byteArray[1] + 256);
			    bparam.setData(3, new Short(v));
			    break;
			case 2: // two-byte value
			    v = 0;
			    if (byteArray[1] >= 0)
				v = byteArray[1];
			    else
				v = (short) (byteArray[1] + 256);
			    
			    short v2 = 0;
			    if (byteArray[2] >= 0)
				v2 = byteArray[2];
			    else
				v2 = (short) (byteArray[2] + 256);
			    
			    bparam.setData(3, new Short((short)(v*256+v2)));
			    break;
			default:
			    bparam.setData(null);
			    break;
			}
		    } else {
			bparam.setData(null);
		    }
		    
		    readB2(reader); //ignore the empty null-indicator...
		    break;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		    byteArray = readCLR(reader, 4000);
		    bparam.setData(2, byteArray);
		    if (readB2(reader) != 0) 
			bparam.setData(2, null);
		    break;

		case Types.DATE:
		    byteArray = readCLR(reader, 7);
		    if (readB2(reader) == 0) {
		        bparam.setData(11, new java.sql.Date(OracleImplResultset.ORADate2JDBCDate(byteArray).getTime()));
		    } else {
		    	bparam.setData(11, null);
		    }
		    break;
		case Types.TIME:
		    byteArray = readCLR(reader, 7);
		    if (readB2(reader) == 0) {
		    	Timestamp ts = OracleImplResultset.ORADate2JDBCDate(byteArray);
		    	// setYear counts from 1900, so the date part becomes 1 January 1970 and only the
		    	// time of day remains.
		    	ts.setYear(0x46);
		        ts.setMonth(0);
		        ts.setDate(1);
		        bparam.setData(12, new Time(ts.getTime()));
		    } else {
		        bparam.setData(12, null);
		    }
		    break;
		case Types.TIMESTAMP:
		    byteArray = readCLR(reader, 7);
		    if (readB2(reader) == 0) {
		        bparam.setData(13, OracleImplResultset.ORADate2JDBCDate(byteArray));
		    }
		    else {
		       	bparam.setData(13, null);
		    }
		    break;
		case Types.NUMERIC:
		case Types.DECIMAL:
		byteArray = readCLR(reader, 200);
		if (byteArray.length == 0) {
		    bparam.setData(8, null);
		} else {
		    bparam.setData(8, new BigDecimal(reader.getTransliterator().decode(byteArray, 0 ,byteArray.length)));
		    // A positive scale rounds half up, so "3.14159" with scale 2 becomes 3.14.
		    if (bparam.scale > 0) {
		        bparam.setData(((BigDecimal)bparam.data).setScale(bparam.scale, BigDecimal.ROUND_HALF_UP));
		    }
		}
		if (readB2(reader) != 0) 
		    bparam.setData(8, null);
		break;

		case Types.CLOB:
		    // A zero four-byte length means no locator follows; otherwise the locator is read with
		    // 86 as its length.
		    if (readB4(reader) == 0) {
			bparam.setData(20, null);
		    } else {
			bparam.setData(20, 
				       new OracleImplClob(readCLR(reader, 86),
							  myImplStatement, myImplStatement.implConn.originalReportedOraCharset));
		    }
		    if (readB2(reader) != 0) 
			bparam.setData(20, null);
            // A positive scale is turned into the sqlType by subtracting 1000, so 1005 gives 5,
            // and scale is reset to 0.
            if (bparam.scale > 0) {
		    	bparam.sqlType = bparam.scale - 1000;
		    	bparam.scale = 0;
		    }
		    break;

		case Types.BLOB:
		    if (readB4(reader) == 0) {
			bparam.setData(20, null);
		    } else {
			bparam.setData(19, new OracleImplBlob(readCLR(reader, 86), myImplStatement));
		    }
		    if (readB2(reader) != 0) 
			bparam.setData(19, null);
		    if (bparam.scale > 0) {
			bparam.sqlType = bparam.scale - 1000;
			bparam.scale = 0;
		    }
		    break;

		default:
		    // Any other type is decoded as text read with a length of 4000.
		    byteArray = readCLR(reader, 4000);
		    bparam.setData(10, reader.getTransliterator().decode(byteArray, 0 ,byteArray.length));
		    if (readB2(reader) != 0) 
			bparam.setData(10, null);
		    break;
		}
	    }
	}
    }
    
}
