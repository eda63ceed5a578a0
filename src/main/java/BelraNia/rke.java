package BelraNia;

/**
 * The simulator for JDK level 4 and above.
 */
class rke extends qud {
}
