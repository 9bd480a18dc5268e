package macromedia.jdbc.base;

/**
 * <b>Description: </b>
 * BaseClassUtility contains utility methods that are used by more than one class. 
 * This class can be used to place common code. 
 */
public class BaseClassUtility
{

    private static String footprint = "$Revision:   3.1.4.1  $";

    /** 
     * Get the first part of the driver name that is used to prepend onto 
     * java classes, for example Oracle from 
     * macromedia.jdbc.oracle.OracleDriver
     */
    protected static String getRootName(BaseDriver driver)
    {
        // This relies on toString starting with the fully qualified class name, as Object.toString
        // does.
        return getRootName(driver.toString(), "Driver");
    }
    
    protected static String getRootName(BaseConnection con)
    {
        return getRootName(con.toString(), "Connection");
    }
    
    protected static BaseConnection getConnection(BaseDriver driver)
    {
        String rootName = getRootName(driver);
        return getConnection(rootName);
    }

    protected static BaseConnection getConnection(String rootName)
    {
        // Create new classes for this driver
        BaseConnection baseConnection = null;
        try
        {
            // For rootName "Oracle" this loads macromedia.jdbc.oracle.OracleConnection. Any load
            // or instantiation failure returns null.
            baseConnection = (BaseConnection) Class.forName("macromedia.jdbc." + rootName.toLowerCase() + "." + rootName + "Connection").newInstance();
        }
        catch (ClassNotFoundException e) {}
        catch (InstantiationException e) {}
        catch (IllegalAccessException e) {}
        
        return baseConnection;
    }

    // For the data sources of macromedia.jdbcx, which are outside this package.
    public static BaseConnection getConnectionForRoot(String rootName)
    {
        return getConnection(rootName);
    }

    public static BaseURLParser getURLParser(String rootName)
    {
	BaseURLParser parser = null;
        try
        {
            // Only a missing class falls back to BaseURLParserConnectDrivers; instantiation or
            // access failures return null.
            parser = (BaseURLParser) Class.forName("macromedia.jdbc." + rootName.toLowerCase() + "." + rootName + "URLParser").newInstance();
        }
        catch (ClassNotFoundException e)
        {
	    parser = new BaseURLParserConnectDrivers();
	}
        catch (InstantiationException e) {}
        catch (IllegalAccessException e) {}

	return parser;
    }


    /** 
     * Get the first part of the class name that is used to prepend onto 
     * java classes names. e.g. Oracle from 
     * macromedia.jdbc.oracle.OracleDriver . rootSearchString is either 
     * "Driver" or "Connection".
     */
    public static String getRootName(String rootString, String rootSearchString)
    {
        // Note: rootString is of the form:
        //  "macromedia.jdbc.<drivername>.<Drivername>Driver@2fac99"
        // macromedia.jdbc.udbz.UdbzDriver@2fa8e2
        int prevposition=0;
        int position=0;
        

        // The loop stops at the last dot, e.g. "macromedia.jdbc.udbz.UdbzDriver@2fa8e2" leaves
        // "UdbzDriver@2fa8e2". With no dot at all, the first character is dropped.
        while((position = rootString.indexOf(".",(prevposition + 1))) != -1)
        {
            prevposition=position;
        }
        position=prevposition; //position is the last "."

        rootString = rootString.substring(position + 1, rootString.length()); // Drivername....

        // The tail is cut at the first rootSearchString, so "UdbzDriver@2fa8e2" gives "Udbz". If
        // rootSearchString is absent, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        return rootString.substring(0, rootString.indexOf(rootSearchString));
    }

    /**
     * Returns true unless the product name contains "sun.sql".
     * <code>false</code> otherwise.  
     */
    public static boolean exposeCtsIncompatibleOptions() 
    {
        String testVal = "macromedia";
        // The literal never contains "sun.sql", so this always returns true.
        return (testVal.indexOf("sun.sql") == -1);
    }    

}
