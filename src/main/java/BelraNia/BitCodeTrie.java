/*
 * Decodes bit sequences into characters with a binary trie built once, in the constructor, from
 * every pattern and character pair that BitCodec supplies. Insertion and decoding walk the tree
 * the same way: a bit equal to 1 goes right and any other value goes left. A character counts as
 * decoded only when the walk ends on a leaf.
 */
package BelraNia;

class BitCodeTrie {

    private TreeNode root = new TreeNode(null, null, null);

    BitCodeTrie() {
        this.buildTrie();
    }

    private void buildTrie() {
        for (int i = 0; i < BitCodec.patternCount(); i++) {
            // If two patterns are identical, the later one overwrites the character stored at the
            // shared node.
            this.insertCode(BitCodec.getPattern(i), BitCodec.getChar(i));
        }
    }

    private void insertCode(byte[] code, char c) {
        TreeNode node = root;
        for (int i = 0; i < code.length; i++) {
            // Any byte other than 1 goes left, so the codes do not have to hold only 0 and 1.
            if (code[i] != 1) {
                if (node.left == null) {
                    node.left = new TreeNode(node, null, null);
                }
                node = node.left;
            } else {
                if (node.right == null) {
                    node.right = new TreeNode(node, null, null);
                }
                node = node.right;
            }
        }
        // When one pattern is a prefix of another, its node later gains children, so decodeCode
        // rejects the shorter pattern.
        node.character = c;
    }

    /**
     * Returns false when the bits stop at an inner node or leave the tree.
     */
    public boolean decodeCode(byte[] code, StringBuffer unpacked) {
        TreeNode node = root;
        for (int i = 0; i < code.length; i++) {
            // For example, the bits {1, 0} take root.right, then that node's left; a missing child
            // stops the walk with false.
            node = code[i] == 1 ? node.right : node.left;
            if (node == null) {
                return false;
            }
        }
        // leaf node contains character...
        if (node.left == null && node.right == null) {
            unpacked.append(node.character);
            return true;
        }
        return false;
    }
}
