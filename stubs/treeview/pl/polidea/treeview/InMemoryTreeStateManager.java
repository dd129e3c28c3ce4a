/*
 * Stand-in for the pl.polidea.treeview list library, which no package registry serves.
 * Written from the members the app calls: a tree held in memory.
 */
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

    private final Map<T, List<T>> children = new HashMap<T, List<T>>();
    private final Map<T, Integer> levels = new HashMap<T, Integer>();
    private final Map<T, Boolean> expanded = new HashMap<T, Boolean>();
    private final List<T> topNodes = new ArrayList<T>();
    private boolean visibleByDefault = true;

    public void setVisibleByDefault(final boolean visibleByDefault) {
        this.visibleByDefault = visibleByDefault;
    }

    @Override
    public void addChild(final T parent, final T newChild) {
        // Re-adding an id already in the tree silently resets its child list here, whereas the
        // library's manager rejects duplicates with NodeAlreadyInTreeException.
        children.put(newChild, new ArrayList<T>());
        if (parent == null) {
            topNodes.add(newChild);
            levels.put(newChild, 0);
        } else {
            children.get(parent).add(newChild);
            levels.put(newChild, levels.get(parent) + 1);
            if (visibleByDefault) {
                expanded.put(parent, true);
            }
        }
    }

    private boolean isExpanded(final T id) {
        return Boolean.TRUE.equals(expanded.get(id));
    }

    @Override
    public TreeNodeInfo<T> getNodeInfo(final T id) {
        return new TreeNodeInfo<T>(id, levels.get(id), !children.get(id).isEmpty(), isExpanded(id));
    }

    @Override
    public List<T> getVisibleList() {
        final List<T> visible = new ArrayList<T>();
        addVisible(visible, topNodes);
        return visible;
    }

    private void addVisible(final List<T> visible, final List<T> nodes) {
        for (final T node : nodes) {
            visible.add(node);
            if (isExpanded(node)) {
                addVisible(visible, children.get(node));
            }
        }
    }

    @Override
    public void expandDirectChildren(final T id) {
        expanded.put(id, true);
    }

    @Override
    public void collapseChildren(final T id) {
        expanded.put(id, false);
        for (final T child : children.get(id)) {
            collapseChildren(child);
        }
    }
}
