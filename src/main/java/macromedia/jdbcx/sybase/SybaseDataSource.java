/*
 * Sybase version of the base XA data source. Three string settings with defaults are exposed as
 * bean properties, written into a JNDI Reference for the factory to read back, and joined into a
 * name=value string. Before an XA resource is built, the connection's server version is checked.
 */
package macromedia.jdbcx.sybase;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

import macromedia.jdbc.base.BaseConnection;
import macromedia.jdbc.sybase.SybaseConnection;
import macromedia.jdbcx.base.BaseImplXAResource;
import macromedia.jdbcx.base.BaseXADataSource;

/* SybaseDataSource:
**	 XADataSource for Sybase DB Driver
*/
public class SybaseDataSource extends BaseXADataSource
{      
	private static String footprint = "$Revision:   3.6.1.3  $";
	String selectMethod="direct"; 
	String prepareMethod="storedProcIfParam";
	String codePageOverride="";

	public String getSelectMethod()   
	{
		return selectMethod;
	}

	public void setSelectMethod(String value) 
	{
		selectMethod=value; 
	}

	public String getPrepareMethod()
	{
		return prepareMethod;
	}

	public void setPrepareMethod(String value) 
	{
		prepareMethod=value; 
	}

	public String getCodePageOverride()
	{
	    return codePageOverride;
	}
    
	public void setCodePageOverride(String value)
	{
	    // Null is stored as the empty string, so this field stays non-null when set here; the
	    // other two setters store null as given.
	    if (value == null)
		  codePageOverride="";
	    else
		  codePageOverride=value;
	}
    
	/**
	 * Each non-null setting becomes a StringRefAddr under the same name that
	 * SybaseDataSourceFactory looks up.
	 */
	protected void implAddProperties(Reference ref)
	{
		if (selectMethod != null)
			ref.add(new StringRefAddr("selectMethod", selectMethod));
		if (prepareMethod != null)
			ref.add(new StringRefAddr("prepareMethod", prepareMethod));
		if (codePageOverride != null)
			ref.add(new StringRefAddr("codePageOverride", codePageOverride));
	}

	protected String implGetPropertyNameValuePairs() throws SQLException
	{
		// Unlike implAddProperties, null values are not skipped for the first two settings. With
		// the defaults the result is
		// selectMethod=direct;prepareMethod=storedProcIfParam;codePageOverride= and a null setting
		// shows up as the text null.
		String propertyNameValuePairs = "selectMethod=" + selectMethod;
		propertyNameValuePairs += ";prepareMethod=" + prepareMethod;
		if (codePageOverride != null)
			propertyNameValuePairs += ";codePageOverride=" + codePageOverride;
		return propertyNameValuePairs;
	}

	protected BaseImplXAResource createImplXAResource(BaseConnection baseConn) throws SQLException
	{
		// XA requires server version 12 or later
		if (((SybaseConnection)baseConn).getServerVersion() < 12.0)
			throw exceptions.getException(7020);
		return new SybaseImplXAResource(baseConn);
	}
}
