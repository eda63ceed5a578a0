package BelraNia;

/**
 * Column type that quotes literals with double quotes, requires a length (at most 255) and allows
 * no precision.
 */
class SqlTypeDescriptor extends SqlTypeBase {
	private SqlDialect typeInfo;

	public SqlTypeDescriptor(String declaration) {
		setTypeName(declaration);
	}

	@Override
	public boolean isLengthRequired() {
		return true;
	}

	@Override
	public boolean isPrecisionAllowed() {
		return false;
	}

	@Override
	public boolean isCaseSensitive() {
		return true;
	}

	@Override
	public String getLiteralFormat() {
		return "\"%s\"";
	}

	/**
	 * The first and last characters of the format are the quote characters for escaping. For
	 * example, abc becomes "abc".
	 */
	@Override
	public String formatLiteral(String value) {
		String format = getLiteralFormat();
		value = SqlEscaper.escape(value,
				"" + format.charAt(0), "" + format.charAt(format.length() - 1));

		return String.format(format, value);
	}

	/**
	 * The dialect is built on first use from the current properties and then kept.
	 */
	@Override
	public SqlDialect getTypeInfo() {
		if (this.typeInfo == null) {
			BasicSqlDialect info = new BasicSqlDialect();
			info.setProperties(this.getProperties());
			this.typeInfo = info;
		}

		return this.typeInfo;
	}

	@Override
	public String getDeclaration() {
		return this.getTypeName();
	}

	@Override
	public String getTimestampName() {
		return "TIMESTAMP";
	}

	@Override
	public String getTimeName() {
		return "TIME";
	}

	@Override
	public String getDoubleName() {
		return "DOUBLE PRECISION";
	}

	@Override
	public String getBigintName() {
		return "BIGINT";
	}

	@Override
	public String getIntegerName() {
		return "INTEGER";
	}

	@Override
	public String getSmallintName() {
		return "SMALLINT";
	}

	@Override
	public String getBooleanName() {
		return "BOOLEAN";
	}

	@Override
	public String getClobName() {
		// 4294967295 is 2^32 - 1.
		return "CLOB(" + 4294967295L + ")";
	}

	@Override
	public String getVarcharDeclaration(boolean sizeExceeded, int length) {
		return "VARCHAR(" + length + ")";
	}

	@Override
	public String findCompatibleType(String type1, String type2)
			throws Exception {
		return null;
	}

	@Override
	protected int getMaxLength() {
		return 255;
	}

	@Override
	protected SqlTypeBase cloneType() {
		return new SqlTypeDescriptor(this.getTypeName());
	}
}
