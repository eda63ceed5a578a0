/*
 * Implements one rsb:case branch of an rsb:select. It reads the value and match attributes, tests
 * an input string against the value, and either runs its child keywords directly or emits Java
 * source that does the same. Matching is exact string equality, a glob through PatternMatcher, or
 * a regex found anywhere in the input. A regex whose value is not dynamic is compiled once at
 * construction and reused afterwards.
 */
package BelraNia;

import java.util.Enumeration;
import java.util.regex.Pattern;

public class CaseClause implements Keyword {
	private ScriptElement element;

	// 0 = exact, 1 = glob, 2 = regex
	private int matchMode;

	private ParamExpression value;

	/**
	 * Holds the compiled regex. It is set at construction for a static value; otherwise matches2
	 * compiles it on first use, and compiles it again on every call when the value is dynamic.
	 */
	private Pattern pattern;

	public CaseClause(ScriptElement element) throws ScriptException {

		this.element = element;
		this.matchMode = 0;

		ScriptTree.prepare(this.element.getParent());

		// A case must sit directly under rsb:select; any other parent throws before the attributes
		// are read.
		if (!this.element.getParent().getName().equals("rsb:select")) {
			throw new ScriptException("rsb:case",
					"rsb:case cannot be within " + element.getParent().getName() + ".",
					this.element);
		}

		int attributeCount = 0;

		Enumeration attr = element.attributes.elements();
		while(attr.hasMoreElements()){
			Attribute attribute = (Attribute) attr.nextElement();
			String name = attribute.getName();
			String value = attribute.getValue();
			// Only value and match are accepted. Any other attribute name throws, and so does a
			// match value other than exact, glob or regex.
			if (name.equals("value"))
				this.value = new ParamExpression(value, element);
			else if (name.equals("match")) {
				if (value.equals("exact"))
					matchMode = 0;
				else if (value.equals("glob"))
					matchMode = 1;
				else if (value.equals("regex"))
					matchMode = 2;
				else
					throw new ScriptException("rsb:case",
							"The attribute match can only take the values exact, glob and regex.",
							element);
			} else
				throw new ScriptException("rsb:case", "Unknown attribute " + name + ".",
						element);
			attributeCount++;
		}

		// value is the one required attribute; match defaults to exact.
		if (this.value == null)
			throw new ScriptException("rsb:case", "Attribute value must be specified.",
					this.element);

		compilePattern();
	}
	private void compilePattern()throws ScriptException{
		// evaluate is given a null context here, so only a static regex can be compiled this
		// early.
		if ((matchMode == 2) && (!value.isDynamic()))
			try {
				pattern = Pattern.compile(value.evaluate(null));
			} catch (JsonException e) {
				throw new ScriptException("rsb:case", e.getMessage(),element);
			}
	}
	@Override
	public void execute(ServiceContext ctx) throws JsonException {
		ctx.checkAbort();

		ctx.setCurrentElement(element.elementId);
		Enumeration e = element.getChildren().elements();
		while(e.hasMoreElements()){
			ScriptElement child = (ScriptElement)e.nextElement();
			Keyword clause = (Keyword) child.keyword;

			if (clause != null)
				clause.execute(ctx);
		}
	}
	
	/**
	 * Example: with the value ab, the input xaby fails in exact mode but passes in regex mode,
	 * because find accepts a match anywhere in the input. An unknown mode returns false.
	 */
	public boolean matches2(String value, ServiceContext ctx)
			throws JsonException {
		switch (matchMode) {
		case 0:
			if (value.equals(this.value.evaluate(ctx)))
				return true;
			else
				return false;
		case 1:
			return PatternMatcher.matches(value, this.value.evaluate(ctx));
		case 2:
			if (this.value.isDynamic() || pattern == null)
				pattern = Pattern.compile(this.value.evaluate(ctx));
			return pattern.matcher(value).find();
		}
		return false;
	}
	
	/**
	 * Builds a clause from a mode and a raw value with no script element, so neither the parent
	 * check nor the attribute checks run.
	 */
	public CaseClause(int matchMode, String value) throws ScriptException {
		this.matchMode = matchMode;
		if (value != null)
			this.value = new ParamExpression(value, null);
		compilePattern();
	}
	
	/**
	 * A case is never compiled on its own. The Java writer rejects it with an error, and any other
	 * writer reports it as unsupported.
	 */
	@Override
	public void compile(CodeWriter cx)
			throws JsonException {
		if (cx instanceof JavaCodeWriter)
			rejectDirectCompile((JavaCodeWriter)cx);
		else
			cx.unsupported("rsb:case");
	}
	
	private void rejectDirectCompile(JavaCodeWriter cx)throws JsonException{
		throw new JsonException("rsb:compile",
				"RSBCaseKeyWord only should be compiled via RSBSelectKeyWord.");
	}
	
	/**
	 * Emits the test for one case against an already computed select expression. result, when not
	 * null, names a variable that the branch sets to true after its children run.
	 */
	public void compileMatch(CodeWriter cx,String expr,String result) throws JsonException{
		if (cx instanceof JavaCodeWriter)
			emitMatch((JavaCodeWriter)cx,expr,result);
		else
			cx.unsupported("rsb:case");
	}
	
	private void emitMatch(JavaCodeWriter cx,String expr,String result) throws JsonException{
		cx.comment("rsb:case").newLine();
		cx.append("if (");
		// The emitted code has the form if (new RSBCaseKeyWord(mode, value).matches2(expr, ctx)) {
		// children } so the match is done at run time by a freshly built clause.
		cx.newObject("RSBCaseKeyWord", matchMode, value).
			appendFormat(".matches2({0}, {1})) ", expr, cx.getContextName()).
			append("{").newLine().indent();
		Enumeration e = element.getChildren().elements();
		while(e.hasMoreElements()){
			ScriptElement child = (ScriptElement)e.nextElement();
			Keyword clause = (Keyword) child.keyword;

			if (clause != null)
				clause.compile(cx);
		}
		if (result != null)
			cx.appendFormat("{0} = true", new String[]{result}).endStatement();
		cx.outdent().append("}").newLine();
	}
}
