package BelraNia;

/**
 * Marks a keyword whose element may hold an rsb:else child: the else branch runs when the keyword's
 * own condition does not hold. An rsb:else anywhere else is an error.
 */
public interface ElseContainer
{
}
