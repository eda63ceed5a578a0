/*
 * Rebuilds an XmlDocument tree from a binary file. read checks a two-byte signature, clears the
 * document, then readNode decodes nodes recursively in depth-first order: each node is its name,
 * namespace, text and attributes, then a child count, then the children. Every string is a
 * four-byte length followed by its bytes, and every count uses the same four-byte integer form.
 * readName splits off prefixes and records each distinct prefix/namespace pair in the reader's
 * namespaces list, which is handed to every PathNode built. Any failure, including a bad signature
 * or short input, surfaces as DecompressException.
 */
package BelraNia;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

class BinaryTreeReader {
    
    /**
     * Width in bytes of every length and count prefix; intBuffer is sized from it and reused by
     * each readInt call.
     */
    static final int INT_SIZE = 4;
    
    private byte[] intBuffer = new byte[INT_SIZE];    
    private java.util.Vector namespaces = new java.util.Vector();
    
    public void read(XmlDocument res, String file) throws DecompressException {
        InputStream stream = null;
        try {
            stream = new FileInputStream(new File(file));
            checkSignature(stream);
            // clear and setBuildDom run only after the signature passes, so a file with a wrong
            // signature leaves the document untouched.
            res.clear();
            res.setBuildDom(true);
            // The top-level node has no parent, and root is assigned only after its whole subtree
            // has been read.
            res.root = readNode(stream, res, null);
        } catch (Exception e) {
            // Every exception is wrapped in a new DecompressException, including the one
            // checkSignature raises itself.
            throw new DecompressException(e);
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
        // A read that returns fewer than two bytes counts as an invalid signature, the same as
        // wrong byte values.
        boolean result = stream.read(sign, 0, sign.length) == sign.length;
        if (result)
            result = sign[0] == 0x07 && sign[1] == 0x02;
        if(!result)
            throw new DecompressException(204, "Invalid signature found in file");        
    }    

    private PathNode readNode(InputStream stream, XmlDocument res, PathNode parent) throws java.io.IOException {
        String name = readString(stream);
        String namespace = readString(stream);
        XmlName qn = readName(res, name, namespace);
        String text = readString(stream);
        Vector attrs = readAttributes(stream, res);
        PathNode node = new PathNode(parent, qn, attrs, namespaces, 0, 0);
        node.setText(text);
        // The child count comes after the node's own fields, so each child is read right after its
        // parent and is given that parent node.
        int k = readInt(stream);
        for (int idx = 0; idx < k; ++idx) {
            node.appendChild(readNode(stream, res, node));
        }
        return node;
    }

    private Vector readAttributes(InputStream stream, XmlDocument res) throws java.io.IOException {
        int count = readInt(stream);
        java.util.Vector result = new java.util.Vector(count);
        for (int i = 0; i < count; ++i) {
            result.add(readAttribute(stream, res));
        }
        return result;
    }

    private Attribute readAttribute(InputStream stream, XmlDocument res) throws java.io.IOException {
        String name = readString(stream);
        String namespace = readString(stream);
        XmlName qn = readName(res, name, namespace);
        String value = readString(stream);
        return new Attribute(qn.localName, qn.uri, qn.prefix, value);
    }

    private String readString(InputStream stream) throws java.io.IOException {
        int len = readInt(stream);
        // A zero length returns the empty string without touching the stream.
        if (len == 0)
            return "";
        byte[] buff = new byte[len];
        return ByteUtils.readString(buff, 0, stream.read(buff, 0, len));
    }

    
    private XmlName readName(XmlDocument res, String name, String namespace) throws java.io.IOException {
        String prefix;
        String localName;
        
        localName = name;
        prefix = "";
        
        // A colon splits the name only if it comes after the first character: "a:item" gives
        // prefix "a" and local name "item", while ":item" stays whole with an empty prefix.
        int idx = name.indexOf(':');
        if (idx > 0) {
            prefix = name.substring(0, idx);
            localName = name.substring(idx + 1);
        }                
        registerNamespace(prefix, namespace);
        return res.createName(name, prefix, localName, namespace);
    }
    
    private void registerNamespace(String prefix, String namespace) {
        for (int i = 0; i < namespaces.size(); ++i) {
            NamespaceBinding ns = (NamespaceBinding) namespaces.get(i);
            // A pair is stored once; the same prefix with a different namespace adds a second
            // binding.
            if (prefix.equals(ns.getPrefix()) && namespace.equals(ns.getUri())) {
                return;
            }
        }
        // NamespaceBinding takes the namespace first and the prefix second.
        namespaces.add(new NamespaceBinding(namespace, prefix));
    }
    
    private int readInt(InputStream stream) throws java.io.IOException {
        // Reads all INT_SIZE bytes; reaching end of stream first is reported as an error.
        int n = 0;
        while (n < INT_SIZE) {
            int r = stream.read(intBuffer, n, INT_SIZE - n);
            if (r < 0)
                throw new java.io.EOFException("Unexpected end of file");
            n += r;
        }
        return ByteUtils.readInt(intBuffer, 0, INT_SIZE);
    }
    
}
