package BelraNia;

/**
 * The type of IfElement's unused guardUnused field; nothing reads or writes it.
 */
public final class qda_placeholder_guard
{
  private qda_placeholder_guard()
  {
  }
}
