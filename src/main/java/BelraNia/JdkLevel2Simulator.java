package BelraNia;

/**
 * The simulator for JDK levels 2 and 3.
 */
class JdkLevel2Simulator extends JdkSimulator {
}
