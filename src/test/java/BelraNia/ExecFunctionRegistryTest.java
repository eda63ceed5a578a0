package BelraNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ExecFunctionRegistryTest {

  static class Twice implements EventHandler {
    public void onEvent(int eventId, String eventData) {
    }

    public String getName() {
      return "EXEC_TWICE";
    }

    public Object invoke(Object[] arguments) {
      return ((Integer) arguments[0]) * 2;
    }

    public int count() {
      return java.sql.Types.INTEGER;
    }
  }

  @Test
  void userFunctionIsCalledByNameOnlyWhereCustomFunctionsAreAllowed() throws Exception {
    FunctionRegistry.register(new Twice());
    FunctionRegistry registry = new FunctionRegistry(null);
    assertThrows(JsonException.class, () -> registry.find("exec_twice"));

    registry.setAllowCustomFunctions(true);
    Invoker invoker = new Invoker(registry.forQuery(null).find("exec_twice"));
    assertEquals(42, invoker.invoke(new Object[] { 21 }));
    assertEquals(java.sql.Types.INTEGER, invoker.count(null));
  }

  @Test
  void builtInFunctionFoundAndUnknownNameRefused() throws Exception {
    FunctionRegistry registry = new FunctionRegistry(null);
    assertEquals(3, registry.find("Ceiling").invoke(new Object[] { 2.2 }));
    JsonException e = assertThrows(JsonException.class, () -> registry.find("NO_SUCH_FN"));
    assertTrue(e.getMessage().contains("NO_SUCH_FN"));
  }
}
