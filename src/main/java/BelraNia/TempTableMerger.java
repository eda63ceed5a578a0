/*
 * Implements the temporary-table transfer on a CacheDatabase session and logs each stage when a
 * logger is present. Table creation, insert and merge run while holding the session's lock. The
 * temporary table is dropped and the statement closed in a finally block, whether or not the
 * transfer succeeded. A failure is logged and rethrown, and a null result from insertRows becomes
 * an empty SyncResult.
 */
package BelraNia;

import java.sql.PreparedStatement;

/**
 * Transfers rows into a destination table by inserting them into a temporary
 * table first and merging them from there.
 */
class TempTableMerger extends TableMergerBase
{
    public TempTableMerger(CacheDatabase session, ConnectionLog logger)
    {
        super(session, logger);
    }

    @Override
    public SyncResult transferRows(ResultSetWrapper reader, TableReference destinationTableRef, TableInfo[] columns, CacheOptions options) throws Exception
    {
        // Prefix that marks every log line written by this method.
        final String METHOD_NAME = "[Temporary Table Mode] ";

        SyncResult result = null;

        PreparedStatement statement = null;

        TableReference temporaryTableRef = null;

        try
        {
            if (this.logger != null)
            {
                logger.log(5, METHOD_NAME, "Begin to transfer rows into the table {0}.",
                    new String[] { destinationTableRef.quoteName('[', ']')});
            }

            synchronized (this.session.getLock())
            {
                // Create the temporary table.
                temporaryTableRef = new TableReference(destinationTableRef.getCatalog(), destinationTableRef.getSchema(), destinationTableRef.getName() + "(app_temporary_table)");
                // The reference returned by createTableLike replaces the requested one and is the
                // table inserted into, merged from and dropped.
                temporaryTableRef = this.session.createTableLike(destinationTableRef, temporaryTableRef, true);

                if (this.logger != null)
                {
                    logger.log(5, METHOD_NAME, "The temporary table {0} was created. ",
                        new String[] { temporaryTableRef.quoteName('[', ']')});
                }

                // Start to insert rows.
                statement = this.prepareInsert(temporaryTableRef, reader.getColumns());

                // Works on a clone so the caller's options stay untouched; a negative batchSize
                // becomes batchCount times 500, so 4 batches give 2000.
                CacheOptions inputOptions = options.clone();
                if (inputOptions.batchSize < 0)
                {
                    inputOptions.batchSize = inputOptions.batchCount * 500;
                }

                // insertRows may return null, which the log reports as zero rows.
                result = insertRows(statement, reader, columns, inputOptions);

                if (this.logger != null)
                {
                    logger.log(5, METHOD_NAME, "{0} row(s) is inserted into the temporary table {1}",
                        new String[] {result == null ? "0" : result.rowCount + "", temporaryTableRef.quoteName('[', ']')});
                }

                // Merge rows from the temporary table into the destination table.
                this.applyWithTransaction(temporaryTableRef, destinationTableRef, options.useTransaction);

                if (this.logger != null)
                {
                    logger.log(5, METHOD_NAME, "Merge rows from table {0} to {1}", new String[] {temporaryTableRef.quoteName('[', ']'), destinationTableRef.quoteName('[', ']')});
                }
            }

            if (this.logger != null)
            {
                logger.log(5, METHOD_NAME, "{0} row(s) is inserted/updated into the table {1}.",
                    new String[]{result == null ? "0" : result.rowCount + "", destinationTableRef.quoteName('[', ']')});
            }
        }
        catch (Exception e)
        {
            if (this.logger != null)
            {
                logger.log(5, METHOD_NAME, "Unable to transfer rows. " + JsonUtil.getMessage(e));
            }

            // Rethrown after logging; the finally block still drops the temporary table.
            throw e;
        }
        finally
        {
            // Drop the temporary table.
            if (temporaryTableRef != null)
            {
                try
                {
                    CacheSchemaUtil.dropTable(this.session, temporaryTableRef);

                    if (this.logger != null)
                    {
                        logger.log(5, METHOD_NAME, "The temporary table {0} is deleted.", new String[]{temporaryTableRef.quoteName('[', ']')});
                    }
                }
                catch (Exception e)
                {
                    if (this.logger != null)
                    {
                        // A failed drop is only logged at level 2, so it does not replace the
                        // transfer's own exception.
                        logger.log(2, METHOD_NAME, "Unable to delete the temporary table: {0}. Error: {1}", new String[]{temporaryTableRef.quoteName('[', ']'), JsonUtil.getMessage(e)});
                    }
                }
            }

            if (null != statement)
            {
                // The statement is closed last, after the drop attempt.
                statement.close();
            }
        }

        if (result == null)
        {
            result = new SyncResult();
        }

        return result;
    }

    @Override
    protected String buildInsertSql(TableReference destinationTable, TableInfo[] columns) throws Exception
    {
        // Builds one parameter per column named @p1, @p2 and so on in column order, typed with
        // that column's data type; the session renders the insert.
        ColumnList2 displayColumns = new ColumnList2();
        for (int i = 0; i < columns.length; i++)
        {
            displayColumns.add(new ParamColumnRef(columns[i].getDataType(), new TypedValue("@p" + (i + 1))));
        }
        SqlBuilder s = new SqlBuilder(null);
        s.setTable(destinationTable);
        s.setColumns(displayColumns);
        return this.session.render(s);
    }

    /**
     * With useTransaction, autocommit is disabled and a transaction begun before mergeInto, then
     * committed after it or rolled back on failure. A failed rollback is only logged, and the
     * merge's exception is rethrown.
     */
    private void applyWithTransaction(TableReference temporyTable, TableReference destinationTable, boolean useTransaction) throws Exception
    {
        boolean prevState = false;
        if (useTransaction)
        {
            prevState = this.disableAutoCommit();
        }
        if (useTransaction)
        {
            this.session.begin();
        }
        try
        {
            this.session.mergeInto(temporyTable, destinationTable);

            if (useTransaction)
            {
                this.session.commit();
            }
        }
        catch (Exception e)
        {
            if (useTransaction)
            {
                try
                {
                    this.session.rollback();
                }
                catch (Exception ex)
                {
                    if (this.logger != null)
                    {
                        this.logger.log(1, "", "Unable to rollback transaction. Error: " + JsonUtil.getMessage(ex));
                    }
                }
            }
            throw e;
        }
        finally
        {
            // Autocommit is restored only when disableAutoCommit returned true.
            if (useTransaction && prevState)
            {
                this.restoreAutoCommit();
            }
        }
    }
}
