package BelraNia;

/**
 * A function module ExecModel attaches to its provider with the others. Nothing in the code calls
 * a function of this module by name, so it adds none.
 */
class DateFunctionModule extends FunctionModule {
}
