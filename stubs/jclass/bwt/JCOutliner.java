// Stand-in for the widget library's jclass.bwt package: a tree of nodes with folders that open and close.
package jclass.bwt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.util.Vector;

public class JCOutliner extends JCContainer {
    private final List list = new List();
    private final Vector<JCOutlinerNode> shown = new Vector<>();
    private final Vector<JCItemListener> itemListeners = new Vector<>();
    private final Vector<JCActionListener> actionListeners = new Vector<>();
    private JCOutlinerNode root, selected;
    private boolean rootVisible = true;

    public JCOutliner() {
        setLayout(new BorderLayout());
        add("Center", list);
        list.addItemListener(e -> {
            int i = list.getSelectedIndex();
            if (e.getStateChange() != ItemEvent.SELECTED || i < 0) return;
            selected = shown.get(i);
            JCItemEvent ie = new JCItemEvent(this, selected, JCItemEvent.SELECTED);
            for (JCItemListener l : new Vector<>(itemListeners)) l.itemStateChanged(ie);
        });
        // A double click (or Enter) opens or closes a folder and reports the action.
        list.addActionListener(e -> {
            int i = list.getSelectedIndex();
            if (i < 0) return;
            selected = shown.get(i);
            if (selected.getChildren() != null) {
                selected.expanded = !selected.expanded;
                rebuild();
            }
            JCActionEvent ae = new JCActionEvent(this);
            for (JCActionListener l : new Vector<>(actionListeners)) l.actionPerformed(ae);
        });
    }

    public Component getOutliner() {
        return list;
    }

    /** One node a line; leading blanks or tabs give the depth, the first line is the root. */
    public void setTree(String[] lines) {
        root = selected = null;
        JCOutlinerNode[] st = new JCOutlinerNode[lines.length];
        int[] dep = new int[lines.length];
        int n = 0;
        for (String l : lines) {
            int d = 0;
            while (d < l.length() && (l.charAt(d) == ' ' || l.charAt(d) == '\t')) d++;
            while (n > 1 && dep[n - 1] >= d) n--;
            st[n] = new JCOutlinerNode(l.trim(), n == 0 ? null : st[n - 1]);
            if (n == 0) root = st[0];
            dep[n++] = d;
        }
        rebuild();
    }

    public void setRootVisible(boolean v) {
        rootVisible = v;
        rebuild();
    }

    public JCOutlinerNode getSelectedNode() {
        return selected;
    }

    public void addItemListener(JCItemListener l) {
        itemListeners.add(l);
    }

    public void addActionListener(JCActionListener l) {
        actionListeners.add(l);
    }

    private void rebuild() {
        list.removeAll();
        shown.clear();
        if (root != null) {
            if (rootVisible) addRows(root, 0);
            else if (root.getChildren() != null) for (JCOutlinerNode c : root.getChildren()) addRows(c, 0);
        }
        int i = shown.indexOf(selected);
        if (i >= 0) list.select(i);
    }

    private void addRows(JCOutlinerNode n, int level) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < level; i++) b.append("    ");
        Vector<JCOutlinerNode> c = n.getChildren();
        // Each row here is an indented line of text in an AWT List, with "+ " and "- " marking
        // closed and open folders; the library's outliner draws its own tree with node icons
        // instead.
        list.add(b + (c == null ? "   " : n.expanded ? "- " : "+ ") + n.getLabelString());
        shown.add(n);
        if (c != null && n.expanded) for (JCOutlinerNode k : c) addRows(k, level + 1);
    }
}
