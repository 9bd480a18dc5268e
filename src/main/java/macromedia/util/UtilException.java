/*
 * Checked exception whose message is looked up by numeric reason code in the
 * macromedia.util.UtilLocal resource bundle and filled with optional substitution strings through
 * MessageFormat. Each constructor resolves the text before calling super and records the code for
 * getReason. It may also link a next exception to form a chain.
 */
package macromedia.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * UtilException class
 * This exception class handles chained exceptions.
 */
public class UtilException extends Exception {
    
	private static String footprint = "$Revision:   3.2.3.1  $";
	private static UtilLocalMessages messages;
    
	static {
        // Runs once at class load; if the bundle cannot be found, getBundle throws and class
        // initialisation fails.
        ResourceBundle rsrcIntlm = null;
		rsrcIntlm = ResourceBundle.getBundle("macromedia.util.UtilLocal");
		messages = new UtilLocalMessages();
        messages.setResourceBundle(rsrcIntlm);
    }
    
    private int reason;
    /**
     * Next link in the chain; null for the constructors that take no next argument.
     */
    private UtilException nextException;
    
    public  UtilException(UtilException next, int reason, String[] substitutions) {
		super(getLocalizedReason(reason, substitutions));
        this.reason = reason;
        this.nextException = next;
    }
    
    public  UtilException(UtilException next, int reason) {
		super(getLocalizedReason(reason, (String[])null));
        this.reason = reason;
        this.nextException = next;
    }
    
    public  UtilException(int reason, String[] substitutions) {
		super(getLocalizedReason(reason, substitutions));
        this.reason = reason;
        this.nextException = null;
    }
    
    public  UtilException(int reason, String substitution) {
		super(getLocalizedReason(reason, substitution));
        this.reason = reason;
        this.nextException = null;
    }
    
    public  UtilException(int reason) {
		super(getLocalizedReason(reason, (String[])null));
        this.reason = reason;
        this.nextException = null;
    }
    
    public static String getLocalizedReason(int reason, String[] substitutions) {
        String localizedReason = null;
        String msg = null;
		String[] keyval = substitutions;
        try {
			localizedReason = messages.getString(reason, substitutions);
		} catch (Exception e) {
			msg = "Utility Internal Error - Could not load localized message for key: {0}";
			if (keyval == null || keyval.length == 0) {
				keyval = new String[1];
			}
			keyval[0] = new String();
			keyval[0] = Integer.toString(reason);
			localizedReason = msg;
		}        
        // Formatting only happens when some array exists. The single-string overload always wraps
        // its argument, so it always formats, while a null array returns the bundle text
        // untouched.
        if (keyval != null) {
            MessageFormat formatter = new MessageFormat(localizedReason);
            localizedReason = formatter.format(keyval);
        }
        return localizedReason;
    }
    
    public static String getLocalizedReason(int reason, String substitution) {
        return getLocalizedReason(reason, new String[] { substitution });
    }
    
    static UtilException createTransliterationFailedException(String charsetName)
    throws UtilException {
        if (charsetName == null) {
            charsetName = "unknown";
        }
        return new UtilException(UtilLocalMessages.TRANSLITERATION_FAILED, charsetName);
    }
    
    public int getReason() {
        return reason;
    }
}
