package macromedia.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;

import macromedia.util.UtilCharacterReaderToUCS2InputStream;
import macromedia.util.UtilException;
import macromedia.util.UtilPagedTempBuffer;
import macromedia.util.UtilUCS2InputStreamToCharacterReader;

// This is a wrapper to the reader passed in to the prepared statement.  The
// results of the cache function are stored in this object so that the reader
// can be accessed the required number of times.
public class BaseCharacterStreamWrapper extends Reader
{
    private static String footprint = "$Revision:   3.3.1.1  $";

    BaseConnection connection;	// Connection which owns the wrapper. 
    Object synchronizer;
    Reader rdr;
    boolean closed;
    
    /**
     * A value of -1 turns off the length checks in both read methods, and determineLength then
     * caches the whole reader to learn it.
     */
    long numTotalCharsInReader; // Set to -1 if unknown
    long numCharsReturned;
    /**
     * Long.MAX_VALUE means no cap; once numCharsReturned equals this cap, reads return -1 without
     * touching the reader.
     */
    long maxCharsToReturn = Long.MAX_VALUE;
    BaseExceptions exceptions;
    /**
     * While true, every read, reset and skip first checks that neither this wrapper nor its
     * connection is closed; setIsInputStream turns that check off.
     */
    boolean isOutputStream = true;
    UtilPagedTempBuffer cachedData; // cached Data

    BaseCharacterStreamWrapper (Reader rdr, 
        long numTotalCharsInReader, BaseConnection con, 
            BaseExceptions exceps)
    {
        this.rdr = rdr;
        this.exceptions = exceps;
        this.numTotalCharsInReader = numTotalCharsInReader;
        this.numCharsReturned = 0;
        this.closed = false;
        this.connection = con;

        // At this point we don't always know what connection will
        // be used.   Use this as the synchronizer for now.
        if (connection != null)
        {
            this.synchronizer = connection;
        }
        else
        {
            // With no connection yet, the wrapper locks on itself; setConnection later switches
            // the lock to the connection.
            this.synchronizer = this;
        }
    }

    void setIsInputStream ()
    {
        isOutputStream = false; 
    }

    void validateClosedState() throws IOException
    {
        if (closed 
            || (connection != null && connection.isClosedUnSync()))
        {
            throw new IOException(
                exceptions.getException(
                BaseExceptions.OBJECT_CLOSED).getMessage());
        }
    }
    // We need a connection to get the synchronize object.
    void setConnection(BaseConnection con)
    {
        connection = con;
        synchronizer = connection;
    }

    public void close() throws IOException
    {
        synchronized (synchronizer)
        {
            if (!closed)
            {
                // The reader is closed before the cached buffer is truncated; a UtilException from
                // truncate is ignored. A second close does nothing.
                rdr.close();
                closed = true;
                if (cachedData != null)
                {
                    try
                    {	
                        cachedData.truncate(true);
                        cachedData = null;
                    }
                    catch(UtilException e) {};
                }
            }
        }
    }

    public synchronized void mark(int readAheadLimit) throws IOException
    {
        synchronized (synchronizer)
        {
            if (!closed) 
            {
                rdr.mark(readAheadLimit);
            }
        }
    }
	
    public boolean markSupported() 
    {
        synchronized (synchronizer)
        {
            if (!closed) 
            {
                return rdr.markSupported();
            }
            else 
            {
                return false;
            }
        }
    }
	
    public int read() throws IOException
    {
        synchronized (synchronizer)
        {
        // If  wrapper could be used by a stream 
        if (isOutputStream)
        {
            validateClosedState();
        }

        if (numCharsReturned == maxCharsToReturn)
        {
            //reached new limit
            return -1; 
        }

        int c = rdr.read();
        // In event of a length mismatch do not close the stream.
        if (numTotalCharsInReader != -1)
        {
            boolean lengthMismatch = false;
                    
            if (c != -1)
            {    
                // The count only advances while the total is known, so with a length of -1
                // numCharsReturned stays 0.
                numCharsReturned++;
                // Returned more characters than the stream was said to hold
                if (numCharsReturned > numTotalCharsInReader)
                {
                    lengthMismatch = true;   
                }
            }            
            else
            {   // Reached end of stream make sure we read # chars right.
                // The same error 6031 covers both reading past the declared total and ending short
                // of it.
                if (numCharsReturned != numTotalCharsInReader)
                {
                    lengthMismatch = true;
                }
            }
                    
            if(lengthMismatch)
            {
                throw new IOException(exceptions.baseMessages.getBaseLocalMessages()
                    .getString(6031, null));
            }
        }

        return c;
        }
    }

    public int read(char[] cbuf, int off, int len)  throws IOException
    {
        synchronized (synchronizer)
        {
            if (isOutputStream)
            {
                validateClosedState();
            }

            if (numCharsReturned == maxCharsToReturn)
            {
                //reached new limit
                return -1; 
            }

            // cbuf.length - off < len
            // instead of
            //  off + len > cbuf.length
            // to avoid overflow.
            if (cbuf.length - off < len) 
            {
                // Invalid offset or length
                throw new IOException(exceptions.getException(
                6065).getMessage());
            }

            // We know maxCharsToReturn - numCharsReturned >= 0
            // since numCharsReturned != maxCharsToReturn from check above.
            if ((numCharsReturned + len) > maxCharsToReturn)
            {	
                // return chars up till maxLength
                len = (int) (maxCharsToReturn - numCharsReturned);
            }

            int c = rdr.read(cbuf, off, len);
            if (numTotalCharsInReader != -1)
            {	
                boolean lengthMismatch = false;

                if (c != -1)
                {    
                    // check we did not read more characters than we were told would be there
                    numCharsReturned += c;
                    if ( numCharsReturned > numTotalCharsInReader)
                    {
                        lengthMismatch = true;
                    }
                }            
                else
                {   // Reached end of stream make sure we read # chars right
                    if (numCharsReturned != numTotalCharsInReader)
                    {
                        lengthMismatch = true;
                    }
                }
		        
                if(lengthMismatch)
                {
                    throw new IOException(exceptions.baseMessages.getBaseLocalMessages()
                        .getString(6031, null));
                }
            }
            return c;
        }
    }

    public int read(char[] cbuf) throws IOException
    {
        synchronized (synchronizer)
        {
            // The synchronizer is taken again inside the three-argument read; Java monitors are
            // reentrant, so this cannot deadlock.
            return read(cbuf, 0, cbuf.length);
        }
    }

    public synchronized void reset() throws IOException
    {
        synchronized (synchronizer)
        {  
            if (isOutputStream)
            {
                validateClosedState();
            }
        
            rdr.reset();
        }
    }

    public long skip (long n) throws IOException
    {
        synchronized (synchronizer)
        {
            if (isOutputStream)
            {
                validateClosedState();
            }
            // Skipped characters are not added to numCharsReturned, so they do not count toward
            // the cap or the total check.
            return rdr.skip(n);
        }
    }	

    public long length()
    {
        return numTotalCharsInReader;
    }

    public long determineLength() throws SQLException
    {	
        
        // Caching happens only while the length is unknown; afterwards the stored total is
        // returned directly.
        if (numTotalCharsInReader == -1)
        {	
            cache();
        }
        return numTotalCharsInReader;
    }
    
    // Cache the data so the length of the reader can be determined.
    // The cached data is converted into UCS2 form.
    public long cache() throws SQLException
    {
        try
        {
            long numBytesExpanded = 0;
            // The rest of the reader is drained into a paged temp buffer as UCS2 bytes, two per
            // char.
            InputStream ucs2Stream = new UtilCharacterReaderToUCS2InputStream(rdr);
            cachedData = new UtilPagedTempBuffer(2048);

            int numbytes = 0;
            long byteoffset = 0;
            
            byte[] buf = new byte[1024];			
            // Cache the data.
            while (numbytes != -1)
            {
                numbytes = ucs2Stream.read(buf);
                if (numbytes != -1)
                {
                    cachedData.write(byteoffset, buf, 0, numbytes);
                    byteoffset += numbytes;
                    numbytes = 0;
                }		    
            }
            
            // Close the reader and reopen using data we just read.
            ucs2Stream.close();
            // The source reader is spent, so it is replaced by a reader over the cached bytes and
            // later reads come from the buffer.
            rdr.close();
            numBytesExpanded = byteoffset;
            
            // Open up the reader again.  We need the Stream to read the data
            // in so we do not have to create a byte array.
            rdr = new UtilUCS2InputStreamToCharacterReader(cachedData.getInputStream());
            // UCS2 uses two bytes per char, e.g. 3000 cached bytes give 1500 chars.
            numTotalCharsInReader = numBytesExpanded/2;
        }
        catch (IOException ioex)
        {
            // IOException and UtilException both reach the caller as SQLException.
            throw exceptions.getException(ioex);
        }
        catch (UtilException e)
        {
            throw exceptions.getException(e);
        }
        
        return numTotalCharsInReader;
    }

}
