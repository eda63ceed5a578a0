package BelraNia;

/**
 * USE database.
 */
class UseCommand extends MySqlCommand {
  public UseCommand(KeywordCommand source) {
    super(source);
    this.name = source.getName();
  }

  public String getDatabaseName() {
    return name;
  }
}
