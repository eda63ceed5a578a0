package BelraNia;

import java.util.Hashtable;
import java.util.Iterator;

class ReplicateStatement extends AbstractStatement {

  @Override
  protected void markStart() throws Exception {
  }

  @Override
  protected ResultSetWrapper wrapResult(ResultSetWrapper reader) throws Exception {
    return reader;
  }

  @Override
  protected ResultSetWrapper executeQuery() throws Exception {
    String cmdTag = OperationTracker.register(this, new DateTime());
    try {
      ReplicateQuery stmt = ReplicateQuery.from(query);
      int rowsReplicated = 0;
      if (stmt.isAllTables() || stmt.getTables().size() > 0) {

        // Create one command per table and return the sum of all rows affected
        Hashtable<String, ColumnList2<ColumnRef>> selectColumns = groupIncludeByTable(stmt.getIncludeColumns());
        ColumnList2<TableReference> tablesToQuery = getReplicationEntries(connection,
            stmt.isAllTables(), stmt.getTables(), stmt.getExcludedTables());

        for (int j = 0; j < tablesToQuery.size(); j++) {
          TableReference tableToQuery = tablesToQuery.get(j);
          String key = tableToQuery.getName();
          ReplicateQuery newSelect = new ReplicateQuery(null);

          // Copy everything from the original statement to the new statement
          newSelect.setColumns(stmt.getColumns());
          newSelect.setWhere(stmt.getWhere());
          newSelect.setLimit(stmt.getLimit());
          newSelect.setOrderBy(stmt.getOrderBy());
          newSelect.setGroupBy(stmt.getGroupBy());
          newSelect.setHaving(stmt.getHaving());
          newSelect.setOptions(stmt.getOptions());

          // Clear the table lists and the from clause; the new statement
          // targets a single table
          newSelect.setTables((ColumnList2) null);
          newSelect.setExcludedTables((ColumnList2) null);
          newSelect.setFromClause((FromClause) null);

          newSelect.setAllTables(false);

          // Assign the from to this table
          newSelect.setTable(new TableReference(tableToQuery.getName()));

          // Use include that corresponds to a specific table only
          if (selectColumns.containsKey(key.toLowerCase())) {
            ColumnList2 columns = selectColumns.get(key.toLowerCase());
            newSelect.setIncludeColumns(columns);
          }

          // Build the select for this table and run it
          SqlGenerator selectOpB = SqlGenerator.create();
          selectOpB.append((FromClause) newSelect);
          rowsReplicated += runSelect(cmdTag, ParsedQuery.parse(selectOpB.build())).getUpdateCount();
        }

        return new UpdateCountResult(rowsReplicated);

      } else {
        return runSelect(cmdTag, query);
      }

    } finally {
      OperationTracker.unregister(cmdTag);
    }
  }

  private ResultSetWrapper runSelect(String cmdTag, ParsedQuery selectOp) throws Exception {

    SelectCommand selectCmdB = new SelectCommand(connection, selectOp);
    return selectCmdB.execute(cmdTag);
  }

  /**
   * Gets the tables to replicate. If all tables are requested, the tables
   * and views of the connection are used, without the excluded ones;
   * otherwise the given table list is used. Tables in the global skip list
   * are removed.
   *
   * @param conn
   *          Connection used to get the tables and views.
   * @param getAllTables
   *          Flag indicating whether all tables should be obtained.
   * @param tablesToObB
   *          The list of tables to replicate when not all tables are used
   * @param tablesToExcB
   *          The list of tables to exclude
   * @return The tables requested for replication, in order.
   * @throws Exception
   *           Thrown on errors looking up tables.
   */
  private ColumnList2<TableReference> getReplicationEntries(JsonConnection conn, boolean getAllTables,
      ColumnList2<TableReference> tablesToObB, ColumnList2<TableReference> tablesToExcB)
      throws Exception {

    // If getAllTables is true, we have to look up the list of tables
    ColumnList2<TableReference> tablesToUseB;
    if (getAllTables) {
      tablesToUseB = new ColumnList2<TableReference>();

      ProcedureInfo[] tables = conn.getDriver().getTables(null, null, null);
      ProcedureInfo[] views = conn.getDriver().getViews(null, null, null);
      for (int x = 0; x < tables.length; x++) {
        TableReference table = new TableReference(
            tables[x].getCatalog(), tables[x].getSchema(), tables[x].getName());

        // Skip the table if the exclude list contains it.
        if (!containsEntry(tablesToExcB, table)) {
          tablesToUseB.add(table);
        }
      }

      for (int x = 0; x < views.length; x++) {
        TableReference table = new TableReference(
            views[x].getCatalog(), views[x].getSchema(), views[x].getName());

        // Skip the view if the exclude list contains it.
        if (!containsEntry(tablesToExcB, table)) {
          tablesToUseB.add(table);
        }
      }

      // If specific tables were specified...
    } else {
      tablesToUseB = tablesToObB;
    }

    // Apply global skip table list filter if any
    String[] globalSkipList = ConfigRegistry.current.getStringArray(
        ConfigKey.ReplicationSkipTables, new String[0]);

    for (int x = tablesToUseB.size() - 1; x >= 0; x--) {
      TableReference table = (TableReference) tablesToUseB.get(x);
      for (int g = 0; g < globalSkipList.length; g++) {
        if (JsonUtil.equalsIgnoreCase(table.getName(), globalSkipList[g])) {
          tablesToUseB.remove(x);
          break;
        }
      }
    }

    return tablesToUseB;
  }

  /**
   * Checks if a column list contains a table reference.
   * @param columnList
   *     The column list to check
   * @param tableToCheck
   *     The table reference to check in the column list
   * @return
   *     True if the column list contains the table reference, false if it does not.
   */
  private boolean containsEntry(ColumnList2<TableReference> columnList,
      TableReference tableToCheck) {

    Iterator<TableReference> iter = columnList.iterator();
    while (iter.hasNext()) {

      TableReference current = iter.next();
      if ((current.getCatalog() == null
          || JsonUtil.equalsIgnoreCase(tableToCheck.getCatalog(), current.getCatalog()))
          && (current.getSchema() == null
          || JsonUtil.equalsIgnoreCase(tableToCheck.getSchema(), current.getSchema())) &&
          JsonUtil.equalsIgnoreCase(tableToCheck.getName(), current.getName())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Groups {@code columns} into {@link ColumnList2} objects in a {@code Hashtable}
   * based on the table name
   * @param columns
   *     The columns to group
   */
  private Hashtable<String, ColumnList2<ColumnRef>> groupIncludeByTable(
      ColumnList2<ColumnRef> columns) throws ConnectionException {

    Hashtable<String, ColumnList2<ColumnRef>> columnList =
        new Hashtable<String, ColumnList2<ColumnRef>>();

    for (int z = 0; z < columns.size(); z++) {
      ColumnRef col = columns.get(z);

      // Table names must be specified
      if (JsonUtil.isNullOrEmpty(col.getTableName()))
        throw new ConnectionException(
            "ReplicateStatement",
            ExceptionFactory.format(
                "The column '{0}' in the include expression must contain a table name, " +
                    "such as Table1.Column1", new Object[] {col.getName()}
                ));

      String key = col.getTableName().toLowerCase();

      ColumnList2<ColumnRef> tmpList;
      if (columnList.containsKey(key)) {
        tmpList = columnList.get(key);
      } else {
        tmpList = new ColumnList2<ColumnRef>();
        columnList.put(key, tmpList);
      }

      tmpList.add(col);
    }

    return columnList;
  }

}
