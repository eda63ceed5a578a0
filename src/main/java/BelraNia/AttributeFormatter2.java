/*
 * Turns attribute values into formatted text for a script element. It uses a named formatter
 * looked up on the ServiceContext, or static default formatters when no name was given. Each
 * public evaluate method first turns the stored ParamExpression list into the shared
 * evaluatedParams array. It then picks a Describable, ValueFormatter, UrlFormatter or static
 * method and hands it the values plus those arguments. Any exception is rethrown as a
 * ScriptException whose message rebuilds the call, evaluating the parameters again and marking any
 * that fail, followed by the trimmed source expression.
 */
package BelraNia;

import java.util.Vector;

class AttributeFormatter2
{
    /**
     * ParamExpression objects in argument order; null when the element was built without a
     * formatter name.
     */
    private Vector parameters;
    private String functionName;
    private String expression = "";
    private ScriptElement context;
    /**
     * Filled by evaluateParameters on each call and passed to every formatter; stays null when
     * there are no parameters, so formatters then get a null argument array.
     */
    private String[] evaluatedParams;

    /**
     * Shared by all instances and chosen only when functionName is null.
     */
    private static Describable defaultEvaluator = new DefaultDescribable();
    private static UrlFormatter defaultUrlFormatter = new DefaultUrlFormatter();
    private static ValueFormatter defaultValueFormatter = new DefaultValueFormatter();

	/**
	 * Leaves functionName and parameters null, so every evaluation uses the static default
	 * formatters and passes no arguments.
	 */
	public AttributeFormatter2(ScriptElement context, String expression) throws ScriptException
    {
        this.context = context;
        this.expression = expression;
    }

	public AttributeFormatter2(String name, Vector parameters, String expression, ScriptElement context) throws ScriptException
    {
        // A null or empty name such as "" is rejected here, so functionName can be null only
        // through the other constructor.
        if (name == null || name.length() <= 0)
        {
            throw new ScriptException("rsb:format", "Malformed formatter, null formatter.", context);
        }

        this.context = context;
        functionName = name;
        this.parameters = parameters;
        this.expression = expression;
    }

    /**
     * Evaluates each parameter in order into an array of the same size; if one throws, the
     * exception propagates and the later slots stay null.
     */
    private void evaluateParameters(ServiceContext ctx)  throws JsonException
    {
        if (parameters == null)
            return;

        evaluatedParams = new String [parameters.size()];
        for (int i = 0; i < parameters.size(); i++)
        {
            String value = ((ParamExpression) parameters.elementAt(i)).evaluate(ctx);
            evaluatedParams[i] = value;
        }
    }

    /**
     * Chooses by style: 2 resolves attributeName against root, 3 formats root as a whole, and 4
     * formats the feeds registered under an attribute's value; any other style returns the empty
     * string.
     */
    public String evaluateAttribute(ServiceContext ctx, MetaAttributes root, boolean includeNamespace, String attributeName, int style) throws JsonException
    {
        try
        {
            Describable eval;
            ValueFormatter formatter;
            String value = "";

            evaluateParameters(ctx);

            // Every failure in this block, including a failed parameter evaluation, is rethrown as
            // a ScriptException that repeats the formatter call with its arguments.
            if (style == 2)
            {
                // A null result means attributeName could not be parsed, and the call ends here.
                ParsedName parsedName = NameUtil2.parse(attributeName);
                if (parsedName == null)
                {
                    throw new ScriptException("rsb:format", "Attempt to reference the value of an attribute using an invalid name " + attributeName, context);
                }

                if (parsedName.isValueRef)
                {
                    formatter = (this.functionName == null)? defaultValueFormatter : ctx.valueFormatter(functionName);
                    MetaAttributes selectedAttr = null;

                    // With namespaces included, a name parsed as "*" with no namespace or a "*"
                    // namespace selects root itself rather than a selection from it.
                    if (includeNamespace &&
                        (parsedName.namespace == null || parsedName.namespace.equals("*")) &&
                        parsedName.localName.equals("*")
                        )  
                    {
                        selectedAttr = root;
                    }
                    else
                    {
                        selectedAttr = root.selectItems(attributeName, includeNamespace);
                    }

                    value = formatter.format(new AttrWrapper(selectedAttr), evaluatedParams);
                }
                else
                {
                    eval = (this.functionName == null)? defaultEvaluator : ctx.describable(functionName);
                    // The lookup key keeps the prefix when one was parsed, for example "dc:title",
                    // and is the bare local name otherwise.
                    Vector vAttributes = root.lookupVector(
                        (parsedName.namespace == null) ? parsedName.localName : (parsedName.namespace + ":" + parsedName.localName),
                        includeNamespace
                    );

                    String[] attributes = null;

                    if (parsedName.isArray)
                    {
                        // Indexes are 1-based: with three values, index 2 gives the second value,
                        // while index 5 fails this check and yields a single null.
                        if (vAttributes == null || vAttributes.size() < parsedName.index)
                        {
                            attributes = new String[1];
                            attributes[0] = null;
                        }
                        else
                        {
                            attributes = new String[1];
                            // Index -1 asks for the count, so three values yield "3"; a suffix is
                            // rejected in this form.
                            if (parsedName.index == -1)  // Attribute[]
                            {
                                if (parsedName.suffix != null)
                                {
                                    throw new ScriptException("rsb:format", "Invalid array suffix " + parsedName.suffix, context);
                                }

                                attributes[0] = "" + vAttributes.size();
                            }
                            else
                            {
                                attributes[0] = (String) vAttributes.elementAt(parsedName.index - 1);
                            }
                        }
                    }
                    else
                    {
                        // A missing attribute still reaches the evaluator as a one-element array
                        // holding null.
                        if (vAttributes == null)
                        {
                            attributes = new String[1];
                            attributes[0] = null;
                        }
                        else
                        {
                            attributes = new String[vAttributes.size()];
                            for (int i = 0; i < vAttributes.size(); i++) {
                                attributes[i] = (String) vAttributes.elementAt(i);
                            }
                        }
                    }
                    value = eval.evaluate(attributes, evaluatedParams);
                }
            }
            else if (style == 3)
            {
                formatter = (this.functionName == null) ? defaultValueFormatter : ctx.valueFormatter(functionName);
                value = formatter.format(new AttrWrapper(root), evaluatedParams);
            }
            else if (style == 4)
            {
                UrlFormatter urlFormatter = (this.functionName == null)? defaultUrlFormatter : ctx.urlFormatter(functionName);
                // The attribute's value is the key into ctx.feeds, whose entry is a Vector of
                // MetaAttributes.
                Vector vMatchingFeed = (Vector) ctx.feeds.get(root.getAttribute(attributeName));

                if (vMatchingFeed == null || vMatchingFeed.size() == 0)
                    throw new ScriptException("rsb:format", "No feed url found in :" + attributeName, context);
                // Only the first feed entry is formatted with the evaluated arguments; later
                // entries are appended after it, and the formatter's suffix closes the text.
                value = urlFormatter.format(new AttrWrapper((MetaAttributes) vMatchingFeed.elementAt(0)), evaluatedParams);

                for (int i = 1; i < vMatchingFeed.size(); i++)
                {
                    value += urlFormatter.format(new AttrWrapper((MetaAttributes) vMatchingFeed.elementAt(i)));
                }

                value += urlFormatter.suffix();
            }

            return value;
        }
        catch (Exception e)
        {
            // Builds a label such as [ title | upper("x", "y") ] for a named formatter called with
            // two parameters.
            String value = "[ ";
            boolean isDefaultFormatter = false;

            value += attributeName;

            if (functionName == null)
            {
                value += " ]";
                isDefaultFormatter = true;
            }
            else
            {
                value += " | " + functionName;
            }

            String args = "";

            // Parameters are evaluated again here, so a failing one is shown as its expression
            // between FAILED markers instead of stopping the message.
            if (parameters != null)
            {
                args += "(";

                for (int i = 0; i < parameters.size(); i++)
                {
                    if (i == 0)
                        args += "\"";
                    else
                        args += ", \"";

                    try
                    {
                        args += ((ParamExpression) parameters.elementAt(i)).evaluate(ctx);
                    }
                    catch (Exception ex)
                    {
                        args += " FAILED -> " + ((ParamExpression) parameters.elementAt(i)).toString() + " <- FAILED ";
                    }

                    args += "\"";
                }
                args += ")";
            }

            value += args;

            if (!isDefaultFormatter)
            {
                value += " ]";
            }

            throw new ScriptException("rsb:format", "Formatter " + value + " failed in the evaluation of " + expression.trim() + ". The error was:\n" + ExceptionFormatter.format(e), context);
        }
    }

    /**
     * The given attributeName is itself the single value handed to the evaluator; nothing is
     * looked up in any attribute set.
     */
    public String evaluateValueOf(ServiceContext ctx, String attributeName) throws JsonException
    {
        try
        {
            Describable eval;

            evaluateParameters(ctx);
            eval = ctx.describable(functionName);
            String[] attr = new String[1];
            attr[0] = attributeName;
            return eval.evaluate(attr, evaluatedParams);
        }
        catch (Exception e)
        {
            if (functionName == null)
            {
                functionName = "[] - ValueOf";
            }

            String args = "";

            if (parameters != null)
            {
                // Each argument goes on its own line; one that cannot be evaluated is shown by its
                // expression text.
                for (int i = 0; i < parameters.size(); i++)
                {
                    try
                    {
                        args += "\n";
                        args += ((ParamExpression) parameters.elementAt(i)).evaluate(ctx);
                    }
                    catch (Exception ex)
                    {
                        args += "Unable to evaluate: " + ((ParamExpression) parameters.elementAt(i)).toString();
                    }
                }
            }

            throw new ScriptException("rsb:format", "Formatter " + functionName + " failed in the evaluation of " + expression.trim() + ". The error was:\n" + ExceptionFormatter.format(e) + "\nValue: " + attributeName + "\nParameters: " + args, context);
        }
    }

    /**
     * A given namespace gets ".RSBFunctions" appended, so "a.b" becomes "a.b.RSBFunctions";
     * without one, a fixed lowercase default class name is used.
     */
    public String evaluateStaticFunction(ServiceContext ctx, String namespace, String function) throws JsonException
    {
        try
        {
            evaluateParameters(ctx);

            if (namespace != null)
            {
                namespace += ".RSBFunctions";
            }
            else
            {
                namespace = "RSSBus.RsbOps".toLowerCase() + ".RSBFunctions";
            }

            Object result = ctx.invokeStatic(namespace, function, evaluatedParams);
            // A null result is returned as null rather than as text.
            return (result == null) ? null : result.toString();
        }
        catch (Exception e)
        {
            // The label uses namespace as it stands when the failure happened, so it is already
            // extended if invokeStatic failed, for example [ a.b.RSBFunctions.fn("x") ].
            String funcName = "[ ";
            funcName += namespace + "." + function;
            String args = "";

            if (parameters != null)
            {
                args += "(";

                for (int i = 0; i < parameters.size(); i++)
                {
                    if (i == 0)
                        args += "\"";
                    else
                        args += ", \"";

                    try
                    {
                        args += ((ParamExpression) parameters.elementAt(i)).evaluate(ctx);
                    }
                    catch (Exception ex)
                    {
                        args += " FAILED -> " + ((ParamExpression) parameters.elementAt(i)).toString() + " <- FAILED ";
                    }

                    args += "\"";
                }
                args += ")";
            }

            funcName += args;
            funcName += " ]";

            throw new ScriptException("rsb:format", "Static function " + funcName + " failed in the evaluation of " + expression.trim() + ". The error was:\n" + ExceptionFormatter.format(e), context);
        }
    }
}
