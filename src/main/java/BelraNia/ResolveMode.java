package BelraNia;

/**
 * Where the script driver takes a table's columns from: the rsb:info of the table's script, or
 * the next driver in the chain.
 */
public enum ResolveMode
{
  FROM_SCRIPTINFO,
  FROM_DELEGATE
}
