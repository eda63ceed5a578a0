package BelraNia;

/**
 * SELECT from a catalog procedure (sp_tables, sp_columns ...): the query is run on the sys_ table
 * of the same content (CallNames), the procedure name standing as the table's alias.
 */
public class MetaStatement extends SysStatement {
	@Override
	protected void beforeExecute() throws Exception {
		if (!(query.getSelect() instanceof SelectQueryWithColumns)) {
			return;
		}
		ParsedQuery meta = (ParsedQuery) query.clone();
		TableReference procedure = meta.getTarget();
		((SelectQueryWithColumns) meta.getSelect()).setTable(new TableReference(null, null,
				CallNames.getSysTable(procedure.getName()), procedure.getAlias()));
		setQuery(meta);
	}
}
