// Stand-in for the widget library's jclass.bwt package: a node of an outliner tree.
package jclass.bwt;

import java.util.Vector;

public class JCOutlinerNode {
    private final String label;
    private Vector<JCOutlinerNode> children;
    boolean expanded = true;

    public JCOutlinerNode(String label, JCOutlinerNode parent) {
        this.label = label;
        if (parent != null) {
            if (parent.children == null) parent.children = new Vector<>();
            parent.children.add(this);
        }
    }

    /** The child nodes, or null for a leaf. */
    public Vector<JCOutlinerNode> getChildren() {
        return children;
    }

    public String getLabelString() {
        return label;
    }
}
