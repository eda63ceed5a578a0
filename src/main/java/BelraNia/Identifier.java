package BelraNia;

/**
 * A name of a table or column as written in SQL.
 */
public class Identifier {
    private final String name;

    public Identifier(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return Session.quoteName(name);
    }
}
