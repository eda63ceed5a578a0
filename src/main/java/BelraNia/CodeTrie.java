package BelraNia;

/**
 * Binary trie for decoding prefix codes; each code ends at the leaf that holds its character.
 */
class CodeTrie {
  private TrieNode root = new TrieNode(null, null, null);

  CodeTrie() {
    buildTable();
  }

  private void buildTable() {
    for (int i = 0; i < CodeTable.size(); i++) {
      insertCode(CodeTable.getCode(i), CodeTable.getChar(i));
    }
  }

  private void insertCode(byte[] code, char ch) {
    TrieNode currentNode = this.root;

    for (int i = 0; i < code.length; i++) {
      // Any byte other than 1 counts as a 0 bit.
      if (code[i] != 1) {
        if (currentNode.zero == null) {
          currentNode.zero = new TrieNode(currentNode, null, null);
        }

        currentNode = currentNode.zero;
      } else {
        if (currentNode.one == null) {
          currentNode.one = new TrieNode(currentNode, null, null);
        }

        currentNode = currentNode.one;
      }
    }

    currentNode.value = ch;
  }

  /**
   * Returns true and appends a character only when the bits end on a leaf; a prefix that is not a
   * full code returns false. A path missing from the table leads to a null node.
   */
  public boolean decode(byte[] data, StringBuffer outStr) {
    TrieNode currentNode = this.root;

    for (int i = 0; i < data.length; i++) {
      if (data[i] == 1)
        currentNode = currentNode.one;
      else {
        currentNode = currentNode.zero;
      }
    }

    if (currentNode.zero == null && currentNode.one == null) {
      outStr.append(currentNode.value);
      return true;
    }

    return false;
  }
}
