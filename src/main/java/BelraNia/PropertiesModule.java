package BelraNia;

import java.sql.Types;

/**
 * CONNECTIONPROPERTY(name): the value of a property of the connection the module is attached to.
 */
class PropertiesModule extends FunctionModule {
  PropertiesModule() {
    add(new Function("CONNECTIONPROPERTY", Types.VARCHAR, 1, 1) {
      protected Object apply(Object[] a) {
        MetadataSource provider = getProvider();
        return a[0] == null || provider == null ? null : provider.getProperty(SqlValues.toText(a[0]));
      }
    });
  }
}
