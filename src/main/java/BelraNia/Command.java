package BelraNia;

/**
 * Turns a command text of a connection into the statement that runs it. Type 1 is SQL text, type 4
 * a stored procedure call.
 */
public interface Command {
	AbstractStatement createStatement(JsonConnection conn, int type, String sql) throws Exception;
}
