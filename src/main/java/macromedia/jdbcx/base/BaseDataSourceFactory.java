package macromedia.jdbcx.base;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Builds the data source a Reference from BaseDataSource.getReference names, with its
 * properties.
 */
public abstract class BaseDataSourceFactory implements ObjectFactory
{
	// Loads the driver's own properties that implAddProperties wrote.
	protected abstract void implLoadProperties(Reference ref, BaseDataSource dataSource);

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception
	{
		// Not ours: null lets JNDI try another factory.
		if (!(obj instanceof Reference))
		{
			return null;
		}
		Reference ref = (Reference) obj;
		BaseDataSource ds = (BaseDataSource) Class.forName(ref.getClassName()).getDeclaredConstructor().newInstance();
		ds.serverName = get(ref, "serverName", ds.serverName);
		ds.portNumber = Integer.parseInt(get(ref, "portNumber", "0"));
		ds.databaseName = get(ref, "databaseName", ds.databaseName);
		ds.user = get(ref, "user", ds.user);
		ds.password = get(ref, "password", ds.password);
		ds.description = get(ref, "description", ds.description);
		implLoadProperties(ref, ds);
		return ds;
	}

	private static String get(Reference ref, String name, String defaultValue)
	{
		RefAddr addr = ref.get(name);
		return addr == null ? defaultValue : (String) addr.getContent();
	}
}
