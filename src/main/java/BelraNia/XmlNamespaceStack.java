package BelraNia;

/**
 * Tracks namespace scopes per element and can filter events by attribute filters, using mode.
 */
class XmlNamespaceStack extends yoe {
    
    private java.util.Vector scopes = new java.util.Vector();
    
    private java.util.Vector filters = new java.util.Vector();
    private KeyBuffer buffer = new KeyBuffer();
    private int mode;
    
    public XmlNamespaceStack(Object owner, Object childCallback) {
        super(owner, childCallback);
        try { reset(); } catch (DecompressException e) {}        
    }
    
    public String getLastText() {
        return buffer.a();
    }
    
    public void parseAttributeNames(String filterString) {
        StringList nameList = new StringList();
        a(filterString, ",", nameList);
        filters.clear();
        doe af;
        for (int i = 0; i < nameList.a(); ++i) {
            af = new doe();
            af.a(nameList.a(i));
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
    	h.c();
        if (scopes.size() > 0) 
    		currentScope().b(qName, h);
    	return h.a();
    }
    
    public String findNamespace(String prefix, boolean topOnly) {
        h.c();
        // With topOnly false, the innermost scope is skipped and the search starts at its parent.
        // An empty result means no match.
        for (int i = topOnly ? scopes.size() - 1 : scopes.size() - 2; i >= 0; --i) {
            if (((koe) scopes.get(i)).a(prefix, h))
                return h.a();
        }
        return h.a();
    }
    
    public String findNamespaceFrom(String prefix, int startScope) {
        h.c();
        for (int i = startScope; i >= 0; --i) {
            if (((koe) scopes.get(i)).a(prefix, h))
                return h.a();
        }
        return h.a();
    }

    public void translateAll(StringList nameList) {
        // Starts at the parent of the current scope, like findNamespace with topOnly false.
        for (int i = scopes.size() - 2; i >= 0; --i) {
            ((koe) scopes.get(i)).a(nameList, true);
        }
    }

    public koe currentScope() {
        if (scopes.size() == 0)
            return null;
        return (koe) scopes.lastElement();
    }

    public koe scopeAt(int n) {
        // Returns null only when the stack is empty. An out-of-range n still throws.
        if (scopes.size() == 0)
            return null;
        return (koe) scopes.get(n);
    }

    
    public boolean matchesNamespace(String ns, String localName, String namespace) {
        KeyBuffer attr = new KeyBuffer();
        KeyBuffer buff1 = new KeyBuffer();
        KeyBuffer buff2 = new KeyBuffer();
        
        a(ns, buff1, buff2);
        if (buff1.d() > 0) {
            attr.b("xmlns:");
            attr.a(buff1.a());
        } else {
            attr.b("xmlns");
        }
        // An unprefixed name is resolved through the default "xmlns" declaration.
        return buff2.equals(localName) && e(findNamespace(attr.a(), true), namespace);
    }
    
    @Override
    public void reset() {
        super.reset();
        mode = 0;
    }
    
    private void collectAttributes(StringList names, StringList values) {
        int cnt = e.size();
        for (int i = 0; i < cnt; ++i) {
            KeyBuffer name = new KeyBuffer();
            Attribute attr = (Attribute) e.get(i);
            String prefix = attr.b();
            String localName = attr.a();
            String value = attr.c();
            
            name.b(prefix);
            if (name.d() > 0)
                name.a(":");
            name.a(localName);
            names.a(name.a());
            values.a(value);
        }
    }    
    
    private void declareNamespaces(koe scope, String elementName) {
        StringList qnames = new StringList();
        StringList values = new StringList();

        scope.a(elementName);

        String qname;
        String value;
        collectAttributes(qnames, values);
        for (int i = 0; i < qnames.a(); ++i) {
            qname = qnames.a(i);
            value = values.a(i);
            // xmlns declarations and ordinary attributes are stored in the scope separately.
            if (f(qname, "xmlns"))
                scope.a(qname, value);
            else
                scope.b(qname, value);
        }
    }
    
    private boolean applyFilters(koe scope) {
        doe af;
        
        for (int i = 0; i < filters.size(); ++i) {
            koe parent = scopes.size() < 2 ? null : (koe) scopes.get(scopes.size() - 2);
            af = (doe) filters.get(i);
            af.a(parent, scope);
        }
        // After one filter has matched, later elements are not matched again until that scope
        // closes.
        if (buffer.d() > 0) return false;

        for (int i = 0; i < filters.size(); ++i) {
            af = (doe) filters.get(i);
            if (af.a(scope)) {
                buffer.b(af.b());
                return true;
            }
        }
        return false;
    }
    
    private boolean isFiltering() {
        if (filters.size() > 0) {
            switch (mode) {
                // Mode 0 suppresses events outside a matched subtree. Mode 1 suppresses events
                // inside one. Mode 2 never suppresses. With no filters, nothing is filtered.
                case 0: return buffer.d() == 0;
                case 1: return buffer.d() > 0;
                case 2: return false;
            }
        }
        
        return false;
    }

    @Override
    protected void b(int eventType, String nsURI, String localName, String qName, String defaultNsURI) {
        if (eventType == 1) {
            koe currentScope = new koe();
            // The scope is pushed before namespaces are declared and filters run, so applyFilters
            // sees it as the top scope.
            scopes.add(currentScope);
            koe scope = currentScope();
            declareNamespaces(scope, qName);
            if (applyFilters(scope))
                scope.a(true);
            if (!isFiltering()) {
                a(eventType, nsURI, localName, qName, defaultNsURI);
            }
        } else if (eventType == 2) {
            // The end event is forwarded before the match buffer is cleared, so a matched
            // element's closing tag follows the same rule as its start.
            if (!isFiltering()) {
                a(eventType, nsURI, localName, qName, defaultNsURI);
            }
            if (currentScope().c())
                buffer.c();
            // Pops the scope; this assumes every end event has a matching start.
            scopes.removeElementAt(scopes.size() - 1);
        } else {
            if (!isFiltering())
                a(eventType, nsURI, localName, qName, defaultNsURI);
        }
    }

}
