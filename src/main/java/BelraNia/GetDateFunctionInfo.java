package BelraNia;

/**
 * GETDATE() Function
 * Returns the current time stamp of the database system as a datetime value. This value is equal to CURRENT_TIMESTAMP and SYSDATETIME.
 */
public class GetDateFunctionInfo extends GetDateFunction implements Describable {
    @Override
    public String getDescription() {
        return "<rsb:info title='GETDATE()' " +
                "desc='Returns the current time stamp of the database system as a datetime value. This value is equal to CURRENT_TIMESTAMP and SYSDATETIME.'>" +
                "<ns prefix=SqlDate " +
                "        name=http://www.vendor.example/formatters/string /><output desc='Returns current time stamp of the database system.' xs:type='datetime'/>" +
                "</rsb:info>";
    }
}
