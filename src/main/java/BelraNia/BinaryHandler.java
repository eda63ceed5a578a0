package BelraNia;

/**
 * The provider's handler of binary data operations: the class configured under
 * ConfigKey.BinaryDataOperation, made once per statement.
 */
public interface BinaryHandler {
}
