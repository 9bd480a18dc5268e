/*
 * Converts statement bind values to and from the TTC row-data wire format. A constructor or reset
 * puts the packet in column mode, where streamIn decodes one row of result columns, or in
 * parameter mode, where streamOut encodes input parameters in order and streamIn fills output
 * parameters by their SQL type. streamOut and streamIn record the writer or reader they were
 * given. The appendRXDData, readRXDData and readExtraLongLen helpers reuse that recorded stream,
 * so they only work after the matching stream call. Per-column byte buffers are kept between rows
 * so that repeated fetches can reuse them.
 */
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
import macromedia.jdbc.oracle.OracleVNU;
import macromedia.util.UtilException;
import macromedia.util.UtilLocalMessages;

public class TTIRXDDataPacket extends TTIDataPacket
{
	private static String footprint = "$Revision:   3.22.1.5  $";
	private BaseColumns cols;
	private BaseParameters params;
	private BaseExceptions baseexcepts;
  	private OracleImplStatement myImplStatement = null;
    
    /**
     * Set by streamOut and used by both appendRXDData overloads. It stays null until streamOut has
     * run.
     */
    private OracleDataConsumer writerInUse = null;
	/**
	 * Set by streamIn and used by the readRXD*, readRXDDataInBuffer and readExtraLongLen helpers.
	 * getReader exposes it to callers.
	 */
	private OracleDataProvider readerInUse = null;
	
	/**
	 * Zero-length value written as a length-prefixed field to send an empty value for a null
	 * numeric parameter.
	 */
	private static byte[] nullValue = new  byte[0];
	/**
	 * Allocated on first use with 22 bytes and shared by every integer and decimal parameter. Each
	 * conversion reports how many of its bytes are valid.
	 */
	private byte[] vnuBuffer = null;
	private boolean bIsProcParameters = false;  //flag to indicate if the parameters are proc params or not.
	/**
	 * One slot per column, each with 21 sub-buffers. Each column's slot is handed to readCLR so
	 * that repeated rows can reuse storage.
	 */
	private byte[][][] bytebufferarray = null;

	public TTIRXDDataPacket()
	{
		cols = null;
		params = null;
		
		TTCCode = 7;
	}
	
	public TTIRXDDataPacket(int ttiCode)
	{
		cols = null;
		params = null;
		
		TTCCode = ttiCode;
	}
	
    public OracleDataProvider getReader()
    {
    	return readerInUse;
	}
	
	public TTIRXDDataPacket(BaseColumns cols)
	{
		this.cols = cols;

		params = null;
		
		TTCCode = 7;
		
		// Buffers are sized to the column count at construction time.
		bytebufferarray = new byte[this.cols.count(0)] [21] [] ;
	}

	  public void reset(BaseColumns cols)
	  {
	    this.cols = cols;
		
	    // The buffer array only ever grows. Resetting to fewer columns keeps the larger array, and
	    // the extra slots stay unused.
	    if(cols.count(0) > bytebufferarray.length)
	    {
	    	bytebufferarray = new byte[cols.count(0)] [21] [] ;
	    }
	    
	    params = null;
	    
	    TTCCode = 7;
	  }
	
	/**
	 * Parameter mode. The statement is needed later for its connection flags, for LOB
	 * construction, and for opening long streams.
	 */
	public TTIRXDDataPacket(BaseParameters params, OracleImplStatement myImplStatement, boolean bIsProcParameters)
	{
        this.myImplStatement = myImplStatement;
		this.params = params;
		
		cols = null;
		
		TTCCode = 7;
		this.bIsProcParameters = bIsProcParameters;
	}
	
	  public void reset(BaseParameters params, OracleImplStatement myImplStatement, boolean bIsProcParameters )
	  {
	    this.myImplStatement = myImplStatement;
	    this.params = params;
	    
	    cols = null;
	    
	    TTCCode = 7;
	    this.bIsProcParameters = bIsProcParameters;
	  }
	
	  public void setBaseExceptions(BaseExceptions baseexcepts)
	  {
		  this.baseexcepts = baseexcepts;
	  }
	  
	/**
	 * Writes the given bytes as a length-prefixed field to the writer from the last streamOut
	 * call. UtilException is converted to SQLException through the supplied exception factory.
	 */
	public void appendRXDData(byte[] data, int offset, int len, BaseExceptions baseexcepts) throws SQLException
	{
		try
		{
			writeCLR(writerInUse, data, offset, len);
		}
		catch (UtilException se)
		{
			throw baseexcepts.getException(se);
		}
	}
	  
	public void appendRXDData(byte[] data, BaseExceptions baseexcepts) throws SQLException
	{
		try
		{
			writeCLR(writerInUse, data);
		}
		catch (UtilException se)
		{
			throw baseexcepts.getException(se);
		}
	}	
	
	/**
	 * Fills the buffer from offset to its end and returns the count reported by readCLRInBuf.
	 */
	public int readRXDDataInBuffer(byte[] buffer, int offset, BaseExceptions baseexcepts) throws SQLException
	{
		try
		{
			return readCLRInBuf(readerInUse, buffer, offset, buffer.length - offset);
		}
		catch (UtilException se)
		{
			throw baseexcepts.getException(se);
		}
	}
	
	public int readRXDDataInBuffer(byte[] buffer, BaseExceptions baseexcepts) throws SQLException
	{
		try
		{
			return readCLRInBuf(readerInUse, buffer, buffer.length);
		}
		catch (UtilException se)
		{
			throw baseexcepts.getException(se);
		}
	}	
	
	  /**
	   * Reads a 4-byte value from the current reader. Callers use it as the length of a following
	   * long value.
	   */
	  public int readExtraLongLen(BaseExceptions baseExcepts) throws SQLException 
	  {
	    int len = 0;
	    try
		{
	    len = readB4(readerInUse);
      
		}
	    catch (UtilException se)
		{
	    	throw baseExcepts.getException(se);
		} 
	    
	    return len;
	  } 
	
	/**
	 * Reads the data and then the 2-byte indicator that follows it. A nonzero indicator discards
	 * the bytes already read and returns null.
	 */
	public byte[] readRXDData(int indLen, BaseExceptions baseexcepts) throws SQLException
	{
		byte[] data = null;
		
		try
		{
			data = readCLR(readerInUse, indLen);

			// read the null value indicator
			int nullValInd = readB2(readerInUse);
			if(nullValInd != 0)
				data = null;
		}
		catch (UtilException se)
		{
			throw baseexcepts.getException(se);
		}
		return data;
	}
      
	/**
	 * Leaves the trailing 2-byte indicator unread, so the caller must consume it before reading
	 * the next value.
	 */
	public byte[] readRXDDataWithoutIndicator(int indLen, BaseExceptions baseexcepts) throws SQLException
	{
		byte[] data = null;
		
		try
		{
			data = readCLR(readerInUse, indLen);
		}
		catch (UtilException se)
		{
			throw baseexcepts.getException(se);
		}
		return data;
	}
	
	/**
	 * Writes exactly one field per parameter that has an input value, in parameter order. The one
	 * exception is a long binary or char parameter, which is held back and written after all the
	 * others. Parameters with no input value write nothing.
	 */
	public void streamOut(OracleDataConsumer collector) throws UtilException, SQLException
	{
		writerInUse = collector;
		
		// In column mode params is null, so nothing is written.
		if(params != null)
		{
			int count = params.count();
			byte[] stringdata;
			InputStream binarystream = null;
			Reader charstream = null;

			for(int i = 0; i < count; i++)
			{
				String stringobject;
				BaseParameter paramdata = params.getInput(i+1);
				if(paramdata != null)
				{
					// Only the DECIMAL/NUMERIC branch reads this flag. It decides whether the
					// value is sent as VNU bytes or as text.
					boolean isTypeOut = params.getOutput(i+1) != null;
					int sqlType = paramdata.sqlType;
					
					//for procedure parameters LongVarBinary is sent as VarBinary
					//and LongVarChar as VarChar
					if(bIsProcParameters)
					{
						switch(sqlType)
						{
							case Types.LONGVARBINARY:
								//convert to VarBinary
								sqlType = Types.VARBINARY;
								break;
							case Types.LONGVARCHAR:
								//convert to VarChar
								sqlType = Types.VARCHAR;
								break;
							default:
								break;
						}
					}
					
					switch(sqlType)
					{
						case -999 :
							//a single zero byte is sent
							stringdata = new byte[1];
							stringdata[0] = 0;
							writeCLR(collector, stringdata);
							continue;
							
						case Types.BIGINT :
						case Types.INTEGER :
						case Types.SMALLINT :
						case Types.TINYINT :
							if(paramdata.data == null)
							{
								writeCLR(collector, nullValue);
								continue;
							}
							
							long numval = 0;
							try
							{
								numval = paramdata.getLong(baseexcepts);
							}
							catch(SQLException e)
							{
								//the value stays 0
							}
							
							if(vnuBuffer == null)
								vnuBuffer = new byte[22];
							
							// The value goes out as a single length byte followed by that many VNU
							// bytes from the shared buffer.
							int length = OracleVNU.convertLongToVNU(vnuBuffer, numval);
							writeB1(collector, (byte)length);
							collector.writeBytes(vnuBuffer, 0, length);
							continue;
						
						case Types.DECIMAL :
						case Types.NUMERIC :
							//output parameters are sent as strings
							if(isTypeOut)
							{
								// Leaving the switch sends the value through the generic string
								// encoding at the end of the loop. streamIn reads IN OUT decimals
								// back as text to match.
								break;
							}
							
							if(paramdata.data == null)
							{
								writeCLR(collector, nullValue, 0, nullValue.length);
								continue;
							}
							
							BigDecimal bigdec = null;
							try
							{
								bigdec = paramdata.getBigDecimal(baseexcepts);
							}
							catch(SQLException be)
							{
								//the value stays null
							}

							if(vnuBuffer == null)
								vnuBuffer = new byte[22];
							
							length = OracleVNU.convertBigDecimalToVNU(vnuBuffer, bigdec);
							writeB1(collector, (byte)length);
							collector.writeBytes(vnuBuffer, 0, length);
						
							continue;
							
						// A true value is sent as the text "1" and a false value as "0". Cp1252 is
						// tried first, with the platform default charset as the fallback. A null
						// value or a failed conversion sends an empty field.
						case Types.BIT :
							if(paramdata.data == null)
							{
								stringdata = new byte[0];
							}
							else 
							{
								try
								{
									boolean b = paramdata.getBoolean(baseexcepts);
									
									stringobject = b ? "1" : "0";
									
									try
									{
										stringdata = stringobject.getBytes("Cp1252");
									}
									catch(UnsupportedEncodingException uee)
									{
										stringdata = stringobject.getBytes();
									}
								}
								catch(SQLException be)
								{
									stringdata = new byte[0];
								}
							}
							writeCLR(collector, stringdata);
							continue;
						
						case Types.BLOB:
							byte[] blobLocator;
							// For a parameter of type 19, the locator is taken from the native
							// blob behind the wrapper. For other parameter types the data itself
							// is cast to the locator bytes. When no locator is available, an empty
							// one is sent.
							if(paramdata.type == 19)
							{
								OracleImplBlob nativeLob = null;
								if(paramdata.data instanceof BaseBlob)
								{
									nativeLob = (OracleImplBlob)(((BaseBlob)paramdata.data).getNativeImplBlob());
								}
								if(nativeLob != null)
									blobLocator = nativeLob.bloblocator;
								else
									blobLocator = new byte[0];
							}
							else if (paramdata.data == null)
							{
									blobLocator = new byte[0];
							}
							else
							{
									blobLocator = (byte[])paramdata.data;
							}

							// the locator length is always sent as 86
							writeB4(collector, 86);
							writeCLR(collector, blobLocator);
							
							continue;
						
						case Types.CLOB:
							byte[] clobLocator;
							// Follows the same rules as the BLOB branch, with type 20 selecting
							// the native clob's locator.
							if(paramdata.type == 20)
							{
								OracleImplClob nativeLob = null;
								if(paramdata.data instanceof BaseClob)
								{
									nativeLob = (OracleImplClob)(((BaseClob)paramdata.data).getNativeImplClob());
								}
								if(nativeLob != null)
									clobLocator = nativeLob.cloblocator;
								else
									clobLocator = new byte[0];
							}
							else if (paramdata.data == null)
							{
									clobLocator = new byte[0];
							}
							else
							{
									clobLocator = (byte[])paramdata.data;
							}

							// the locator length is always sent as 86
							writeB4(collector, 86);
							writeCLR(collector, clobLocator);

							continue;
						
						// Both a null result and a failed conversion are sent as an empty byte
						// field.
						case Types.VARBINARY :
						case Types.BINARY :
							byte[] bs = null;
							try {
								bs = paramdata.getBytes(-1, baseexcepts);
							} catch (SQLException e) {
								bs = new byte[0];
							}
							if (bs == null) {
								bs = new byte[0];
							}
								
							writeCLR(collector, bs);
								
							continue;
						
						case Types.FLOAT :
						case Types.REAL :
							if (paramdata.data == null)
								stringdata = new byte[0];
							else {
								try {
									String nString = Double.toString(paramdata
											.getDouble(baseexcepts));
									// When the double's text form is longer than 15 characters,
									// the parameter's own string form is sent instead. For
									// example, 0.1+0.2 prints as 0.30000000000000004, which is 19
									// characters.
									if (nString.length() > 15) {
										nString = paramdata.getString(-1,
												baseexcepts);
									}
									stringdata = collector.getTransliterator().encode(
											nString);

								} catch (SQLException e) {
									stringdata = new byte[0];
								}
							}
							writeCLR(collector, stringdata);

							continue;

						case Types.TIMESTAMP :
						case Types.TIME :
						case Types.DATE :
							if (paramdata.data == null)
								stringdata = new byte[0];
							else {
								try {
									Date d = null;
									boolean withNanos = false;
									// The 11-byte form with nanoseconds is used only for a
									// TIMESTAMP with nonzero nanos on a connection that supports
									// timestamps. Every other case sends 7 bytes.
									if (paramdata.sqlType == Types.TIMESTAMP) {
										d = paramdata.getTimestamp(baseexcepts);
										if (((Timestamp) d).getNanos() > 0
												&& myImplStatement.implConn.supportsTimestamp)
											withNanos = true;
									} else if (paramdata.sqlType == Types.TIME)
										d = paramdata.getTime(baseexcepts);
									else
										d = paramdata.getDate(baseexcepts);
									if (withNanos)
										stringdata = new byte[11];
									else
										stringdata = new byte[7];
									// The calendar uses the default time zone. Its fields are
									// stored with offsets: the century and the year-in-century
									// each plus 100, the month plus 1 (Calendar months start at
									// 0), and the hour, minute and second each plus 1. For
									// example, 13:05:09 is sent as 14, 6, 10.
									Calendar calendar = Calendar.getInstance();
	                                calendar.setTime(d);
	                                int year = calendar.get(Calendar.YEAR);
	                                stringdata[0] = (byte)(year / 100 + 100);
	                                stringdata[1] = (byte)(year % 100 + 100);
	                                stringdata[2] = (byte)(calendar.get(Calendar.MONTH) + 1);
	                                stringdata[3] = (byte)calendar.get(Calendar.DATE);
	                                stringdata[4] = (byte)(calendar.get(Calendar.HOUR_OF_DAY) + 1);
	                                stringdata[5] = (byte)(calendar.get(Calendar.MINUTE) + 1);
	                                stringdata[6] = (byte)(calendar.get(Calendar.SECOND) + 1);
	                                if (withNanos) {
										int nanos = ((Timestamp) d).getNanos();
		                                // Nanoseconds are written big-endian in four bytes. For
		                                // example, 500000000 (0x1DCD6500) becomes 0x1D, 0xCD,
		                                // 0x65, 0x00.
		                                stringdata[7] = (byte) (nanos >> 24);
		                                stringdata[8] = (byte) (nanos >> 16 & 255);
		                                stringdata[9] = (byte) (nanos >> 8 & 255);
		                                stringdata[10] = (byte) (nanos & 255);

									}
	                                
								} catch (SQLException e) {
									stringdata = new byte[0];
								}
							}
							writeCLR(collector, stringdata);

							continue;
										
						// Only the stream is opened here and nothing is written. The stream is
						// sent after the loop. A later long parameter replaces one recorded
						// earlier, and a failure to open substitutes an empty stream.
						case Types.LONGVARBINARY :
							try
							{
								binarystream = paramdata.getBinaryStream(-1, myImplStatement.implConn.connection, baseexcepts);
							}
							catch (SQLException e)
							{
								binarystream = new ByteArrayInputStream(new byte[0]);
							}
			
							continue;
									
						case Types.LONGVARCHAR :
							try
							{
								charstream = paramdata.getCharacterStreamReader(-1, myImplStatement.implConn.connection, baseexcepts);
							}
							catch (SQLException e)
							{
								charstream = new StringReader("");
							}
							
							continue;
					}
					
					try
					{
						// For a parameter of type 9 the value is formatted through getInteger. A
						// null value then yields an empty field, and a failed conversion sends an
						// empty string.
						if (paramdata.type == 9)
							stringobject = paramdata.data == null ? null : Integer.toString(paramdata.getInteger(baseexcepts));
						else
							stringobject = paramdata.getString(-1, baseexcepts);
					}
					catch(SQLException be)
					{
						stringobject = "";
					}
					
					if(stringobject == null)
					{
						stringdata = new byte[0];
					}
					else
					{
						stringdata = collector.getTransliterator().encode(stringobject);
					}
					writeCLR(collector, stringdata);
				}
			}
			
			// A binary stream is sent in preference to a char stream. The char stream is written
			// only when no binary stream was recorded.
			if(binarystream != null)
			{
				writeCLR(collector, binarystream);
			}
			else if(charstream != null)
			{
				// The character length is narrowed to int both for the CLR output stream and for
				// the encode call. An IOException from the flush fails the statement.
				// The StringReader fallback above has no declared length: send it as empty.
				long length = (charstream instanceof BaseCharacterStreamWrapper) ? ((BaseCharacterStreamWrapper)charstream).length() : 0;
				OutputStream stream = getCLROutputStream(collector, (int) length);
				collector.getTransliterator().encode(charstream, (int)length, stream);
				try
				{
					stream.flush();
				}
				catch (IOException ioe)
				{
					throw new UtilException(UtilLocalMessages.GENERIC_SYSTEM_ERROR, ioe.getMessage());
				}
			}
			
		}		
	}
	
	/**
	 * Column mode reads every column of one row and then returns. Parameter mode reads a value and
	 * an indicator for each output parameter, and it must follow the same order the server returns
	 * them in.
	 */
	public void streamIn(OracleDataProvider reader) throws UtilException, SQLException
	{
		readerInUse = reader;
		
		if(cols != null)
		{
			int validCols = cols.count(0);
			
			for(int i = 0; i < validCols; i++)
			{
				OracleColumn col = (OracleColumn) cols.get(i+1);
				// For example, a precision of 10 reads at most 10 bytes, and a precision of 10000
				// is limited to 4000.
				int maxReadSize = Math.min(col.precision, 4000); //limit the maximum size read in
				
				// A native type of 2007 arrives as three length-prefixed blocks, a 2-byte version,
				// a 4-byte data length and a 2-byte field, followed by the data. Only the 86 bytes
				// after the first 8 are kept as the column value.
				if (col.OCINativeType == 2007) {
					int len;
					//read the TOID value
					len = readB4(reader);
					if(len >  0)
					{
						readCLR(reader, len);
					}
					//read the OID value
					len = readB4(reader);
					if(len >  0)
					{
						readCLR(reader, len);
					}
					//read the Snapshot 
					len = readB4(reader);
					if(len >  0)
					{
						readCLR(reader, len);
					}
					//read the version #
					readB2(reader);
					
					//read the length of the data
					len = readB4(reader);
					
					readB2(reader);
					
					if(len > 0)
					{
						byte[] obytes = readCLR(reader, len);
						byte[] bytes = new byte[86];
						// Shorter data than 8 + 86 bytes is zero-padded instead of overrunning.
						if (obytes.length < 94)
						{
							obytes = java.util.Arrays.copyOf(obytes, 94);
						}
						System.arraycopy(obytes,8,bytes,0,86);
						col.data = bytes;
					}
					else
					{
						col.data = new byte[0];
					}
				}
				else if (col.OCINativeType == 112 || 
							(col.OCINativeType == 113)||
							(col.OCINativeType == 114)) 
				{
					int len = readB4(reader);
					if(len > 0)
					{
						col.data = readCLR(bytebufferarray[i] , reader, len);
					}
				}
				else
				{
					// Reads into this column's reusable buffer slot, up to the limited size.
					col.data = readCLR(bytebufferarray[i], reader, maxReadSize);
                }
				// The indicator is stored alongside the data and does not clear it here. Callers
				// decide on null from the indicator.
				col.indicator = readB2(reader);				
				
			}	
			
			return;
		}
		
		if(params != null)
		{
			int count = params.count();
			
			for(int i = 0; i < count; i++)
			{
				// Only parameters with an output binding are read, indexed from 1, so their order
				// must match the server's reply.
				BaseParameter paramdata = params.getOutput(i+1);
				if(paramdata != null)
				{
					boolean isTypeIn = params.getInput(i+1) != null;
					switch(paramdata.sqlType)
					{
						case -999 :
							byte[] bytedata1 = readCLR(reader, 0);
							// A value shorter than the count in its first byte is taken as null.
							if (bytedata1 != null && (bytedata1.length == 0 || bytedata1.length <= bytedata1[0]))
							{
								bytedata1 = null;
							}
							if(bytedata1 != null)
							{
								// The first byte holds the count of value bytes. A count of 1
								// gives an unsigned byte, so 0xFF becomes 255. A count of 2 gives
								// a big-endian pair, so 0x01, 0x02 becomes 258. Any other count
								// sets null.
								switch(bytedata1[0])
								{
									case 1 : //get the only byte returned and convert to a short value
										short sVal = bytedata1[1] >= 0 ? (short) bytedata1[1] : (short) (bytedata1[1] + 256);
										paramdata.setData(3, new Short(sVal));
										break;
									case 2 : //get the high and low byte values for the short value and create a short value
										sVal = bytedata1[1] >= 0 ? (short) bytedata1[1] : (short) (bytedata1[1] + 256);
										short sVal2 = bytedata1[2] >= 0 ? (short) bytedata1[2] : (short) (bytedata1[2] + 256);
										paramdata.setData(3, new Short((short) (sVal*256 + sVal2 )));
										break;
									default :
										paramdata.setData(null);
								}
							}
							else
							{
								paramdata.setData(null);
							}
							//need to consume TTC NULL Indicator byte.
							int ind = readB2(reader);
							break;
						
						case Types.VARBINARY :
						case Types.LONGVARBINARY :
						case Types.BINARY :
							// Up to 4000 bytes are read, and a nonzero indicator replaces the data
							// with null.
							paramdata.setData(2,readCLR(reader, 4000));
							ind = readB2(reader);
							if(ind != 0) paramdata.setData(2, null);
							break;
			
						case Types.DECIMAL :
						case Types.NUMERIC :
							if(!isTypeIn) 
							{
								// OUT-only decimals arrive as VNU bytes of at most 22 and are
								// turned into a string using the parameter's scale.
								bytedata1 = readCLR(reader, 22);
								ind = readB2(reader);
								if(ind != 0)
									paramdata.setData(8, null);
								else
									paramdata.setData(10, OracleVNU.convertVNUToString(bytedata1, 0, bytedata1.length, paramdata.scale));
								break;
							}
							else
							{
								//IN OUT parameters come back as text
								bytedata1 = readCLR(reader, 200);
								if (bytedata1.length == 0) {
									paramdata.setData(8, null);
								}
								else
								{								
									String decString = reader.getTransliterator().decode(bytedata1, 0, bytedata1.length);
									paramdata.setData(8, new BigDecimal(decString));
									//the returned value keeps the scale set on the parameter
									if(paramdata.scale > 0)
									{
										// For example, a returned "1.5" with scale 2 becomes 1.50,
										// and "1.005" rounds half up to 1.01.
										paramdata.setData(((BigDecimal)paramdata.data).setScale(paramdata.scale, BigDecimal.ROUND_HALF_UP));
									}
								}
								// need to consume TTC NULL indicator byte	
								ind = readB2(reader);
								if(ind != 0) paramdata.setData(8,null);
								break;
							}
	
						case Types.BIGINT :
						case Types.INTEGER :
						case Types.SMALLINT :
						case Types.TINYINT :
							// The VNU bytes are converted to a long. Both the null and the
							// non-null case store a distinct type code with the value.
							bytedata1 = readCLR(reader, 22);
							ind = readB2(reader);
							
							// coming back from the server as a Java 'long'
							if (ind != 0)
								paramdata.setData(4, null);
							else
								paramdata.setData(5, new Long(OracleVNU.convertVNUToLong(bytedata1, bytedata1.length, baseexcepts)));
						
							break;
							
						case Types.DATE :
							bytedata1 = readCLR(reader, 7);
							
							if(readB2(reader) == 0)
								paramdata.setData(11, new java.sql.Date(OracleImplResultset.ORADate2JDBCDate(bytedata1).getTime()));
							else
								paramdata.setData(11, null);
							
							break;
							
						case Types.TIME :
							bytedata1 = readCLR(reader, 7);
							
							if(readB2(reader) == 0)
							{
								Timestamp timestamp = OracleImplResultset.ORADate2JDBCDate(bytedata1);
								timestamp.setYear(70);  //time needs to be our base date - 1970
								timestamp.setMonth(0);
								timestamp.setDate(1);
								paramdata.setData(12, new Time(timestamp.getTime()));
							}
							else
								paramdata.setData(12, null);
							
							break;
	
						case Types.TIMESTAMP :
							// Only 7 bytes are read, so the returned timestamp carries no
							// fractional seconds.
							bytedata1 = readCLR(reader, 7);
							if(readB2(reader) == 0)
								paramdata.setData(13, OracleImplResultset.ORADate2JDBCDate(bytedata1));
							else
								paramdata.setData(13, null);
							
			
							break;
							
						case Types.CLOB:
							// A zero 4-byte prefix means there is no locator. Otherwise the
							// 86-byte locator is wrapped with the statement and the connection's
							// reported charset. A nonzero trailing indicator still forces null.
							if(readB4(reader) == 0)
								paramdata.setData(20,null);
							else
								paramdata.setData(20,new OracleImplClob(readCLR(reader,86), 
										myImplStatement,
										myImplStatement.implConn.originalReportedOraCharset));
							if(readB2(reader) != 0) paramdata.setData(20,null);

							// If PL/SQL Out parameters have parameter indicated types
							// instead of sqlType we set the correct sqlType if its > 0
							if (paramdata.scale > 0)
							{
								// For example, a scale of 1005 sets sqlType to 5 and clears the
								// scale, so later reads see the intended type.
								paramdata.sqlType = paramdata.scale - 1000;
								paramdata.scale = 0;
							}
							break;
	
						case Types.BLOB:
							// Follows the same rules as the CLOB branch, with the locator wrapped
							// as a blob on the statement.
							if(readB4(reader) == 0)
								paramdata.setData(19,null);
							else
								paramdata.setData(19,new OracleImplBlob(readCLR(reader, 86), 
									myImplStatement));
							if(readB2(reader) != 0) paramdata.setData(19,null);

							// If PL/SQL Out parameters have parameter indicated types
							// instead of sqlType we set the correct sqlType if its > 0
							if (paramdata.scale > 0)
							{
								paramdata.sqlType = paramdata.scale - 1000;
								paramdata.scale = 0;
							}
							
							break;
		
						case Types.DOUBLE :
						case Types.FLOAT :
						default :
							// Any type not handled above is read as text of up to 4000 bytes and
							// decoded with the reader's transliterator. A nonzero indicator
							// replaces the text with null.
							bytedata1 = readCLR(reader, 4000);
							paramdata.setData(10, reader.getTransliterator().decode(bytedata1, 0, bytedata1.length));
							ind = readB2(reader);
							if(ind != 0) paramdata.setData(10, null);
							break;
					}
				}
			}
			return;
		}
	}
}
