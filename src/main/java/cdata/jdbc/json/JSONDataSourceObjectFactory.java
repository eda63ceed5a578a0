/*
 * Rebuilds a JSONDataSource from a JNDI Reference. It accepts only a class entry naming
 * JSONDataSource, then reads the URL from the _url entry.
 */
package cdata.jdbc.json;

import BelraNia.JdbcException;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class JSONDataSourceObjectFactory implements ObjectFactory {
  public JSONDataSourceObjectFactory() {
  }

  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
    try {
      Reference ref = (Reference) obj;
      RefAddr classRef = ref.get("class");
      if (null == classRef)
        throw new JdbcException("Invalid DataSource Reference.");
      String className = (String) classRef.getContent();
      if (null == className)
        throw new JdbcException("Invalid DataSource Reference.");
      if (!className.equals("cdata.jdbc.json.JSONDataSource"))
        throw new JdbcException("Invalid JSONDataSource Reference.");
      String Url = (String) ref.get("_url").getContent();
      return new JSONDataSource("cdata.jdbc.json.JSONDriver", Url);
    } catch (Exception e) {
      throw new JdbcException("Invalid JSONDataSource Reference.");
    }
  }
}
