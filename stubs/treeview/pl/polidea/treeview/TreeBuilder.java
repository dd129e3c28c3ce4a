/*
 * Stand-in for the pl.polidea.treeview list library, which no package registry serves.
 * Written from the members the app calls: fills a tree from nodes given in display order.
 */
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.List;

public class TreeBuilder<T> {

    private final TreeStateManager<T> manager;
    /** The last node added at each level: the parents of the next node. */
    private final List<T> lastAtLevel = new ArrayList<T>();

    public TreeBuilder(final TreeStateManager<T> manager) {
        this.manager = manager;
    }

    /**
     * Adds a node after the one added before it; its level says whose child it is.
     */
    public void sequentiallyAddNextNode(final T id, final int level) {
        if (level > lastAtLevel.size()) {
            throw new IllegalArgumentException("Level " + level + " skips a level");
        }
        final T parent = level == 0 ? null : lastAtLevel.get(level - 1);
        manager.addChild(parent, id);
        while (lastAtLevel.size() > level) {
            lastAtLevel.remove(lastAtLevel.size() - 1);
        }
        lastAtLevel.add(id);
    }
}
