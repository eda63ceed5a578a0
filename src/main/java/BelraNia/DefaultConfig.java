/*
 * Sets defaults by calling configure(10, 4, false), then sets maxDepth to 3.
 */
package BelraNia;

class DefaultConfig extends ConfigBase {

  public DefaultConfig() 
  {
	  configure(10, 4, false);
	  maxDepth = 3;
  }
  
}
