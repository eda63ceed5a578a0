package BelraNia;

/**
 * Base of the JDK-level simulators a runtime picks at class load.
 */
abstract class JdkSimulator {
}
