/*
 * A checked exception whose message names the column that does not exist.
 */
package BelraNia;

final class ColumnNotFoundException extends Exception
{
    public ColumnNotFoundException(String column)
    {
        super(ExceptionFactory.format("The column [{0}] does not exist.", new Object[]{column}));
    }
}
