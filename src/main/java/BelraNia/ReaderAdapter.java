/*
 * A package-private subclass of AdapterBase that adds no members.
 */
package BelraNia;

class ReaderAdapter
    extends AdapterBase
{
}
