/*
 * Sits between an XML parser and a downstream handler, keeping one NamespaceScope per open
 * element. On a start event onEvent pushes a scope, files the element's xmlns declarations and
 * other attributes into it, and runs the attribute filters. A filter that matches marks the
 * element and copies its text into buffer; the end event pops the scope and clears buffer when the
 * matched element closes. Whether forward passes an event on depends on mode and on whether buffer
 * holds text, so the filters decide which part of the document the downstream handler sees.
 */
package BelraNia;

class XmlNamespaceStack extends XmlReaderBase {
    
    /**
     * Stack of open element scopes with the innermost last; it grows on each start event and
     * shrinks on each end event.
     */
    private java.util.Vector scopes = new java.util.Vector();
    
    private java.util.Vector filters = new java.util.Vector();
    /**
     * Text of the filter that matched the outermost currently open matched element; non-empty
     * means parsing is inside that element.
     */
    private PayloadBuilder buffer = new PayloadBuilder();
    private int mode;
    
    public XmlNamespaceStack(Object owner, Object childCallback) {
        super(owner, childCallback);
        try { reset(); } catch (DecompressException e) {}        
    }
    
    public String getLastText() {
        return buffer.getText();
    }
    
    /**
     * Replaces the filter list: "a,b" gives two filters, each parsed from one comma-separated
     * item.
     */
    public void parseAttributeNames(String filterString) {
        StringList nameList = new StringList();
        split(filterString, ",", nameList);
        filters.clear();
        AttributeFilter af;
        for (int i = 0; i < nameList.size(); ++i) {
            af = new AttributeFilter();
            af.parse(nameList.getItem(i));
            filters.add(af);
        }
    }
    
    public void setMode(int m) {
        this.mode = m;
    }
    
    public int getScopeCount() {
    	return scopes.size();
    }
    
    public String transform(String qName) {
    	scratch.clear();
        if (scopes.size() > 0) 
    		currentScope().translate(qName, scratch);
    	return scratch.getText();
    }
    
    public String findNamespace(String prefix, boolean topOnly) {
        scratch.clear();
        // With topOnly the search starts at the innermost scope, otherwise one level out. It walks
        // outward and returns at the first scope whose lookup succeeds; if none does, whatever
        // text remains in scratch is returned.
        for (int i = topOnly ? scopes.size() - 1 : scopes.size() - 2; i >= 0; --i) {
            if (((NamespaceScope) scopes.get(i)).lookup(prefix, scratch))
                return scratch.getText();
        }
        return scratch.getText();
    }
    
    public String findNamespaceFrom(String prefix, int startScope) {
        scratch.clear();
        for (int i = startScope; i >= 0; --i) {
            if (((NamespaceScope) scopes.get(i)).lookup(prefix, scratch))
                return scratch.getText();
        }
        return scratch.getText();
    }

    public void translateAll(StringList nameList) {
        // Like the non-top search, this skips the innermost scope and visits the rest from inner
        // to outer.
        for (int i = scopes.size() - 2; i >= 0; --i) {
            ((NamespaceScope) scopes.get(i)).translateAll(nameList, true);
        }
    }

    public NamespaceScope currentScope() {
        if (scopes.size() == 0)
            return null;
        return (NamespaceScope) scopes.lastElement();
    }

    /**
     * Returns null only for an empty stack; otherwise n must be a valid index.
     */
    public NamespaceScope scopeAt(int n) {
        if (scopes.size() == 0)
            return null;
        return (NamespaceScope) scopes.get(n);
    }

    
    public boolean matchesNamespace(String ns, String localName, String namespace) {
        PayloadBuilder attr = new PayloadBuilder();
        PayloadBuilder buff1 = new PayloadBuilder();
        PayloadBuilder buff2 = new PayloadBuilder();
        
        // The first part from splitName picks the declaration key: "p" gives "xmlns:p" and an
        // empty part gives "xmlns" for the default namespace; the second part must equal
        // localName, and the lookup starts at the innermost scope.
        splitName(ns, buff1, buff2);
        if (buff1.length() > 0) {
            attr.set("xmlns:");
            attr.append(buff1.getText());
        } else {
            attr.set("xmlns");
        }
        return buff2.textEquals(localName) && findNamespace(attr.getText(), true).equals(namespace);
    }
    
    @Override
    public void reset() {
        super.reset();
        // The constructor runs reset too, and every reset returns mode to 0, so a subclass must
        // set its mode after construction and again after any later reset.
        mode = 0;
    }
    
    private void collectAttributes(StringList names, StringList values) {
        int cnt = attributes.size();
        for (int i = 0; i < cnt; ++i) {
            PayloadBuilder name = new PayloadBuilder();
            Attribute attr = (Attribute) attributes.get(i);
            String prefix = attr.getPrefix();
            String localName = attr.getName();
            String value = attr.getValue();
            
            name.set(prefix);
            // An empty prefix leaves the bare local name; otherwise the name becomes "p:name".
            if (name.length() > 0)
                name.append(":");
            name.append(localName);
            names.append(name.getText());
            values.append(value);
        }
    }    
    
    private void declareNamespaces(NamespaceScope scope, String elementName) {
        StringList qnames = new StringList();
        StringList values = new StringList();

        scope.setElementName(elementName);

        String qname;
        String value;
        collectAttributes(qnames, values);
        for (int i = 0; i < qnames.size(); ++i) {
            qname = qnames.getItem(i);
            value = values.getItem(i);
            // Both "xmlns" and "xmlns:p" start with "xmlns", so both are filed as namespace
            // declarations.
            if (qname.startsWith("xmlns"))
                scope.declare(qname, value);
            else
                scope.addAttribute(qname, value);
        }
    }
    
    private boolean applyFilters(NamespaceScope scope) {
        AttributeFilter af;
        
        for (int i = 0; i < filters.size(); ++i) {
            // The scope one level out from the new one, or null when the new scope is the root.
            NamespaceScope parent = scopes.size() < 2 ? null : (NamespaceScope) scopes.get(scopes.size() - 2);
            af = (AttributeFilter) filters.get(i);
            af.update(parent, scope);
        }
        // Every filter still sees each start tag inside a match, but while buffer holds text no
        // new match is taken, so the outermost match keeps its text.
        if (buffer.length() > 0) return false;

        for (int i = 0; i < filters.size(); ++i) {
            af = (AttributeFilter) filters.get(i);
            // The first matching filter in list order wins.
            if (af.matches(scope)) {
                buffer.set(af.getText());
                return true;
            }
        }
        return false;
    }
    
    private boolean isFiltering() {
        if (filters.size() > 0) {
            // Returns true to suppress an event. Mode 0 passes only events inside a matched
            // element, mode 1 passes only events outside one, and mode 2 or any other value passes
            // everything; with no filters every event passes.
            switch (mode) {
                case 0: return buffer.length() == 0;
                case 1: return buffer.length() > 0;
                case 2: return false;
            }
        }
        
        return false;
    }

    @Override
    protected void onEvent(int eventType, String nsURI, String localName, String qName, String defaultNsURI) {
        if (eventType == 1) {
            NamespaceScope currentScope = new NamespaceScope();
            scopes.add(currentScope);
            NamespaceScope scope = currentScope();
            declareNamespaces(scope, qName);
            // Filters run before the forward check, so in mode 0 the matched element's own start
            // event is passed on and in mode 1 it is held back.
            if (applyFilters(scope))
                scope.setMatched(true);
            if (!isFiltering()) {
                forward(eventType, nsURI, localName, qName, defaultNsURI);
            }
        } else if (eventType == 2) {
            // The end event is forwarded before buffer is cleared, so in mode 0 the matched
            // element's end tag still goes out and in mode 1 it does not.
            if (!isFiltering()) {
                forward(eventType, nsURI, localName, qName, defaultNsURI);
            }
            if (currentScope().isMatched())
                buffer.clear();
            // The scope is popped last, so the isMatched check above still sees the closing
            // element's scope.
            scopes.removeElementAt(scopes.size() - 1);
        } else {
            if (!isFiltering())
                forward(eventType, nsURI, localName, qName, defaultNsURI);
        }
    }

}
