package BelraNia;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a tree saved in a binary form. It starts with signature bytes 0x07 0x02, followed by
 * recursive nodes.
 */
class BinaryTreeReader {
    
    static final int INT_SIZE = 4;
    
    private byte[] intBuffer = new byte[INT_SIZE];    
    private java.util.Vector namespaces = new java.util.Vector();
    
    public void read(ieb res, String file) throws ExceptionFormatter {
        InputStream stream = null;
        try {
            stream = new FileInputStream(new File(file));
            checkSignature(stream);
            res.D();
            res.l(true);
            // The signature is checked before res is changed, so a bad file leaves res untouched.
            // All failures are wrapped in ExceptionFormatter.
            res.as = readNode(stream, res, null);
        } catch (Exception e) {
            throw new ExceptionFormatter(e);
        } finally {
            if (stream != null)
                try {
                    stream.close();
                } catch (java.io.IOException e1) {
                }
        }
    }
    
    private void checkSignature(InputStream stream) throws java.io.IOException {
        byte[] sign = new byte[2];
        boolean result = stream.read(sign, 0, sign.length) == sign.length;
        if (result)
            result = sign[0] == 0x07 && sign[1] == 0x02;
        if(!result)
            throw new ExceptionFormatter(204, "Invalid signature found in file");        
    }    

    /**
     * Node layout: name, namespace, text, attributes, then a child count followed by that many
     * child nodes, depth-first.
     */
    private slb readNode(InputStream stream, ieb res, slb parent) throws java.io.IOException {
        String name = readString(stream);
        String namespace = readString(stream);
        uo qn = readName(res, name, namespace);
        String text = readString(stream);
        Vector attrs = readAttributes(stream, res);
        slb node = new slb(parent, qn, attrs, namespaces, 0, 0, res, -1);
        node.E.append(text);
        int k = readInt(stream);
        for (int idx = 0; idx < k; ++idx) {
            node.c(readNode(stream, res, node));
        }
        return node;
    }

    private Vector readAttributes(InputStream stream, ieb res) throws java.io.IOException {
        int count = readInt(stream);
        java.util.Vector result = new java.util.Vector(count);
        for (int i = 0; i < count; ++i) {
            result.add(readAttribute(stream, res));
        }
        return result;
    }

    private tua readAttribute(InputStream stream, ieb res) throws java.io.IOException {
        String name = readString(stream);
        String namespace = readString(stream);
        uo qn = readName(res, name, namespace);
        String value = readString(stream);
        return new tua(qn.a, qn.c, qn.b, value);
    }

    private String readString(InputStream stream) throws java.io.IOException {
        int len = readInt(stream);
        if (len == 0)
            return "";
        byte[] buff = new byte[len];
        // Decodes only the bytes actually read, so a short read gives a shorter string instead of
        // an error.
        return jmc.f(buff, 0, stream.read(buff, 0, len));
    }

    
    private uo readName(ieb res, String name, String namespace) throws java.io.IOException {
        String prefix;
        String localName;
        
        localName = name;
        prefix = "";
        
        int idx = name.indexOf(':');
        // A colon at position 0 leaves the whole name as the local name with no prefix.
        if (idx > 0) {
            prefix = name.substring(0, idx);
            localName = name.substring(idx + 1);
        }                
        registerNamespace(prefix, namespace);
        return res.b(name, prefix, localName, namespace);
    }
    
    private void registerNamespace(String prefix, String namespace) {
        // Skips pairs already registered, so every node shares one list without duplicates.
        for (int i = 0; i < namespaces.size(); ++i) {
            wqa ns = (wqa) namespaces.get(i);
            if (prefix.equals(ns.e()) && namespace.equals(ns.d())) {
                return;
            }
        }
        namespaces.add(new wqa(namespace, prefix));
    }
    
    private int readInt(InputStream stream) throws java.io.IOException {
        // The read result is unchecked. At end of stream the buffer keeps its previous bytes.
        stream.read(intBuffer, 0, INT_SIZE);        
        return jmc.c(intBuffer, 0, INT_SIZE);
    }
    
}
