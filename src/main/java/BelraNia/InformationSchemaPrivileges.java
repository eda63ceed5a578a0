package BelraNia;

/**
 * Fixed privileges for the INFORMATION_SCHEMA schema. Grants have no effect and no objects are
 * listed.
 */
final class InformationSchemaPrivileges extends SchemaPrivileges {

    /**
     * Level mask bits for which hasLevel reports true. hasPrivilege reports
     * true only for Select_priv, Show_db_priv and Show_view_priv.
     */
    private final int maskBits = 24;

    public InformationSchemaPrivileges() {
        super("INFORMATION_SCHEMA");
    }

    public InformationSchemaPrivileges(String str) {
        super(str);
    }

    /**
     * Grants are discarded, so hasLevel and hasPrivilege never change their answers.
     */
    @Override
    public void grant(String userName, int mask)
            throws Exception {
        // Nothing to do here.
    }

    @Override
    public void grant(String userName, PrivilegeType privilege)
            throws Exception {
        // Nothing to do here.
    }

    @Override
    public boolean hasLevel(String userName, int mask)
            throws Exception {
        // 24 sets bits 8 and 16. Any overlap counts, so a mask of 8 gives true and a mask of 4
        // gives false.
        return (mask & maskBits) > 0;
    }

    @Override
    public boolean hasPrivilege(String userName, PrivilegeType privilege)
            throws Exception {
        return ((privilege == PrivilegeType.Select_priv) ||
                (privilege == PrivilegeType.Show_db_priv) ||
                (privilege == PrivilegeType.Show_view_priv));
    }

    @Override
    public String[] listObjects() {
        return new String[0];
    }
}
