package BelraNia;

/**
 * SELECT from a sys_ table: the system driver gives the rows of the sys_ table and the local
 * engine computes the rest of the query over them.
 */
public class SysStatement extends SelectStatement {
	/** The sys_ tables are never cached. */
	@Override
	protected boolean cacheable(ParsedQuery cmd) {
		return false;
	}

	@Override
	protected ConnectionContext source() throws Exception {
		SystemDriver driver = new SystemDriver();
		driver.setConnection(connection);
		driver.setStatement(this);
		return driver;
	}
}
