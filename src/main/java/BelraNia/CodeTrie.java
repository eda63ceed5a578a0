package BelraNia;

/**
 * Binary trie for decoding prefix codes; each code ends at the leaf that holds its character.
 */
class CodeTrie {
  private TreeNode root = new TreeNode(null, null, null);

  CodeTrie() {
    buildTable();
  }

  private void buildTable() {
    for (int i = 0; i < BitCodec.patternCount(); i++) {
      insertCode(BitCodec.getPattern(i), BitCodec.getChar(i));
    }
  }

  private void insertCode(byte[] code, char ch) {
    TreeNode currentNode = this.root;

    for (int i = 0; i < code.length; i++) {
      // Any byte other than 1 counts as a 0 bit.
      if (code[i] != 1) {
        if (currentNode.left == null) {
          currentNode.left = new TreeNode(currentNode, null, null);
        }

        currentNode = currentNode.left;
      } else {
        if (currentNode.right == null) {
          currentNode.right = new TreeNode(currentNode, null, null);
        }

        currentNode = currentNode.right;
      }
    }

    currentNode.character = ch;
  }

  /**
   * Returns true and appends a character only when the bits end on a leaf; a prefix that is not a
   * full code returns false. A path missing from the table returns false as well.
   */
  public boolean decode(byte[] data, StringBuffer outStr) {
    TreeNode currentNode = this.root;

    for (int i = 0; i < data.length; i++) {
      if (data[i] == 1)
        currentNode = currentNode.right;
      else {
        currentNode = currentNode.left;
      }

      if (currentNode == null) {
        return false;
      }
    }

    if (currentNode.left == null && currentNode.right == null) {
      outStr.append(currentNode.character);
      return true;
    }

    return false;
  }
}
