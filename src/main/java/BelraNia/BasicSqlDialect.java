package BelraNia;

import java.util.Properties;

/**
 * The plain dialect of a type profile: the default SQL hooks with the profile's properties.
 */
class BasicSqlDialect extends SqlDialect {
	private Properties properties = new Properties();

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return this.properties;
	}
}
