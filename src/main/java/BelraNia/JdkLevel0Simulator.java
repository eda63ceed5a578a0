package BelraNia;

/**
 * The simulator for JDK levels 0 and 1.
 */
class JdkLevel0Simulator extends JdkSimulator {
}
