package BelraNia;

/**
 * Marks the keyword classes of the script's own control elements (rsb:if ...), whose behaviour the
 * script engine gives them through a Keyword subclass (IfKeyword for rsb:if).
 */
public interface ScriptKeyword
{
}
