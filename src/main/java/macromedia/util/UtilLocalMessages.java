/*
 * Holds the numeric message codes of the utility layer and turns a code into text from a resource
 * bundle that the caller supplies. UtilException sets the bundle once and then asks for strings by
 * code; substituting values into the text is left to the caller.
 */
package macromedia.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class UtilLocalMessages {
    
	 private static String footprint = "$Revision:   3.11.1.6  $";

	 /**
	  * Codes are offsets from UtilRangeBegin, so the listed constants run from 1000 to 1032,
	  * inside the 1000 to 5999 range.
	  */
	 protected static final int UtilRangeBegin = 1000;
	 protected static final int UtilRangeEnd = 5999;

	 public static final int GENERIC_SYSTEM_ERROR					= UtilRangeBegin + 0;
	 public static final int NO_MORE_DATA_TO_READ					= UtilRangeBegin + 1;
	 public static final int END_OF_STREAM							= UtilRangeBegin + 2;
	 public static final int ERROR_READING_TRANSLITERATION_PROPERTIES	= UtilRangeBegin + 3;
	 public static final int TRANSLITERATION_PROPERTIES_CORRUPT	= UtilRangeBegin + 4;
	 public static final int TRANSLITERATION_TABLE_NOT_FOUND		= UtilRangeBegin + 5;
	 public static final int TRANSLITERATION_CLASS_NOT_FOUND		= UtilRangeBegin + 6;
	 public static final int UNSUPPORTED_VM_ENCODING				= UtilRangeBegin + 7;
	 public static final int TRANSLITERATION_TABLE_CORRUPT			= UtilRangeBegin + 8;
	 public static final int TRANSLITERATION_FAILED					= UtilRangeBegin + 9;
	 public static final int INVALID_TRANSLITERATION_CLASS			= UtilRangeBegin + 10;
	 public static final int CHARACTERSET_NOT_FOUND					= UtilRangeBegin + 11;
	 public static final int TEMP_FILE_CREATE_ERR					= UtilRangeBegin + 12;
	 public static final int TEMP_FILE_WRITE_ERR					= UtilRangeBegin + 13;
	 public static final int TEMP_FILE_READ_ERR						= UtilRangeBegin + 14;
	 public static final int TEMP_FILE_TRUNCATE_ERR					= UtilRangeBegin + 15;
	 public static final int TEMP_BUF_READ_ERR						= UtilRangeBegin + 16;
	 public static final int OBJECT_CLOSED							= UtilRangeBegin + 17;
	 /**
	  * The socket data consumer reports each write or flush IOException under this code. The
	  * substitution is the exception's message, or the text of INTERRUPTED_IO_EXCEPTION for
	  * interrupted writes.
	  */
	 public static final int COMMUNICATION_LINK_FAILURE				= UtilRangeBegin + 18;
	 public static final int ERROR_BACKUP_POSITION					= UtilRangeBegin + 19;
	 public static final int CANNOT_ESTABLISH_SOCKET				= UtilRangeBegin + 20;
	 public static final int UNKNOWN_HOST							= UtilRangeBegin + 21;
	 public static final int UNSUPPORTED_METHOD						= UtilRangeBegin + 22;
	 public static final int UTILPAGEDTEMPBUFFER_USAGE_ERR			= UtilRangeBegin + 23;
     public static final int ERR_INCORRECT_UTILDATAPROVIDER 		= UtilRangeBegin + 24;
     public static final int PEEK_EXCEEDS_INTERNAL_BUFFLEN	        = UtilRangeBegin + 25;
	 public static final int INTEGRATED_SECURITY_FAILED  			= UtilRangeBegin + 26;
	 public static final int UNABLE_TO_CONNECT_ANY_SERVERS			= UtilRangeBegin + 27;
	 public static final int CANNOT_ACCESS_PROPERTY_FILE			= UtilRangeBegin + 28;
	 public static final int SOCKET_READ_TIMED_OUT					= UtilRangeBegin + 29;
	 public static final int INTERNAL_ERROR_DDTEK1					= UtilRangeBegin + 30;
	 public static final int CONTACT_SERVER_IO_ERROR				= UtilRangeBegin + 31;
	 public static final int INTERRUPTED_IO_EXCEPTION				= UtilRangeBegin + 32;	 

    /**
     * Null until setResourceBundle is called; getString reads from it.
     */
    protected ResourceBundle messages;
    
    public void setResourceBundle(ResourceBundle rsrcIntlm) {
        messages = rsrcIntlm;
    }
    
    /**
     * The code is looked up as its decimal string: TRANSLITERATION_FAILED is 1000 + 9, so the key
     * is "1009", and values is not used here. A key absent from the bundle throws
     * MissingResourceException, and calling before setResourceBundle fails on the null bundle.
     */
    public String getString(int key, String[] values) throws MissingResourceException {
        return messages.getString(Integer.toString(key));
    }
}
