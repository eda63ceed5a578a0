package BelraNia;

import java.util.List;

/**
 * The rows of a query on a sys_ table: one ConnectionProperties item per row holding the text of
 * its values by column name. The columns are those of the query's metadata source (the resolved
 * select list, or the table's layout), read under the source's names.
 */
class MetadataResultSet extends ListDataReader {

  public MetadataResultSet(List<? extends ConnectionProperties> rows, SelectQuery query,
      JsonConnection connection, AbstractStatement statement) {
    this(rows, MetadataTableSource.of(query));
  }

  private MetadataResultSet(List<? extends ConnectionProperties> rows, MetadataTableSource source) {
    super(source == null ? new TableInfo[0] : source.getColumns(), rows, LocaleFormat.DEFAULT,
        source == null ? new String[0] : source.getSourceNames());
  }
}
