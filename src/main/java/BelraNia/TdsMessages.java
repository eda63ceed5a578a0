package BelraNia;

import java.util.Hashtable;

/**
 * Translation messages for TDS layer.
 */
public class TdsMessages implements MessageResolver {

  // General

  public static final String remotingUnavailableMessage = "The TDS Remoting feature is only available with the Enterprise server license of the {0}.";
  public static final String unsupportedTokenMessage = "The token type {0} is not supported.";
  public static final String unsupportedEnvChangeMessage = "The ENVCHANGE type '{0}' is not supported.";
  public static final String unexpectedTokenMessage = "The token '{0}' unexpected.";
  public static final String parseFailedMessage = "Failed to parse token {0}, {1}.";
  public static final String loginFailedMessage = "Failed to login '{0}', {1}";
  public static final String serverNoEncryptionMessage = "The server is not capable of encryption.";
  public static final String unsupportedDataTypeMessage = "The data type '{0}' is not supportted.";
  public static final String connectionFailedMessage = "The connection fails.";
  public static final String sqlErrorMessage = "The SQL Error Number is {0}, State is {1}, Severity is {2}, Error is '{3}', Server name is {4}, Line number is {5}.";
  public static final String columnWriteFailedMessage = "Failed to write the column '{0}', type is {1}, data is '{2}'. Message: {3}";

  /**
   * The instance of the message class which knows the various translations.
   */
  public static TdsMessages instance = new TdsMessages();

  /**
   * The known messages, keyed by their English text.
   */
  private Hashtable<String, String> messages;

  /**
   * Constructor for <code>TdsMessages</code> which initializes the members.
   */
  protected TdsMessages() {
    messages = null;

    // Each message maps to itself, so the default language returns the English text unchanged.
    messages = new Hashtable<String, String>();
    messages.put(remotingUnavailableMessage, remotingUnavailableMessage);
    messages.put(unsupportedTokenMessage, unsupportedTokenMessage);
    messages.put(unsupportedEnvChangeMessage, unsupportedEnvChangeMessage);
    messages.put(unexpectedTokenMessage, unexpectedTokenMessage);
    messages.put(parseFailedMessage, parseFailedMessage);
    messages.put(loginFailedMessage, loginFailedMessage);
    messages.put(unsupportedDataTypeMessage, unsupportedDataTypeMessage);
    messages.put(connectionFailedMessage, connectionFailedMessage);
    messages.put(sqlErrorMessage, sqlErrorMessage);
    messages.put(columnWriteFailedMessage, columnWriteFailedMessage);
    messages.put(serverNoEncryptionMessage, serverNoEncryptionMessage);
  }

  @Override
  public String translate(String name, String message) {
    
    String result = message;
    if (name.equals(Messages.defaultLanguage)) {
      String translated = messages.get(message);
      if (translated != null) result = translated;
    }
    
    return result;
  }

  /**
   * Converts a message name into its localized equivalent.
   * 
   * @param name Can be a message name or the actual String to translate
   * @param args Arguments for the message.
   * @return The formatted message.
   */
  public static String format(String name, Object ...args) {
    // The name may be either a key or the literal text. Both resolve because the keys are the
    // texts themselves.
    return Messages.format(instance, name, args); 
  }

  /**
   * Converts a message name into its localized equivalent, 
   * and builds a ConnectionException around it.
   * 
   * @param category The category of the exception.
   * @param name Can be a message name or the actual String to translate
   * @param args Arguments for the message.
   * @return The exception.
   */
  public static ConnectionException createException(String category, String name, Object ...args) {
    return Messages.createException(instance, category, name, args); 
  }

  /**
   * This encapsulates the retrieving of the message of a <code>Throwable</code>.
   * 
   * @param t Throwable to be analyzed.
   * @return The message.
   */
  public static String messageOf(Throwable t)
  {
      return t.getMessage();
  }

}
