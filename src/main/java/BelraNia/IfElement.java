/*
 * Defines a script keyword type, also an else container, holding a script element.
 */
package BelraNia;

import java.util.Enumeration;

/**
 * The rsb:if element.
 */
public class IfElement implements ScriptKeyword, ElseContainer
{
    protected ScriptElement element;
    protected qda_placeholder_guard guardUnused;
}
