/*
 * Declares no members of its own, so everything comes from ConfigBase.
 */
package BelraNia;

public class DefaultConfig2 extends ConfigBase
{

}
