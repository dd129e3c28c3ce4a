/*
 * Stand-in for the pl.polidea.treeview list library, which no package registry serves.
 * Written from the members the app calls: the tree's nodes and which of them show.
 */
package pl.polidea.treeview;

import java.util.List;

public interface TreeStateManager<T> {

    /** Adds a node as the last child of parent (null: the root). */
    void addChild(T parent, T newChild);

    TreeNodeInfo<T> getNodeInfo(T id);

    /** The nodes shown, in display order: the top level and the children of expanded nodes. */
    List<T> getVisibleList();

    void expandDirectChildren(T id);

    void collapseChildren(T id);
}
