package BelraNia;

class TreeNode {
    /**
     * Character stored in this node.
     */
    public char character;

    /**
     * The left child.
     */
    public TreeNode left;

    /**
     * The right child.
     */
    public TreeNode right;

    /**
     * The parent node.
     */
    public TreeNode parent;

    /**
     * Creates a new Node.
     *
     * @param parent is the parent of this node.
     * @param left   is the left child of this node.
     * @param right  is the right child of this node.
     */
    TreeNode(TreeNode parent, TreeNode left, TreeNode right) {
        this.left = left;
        this.right = right;
        this.parent = parent;
    }


}
