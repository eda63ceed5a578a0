package BelraNia;

import java.util.Properties;

/**
 * Base of the column type profiles of a target database: the declared type name, the properties
 * the profile was built with, and the hooks for type names, literals and lengths.
 */
abstract class SqlTypeBase {
	private String typeName;
	private Properties properties = new Properties();

	public String getTypeName() {
		return this.typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public Properties getProperties() {
		return this.properties;
	}

	public abstract boolean isLengthRequired();

	public abstract boolean isPrecisionAllowed();

	public abstract boolean isCaseSensitive();

	public abstract String getLiteralFormat();

	public abstract String formatLiteral(String value);

	public abstract SqlDialect getTypeInfo();

	public abstract String getDeclaration();

	public abstract String getTimestampName();

	public abstract String getTimeName();

	public abstract String getDoubleName();

	public abstract String getBigintName();

	public abstract String getIntegerName();

	public abstract String getSmallintName();

	public abstract String getBooleanName();

	public abstract String getClobName();

	public abstract String getVarcharDeclaration(boolean sizeExceeded, int length);

	public abstract String findCompatibleType(String type1, String type2) throws Exception;

	protected abstract int getMaxLength();

	protected abstract SqlTypeBase cloneType();
}
