package BelraNia;

/**
 * How identifiers are quoted in SQL text ("%s" stands for the name, e.g. "[%s]") and the prefix
 * of named parameters. The flags are kept in the order given.
 */
public class QuotingInfo {
    public static final QuotingInfo DEFAULT = new QuotingInfo("[%s]", "@", true, false, true, false, false);

    private final String identifierFormat;
    private final String parameterPrefix;
    private final boolean[] flags;

    public QuotingInfo(String identifierFormat, String parameterPrefix, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
        this.identifierFormat = identifierFormat;
        this.parameterPrefix = parameterPrefix;
        this.flags = new boolean[] { flag1, flag2, flag3, flag4, flag5 };
    }
}
