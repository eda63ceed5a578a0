/*
 * Field whose key, unique and nullable answers come from bits 0x1, 0x4 and 0x10 of the flags
 * handed to the base class.
 */
package BelraNia;

public class FlaggedField extends BaseField
{
	
	public FlaggedField(long id, int flags, DataType type, String[] names, String externalName) {
		super(id, flags, type, names, externalName);
	}
	
	@Override
	public boolean isKey() {
		return (1 & flags) > 0;
	}
	
	@Override
	public boolean isUnique() {
		return (4 & flags) > 0;
	}
	
	@Override
	public boolean isNullable() {
		return (0x10 & flags) > 0;
	}
	
}
