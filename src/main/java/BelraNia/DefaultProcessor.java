/*
 * BaseProcessor subclass whose no-argument constructor passes a null config to the config
 * constructor.
 */
package BelraNia;

public class DefaultProcessor extends BaseProcessor
{
	//=====================================
	// Constructors
	//-------------------------------------

	public DefaultProcessor()
	{
		this(null);
	}

	public DefaultProcessor(ProcessorConfig config)
	{
		super(config);
	}
}
