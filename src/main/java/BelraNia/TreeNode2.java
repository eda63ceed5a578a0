/*
 * A named tree node holding a Vector of values, a parent link and ordered children. addChild does
 * not set the child's parent, so that link is set separately. addChild sets the readOnly flag when
 * a node with a parent receives a child named differently from the previous child.
 */
package BelraNia;

import java.util.Vector;

class TreeNode2 {
    private String name = "";
    private Vector values = new Vector();
    private TreeNode2 parent = null;
    private Vector<TreeNode2> children = new Vector<>();
    private boolean readOnly = false;

    public TreeNode2() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TreeNode2 getParent() {
        return this.parent;
    }

    public void setParent(TreeNode2 parent) {
        this.parent = parent;
    }

    public Vector<TreeNode2> getChildren() {
        return this.children;
    }

    /**
     * E.g. children named a, a keep the flag false, then b sets it. A node without a parent never
     * sets it here, and once set it stays set.
     */
    public void addChild(TreeNode2 child) {
        // a child whose name differs from the previous child marks this node
        if (this.parent != null && !this.readOnly) {
            int count = getChildren().size();
            if (count > 0) {
                TreeNode2 lastChild = getChildren().get(count - 1);
                if (!lastChild.getName().equals(child.getName())) {
                    setReadOnly(true);
                }
            }
        }
        this.children.add(child);
    }

    public Vector getValues() {
        return this.values;
    }

    public void setValues(Vector values) {
        this.values = values;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    /**
     * Detaches the node from its parent and drops its children, but keeps name, values and
     * readOnly.
     */
    public void reset() {
        this.parent = null;
        this.children.clear();
    }
}
