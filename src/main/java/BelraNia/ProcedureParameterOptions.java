package BelraNia;

/**
 * How a procedure parameter listing of the new metadata API is built: for every procedure or only
 * the named one, with or without hidden procedures.
 */
public class ProcedureParameterOptions {
  public boolean allProcedures;
  public boolean includeHidden;
}
