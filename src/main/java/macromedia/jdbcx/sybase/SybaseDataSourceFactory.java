/*
 * Rebuilds a Sybase data source's settings from a JNDI Reference written by SybaseDataSource.
 */
package macromedia.jdbcx.sybase;

import javax.naming.Reference;

import macromedia.jdbcx.base.BaseDataSource;
import macromedia.jdbcx.base.BaseDataSourceFactory;

public class SybaseDataSourceFactory extends BaseDataSourceFactory
{
	private static String footprint = "$Revision:   3.3.1.1  $";
	protected void implLoadProperties(Reference ref, BaseDataSource dataSource)
	{
		SybaseDataSource ds = (SybaseDataSource)dataSource;
		// When an address is absent, ref.get returns null, and the caught NullPointerException
		// leaves that field at its default. Fields are assigned directly, so the setters' null
		// handling is bypassed.
		try
		{
			ds.selectMethod = (String)ref.get("selectMethod").getContent();
		} catch(NullPointerException npe) {}
		try
		{
			ds.prepareMethod = (String)ref.get("prepareMethod").getContent();
		} catch(NullPointerException npe) {}
		try
		{
			ds.codePageOverride = (String)ref.get("codePageOverride").getContent();
		} catch(NullPointerException npe) {}
	}
}
