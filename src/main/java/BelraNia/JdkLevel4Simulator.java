package BelraNia;

/**
 * The simulator for JDK level 4 and above.
 */
class JdkLevel4Simulator extends JdkSimulator {
}
