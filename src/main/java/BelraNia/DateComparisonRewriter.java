package BelraNia;

import java.util.Hashtable;

/**
 * Rewrites comparisons on date columns to compare against the following day.
 */
final class DateComparisonRewriter extends ExpressionRewriter {

  /* The connection used to retrieve column data */
  private JsonConnection fConn;

  /* The cached list of file schemas */
  private Hashtable<String, ContinuationToken> fSchemaCache;

  /**
   * Class constructor
   *
   * @param conn
   *          The connection to be used
   * @throws Exception
   *           the exception
   */
  public DateComparisonRewriter(JsonConnection conn) throws Exception {
    super();
    fConn = conn;
    fSchemaCache = null;
  }

  /**
   * Rewrites the specified expression.
   *
   * @param e
   *          e
   * @return the expression
   * @throws Exception
   *           Exception
   */
  @Override
  protected Session rewrite(Session e) throws Exception {
    // For DATE columns, "col <= d" becomes "col < d+1" and "col > d" becomes "col >= d+1", so
    // values with a time on day d compare as part of that day.
    Session retVal = e;

    if (e instanceof Comparison) {
      Comparison comp = (Comparison) e;

      Session lt = comp.getLeft();
      Session rt = comp.getRight();

      if (lt instanceof ColumnRef && rt instanceof TypedValue) {
        ColumnRef col = (ColumnRef) lt;

        if (fSchemaCache == null) {
          // The schemas are loaded once on the first comparison and reused for the rest of the
          // rewrite.
          fSchemaCache = fConn.getColumnsByTable(statement);
        }

        TableReference tableRef = statement.getTable(col.getTable() == null ? null : col.getTable().getName());
        ContinuationToken schemas = fSchemaCache.get(tableRef.getName().toLowerCase());

        if (schemas != null) {
          int colIndex = schemas.indexOf(col.getColumnName(), col.getQualifier());

          if (colIndex != -1) {

            // only DATE columns are rewritten
            if (schemas.getColumn(col.getColumnName()).getType() == 91) {
              TypedValue tv = (TypedValue) rt;
              ComparisonOperator op = comp.getOperator();
              if (op == ComparisonOperator.SMALLER_EQUAL || op == ComparisonOperator.BIGGER) {
                TypedValue newTv = null;  
                // compare against the start of the following day
                switch(tv.getType()) {
                  case 12: {
                    DateTime dtValue =  DateTime.parse(tv.getString(), false);
                    dtValue.addDays(1);
                    // Building from year, month and day drops the time, giving midnight of the
                    // next day.
                    DateTime newDate = new DateTime(dtValue.getYear(), dtValue.getMonth(), dtValue.getDay());
                    newTv = new TypedValue(DataType.STRING, newDate.toString());
                    break;

                  } case 91:
                    case 93: {
                    DateTime dt = (DateTime) tv.getValue().getValue();
                    dt.addDays(1);
                    DateTime newDate = new DateTime(dt.getYear(), dt.getMonth(), dt.getDay());
                    newTv = new TypedValue(tv.getDataType(), new FormattedValue(tv.getType(), newDate, "yyyy-MM-dd'T'HH:mm:ss.fffzzz"));
                    break;
                  }
                }
                
                if (newTv != null) {
                  if (op == ComparisonOperator.BIGGER) {
                    retVal = new Comparison(lt, ComparisonOperator.BIGGER_EQUAL, newTv);
                  } else if (op == ComparisonOperator.SMALLER_EQUAL) {
                    retVal = new Comparison(lt, ComparisonOperator.SMALLER, newTv);
                  }
                }
              }
            }
          }
        }
      }
    }

    // The base rewrite still runs on the result, whether or not it was rewritten.
    return super.rewrite(retVal);
  }
}
