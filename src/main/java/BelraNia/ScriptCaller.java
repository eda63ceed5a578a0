package BelraNia;

/**
 * What an operation's context runs other scripts through (the script driver): runs the script of
 * that name with the inputs and gives the items it pushed, or its info items when the inputs hold
 * "@info".
 */
public interface ScriptCaller {
  ConnectionProperties[] runScript(String script, ConnectionProperties inputs) throws JsonException;
}
