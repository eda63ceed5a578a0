package BelraNia;

import java.util.List;
import java.util.Locale;

/**
 * A statement or command of a session as the access check sees it: its text, the statement as the
 * MySQL server tells it apart (SET, USE, SHOW TABLES ... become their own commands), the right it
 * needs (PrivilegeSet flags: 1 insert, 2 update, 4 delete, 8 select, 32 create, 64 drop, 128
 * grant; 0 none) and the database it works in.
 */
class Privilege {
  private final String name;
  private final FromClause tree;
  private final int requiredRight;
  private String targetDatabase;
  private String databaseName;

  /** A protocol command (COM_FIELD_LIST ...): it reads. */
  public Privilege(String name, int commandType) {
    this(name, null, 8, null);
  }

  private Privilege(String name, FromClause tree, int requiredRight, String targetDatabase) {
    this.name = name;
    this.tree = tree;
    this.requiredRight = requiredRight;
    this.targetDatabase = targetDatabase;
  }

  public static Privilege create(String sql, FromClause parsed) {
    FromClause node = parsed;
    int right = 0;
    String database = null;
    if (parsed != null && parsed.getTable() != null) {
      TableReference t = parsed.getTable();
      database = t.getCatalog() != null ? t.getCatalog() : t.getSchema();
    }
    if (parsed instanceof SelectQuery || parsed instanceof CallStatement || parsed instanceof ExecQuery) {
      right = 8;
    } else if (parsed instanceof InsertQuery) {
      right = 1;
    } else if (parsed instanceof UpdateQuery) {
      right = 2;
    } else if (parsed instanceof DeleteQuery) {
      right = 4;
    } else if (parsed instanceof CreateTableCommand) {
      node = new CreateStatement(parsed);
      right = 32;
    } else if (parsed instanceof AlterTableCommand) {
      node = new AlterStatement(parsed);
      right = 32;
    } else if (parsed instanceof KeywordCommand) {
      KeywordCommand k = (KeywordCommand) parsed;
      String keyword = k.getKeyword();
      if ("SET".equals(keyword)) {
        node = new SetCommand(k);
      } else if ("USE".equals(keyword)) {
        node = new UseCommand(k);
        database = k.getName();
      } else if ("BEGIN".equals(keyword) || "START".equals(keyword) || "COMMIT".equals(keyword) || "ROLLBACK".equals(keyword)) {
        node = new TransactionCommand(k);
      } else if ("DROP".equals(keyword)) {
        node = new DropStatement(k);
        right = 64;
      } else if ("TRUNCATE".equals(keyword)) {
        node = new TruncateStatement(k);
        right = 32;
      } else if ("RENAME".equals(keyword)) {
        node = new RenameStatement(k);
        right = 32;
      } else if ("GRANT".equals(keyword)) {
        node = new GrantStatement(k);
        right = 128;
      } else if ("SHOW".equals(keyword)) {
        right = 8;
        node = show(k);
        if (node instanceof ShowTablesStatement) {
          database = ((ShowTablesStatement) node).getDatabaseName();
        } else if (node instanceof ShowColumnsStatement) {
          database = ((ShowColumnsStatement) node).getDatabaseName();
        }
      }
    }
    return new Privilege(sql, node, right, database);
  }

  /** SHOW [FULL] TABLES [FROM db], SHOW [FULL] COLUMNS|FIELDS FROM t [FROM db], SHOW [scope] VARIABLES. */
  private static FromClause show(KeywordCommand k) {
    List<String> words = k.getWords();
    String pattern = null;
    if (k.getValue() != null && k.getValue().isConstant() && k.getValue().getValue().getValue() != null) {
      pattern = k.getValue().getValue().getValue().toString();
    }
    int i = 0;
    String scope = "SESSION";
    while (i < words.size() && isModifier(words.get(i))) {
      if (!"FULL".equalsIgnoreCase(words.get(i))) {
        scope = words.get(i).toUpperCase(Locale.ROOT);
      }
      i++;
    }
    String what = i < words.size() ? words.get(i).toUpperCase(Locale.ROOT) : "";
    if ("TABLES".equals(what)) {
      return new ShowTablesStatement(k, wordAfter(words, i + 1, "FROM", "IN"), pattern);
    }
    if ("COLUMNS".equals(what) || "FIELDS".equals(what)) {
      String table = wordAfter(words, i + 1, "FROM", "IN");
      if (table != null) {
        return new ShowColumnsStatement(k, table, wordAfter(words, i + 3, "FROM", "IN"), pattern, "FULL".equalsIgnoreCase(words.get(0)));
      }
    }
    if ("VARIABLES".equals(what) && pattern != null) {
      return new VariableSelect(k, scope, pattern);
    }
    if ("WARNINGS".equals(what) || "ERRORS".equals(what) || "ENGINES".equals(what) || "PLUGINS".equals(what)
        || "STATUS".equals(what) || "PROCESSLIST".equals(what) || "TRIGGERS".equals(what)) {
      return new EmptyResultStatement(k);
    }
    return k;
  }

  private static boolean isModifier(String word) {
    return "FULL".equalsIgnoreCase(word) || "GLOBAL".equalsIgnoreCase(word) || "SESSION".equalsIgnoreCase(word);
  }

  private static String wordAfter(List<String> words, int i, String keyword, String other) {
    if (i + 1 < words.size() && (keyword.equalsIgnoreCase(words.get(i)) || other.equalsIgnoreCase(words.get(i)))) {
      return words.get(i + 1);
    }
    return null;
  }

  public String getName() {
    return name;
  }

  public String getSql() {
    return name;
  }

  public FromClause getTree() {
    return tree;
  }

  public int getRequiredRight() {
    return requiredRight;
  }

  /** The database the statement names (qualified table, USE, SHOW ... FROM), or null. */
  public String getTargetDatabase() {
    return targetDatabase;
  }

  public boolean hasTable() {
    return tree != null && tree.getTable() != null;
  }

  /** The database the statement works in, as the analyzer found it. */
  public String getDatabaseName() {
    return databaseName;
  }

  public void setDatabaseName(String databaseName) {
    this.databaseName = databaseName;
  }
}
