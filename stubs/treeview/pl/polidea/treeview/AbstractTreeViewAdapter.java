/*
 * Stand-in for the pl.polidea.treeview list library, which no package registry serves.
 * Written from the members the app calls: a list adapter over a tree's visible nodes.
 */
package pl.polidea.treeview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

    private final Activity activity;
    private final TreeStateManager<T> treeStateManager;
    private final int numberOfLevels;

    public AbstractTreeViewAdapter(final Activity activity, final TreeStateManager<T> treeStateManager,
            final int numberOfLevels) {
        this.activity = activity;
        this.treeStateManager = treeStateManager;
        this.numberOfLevels = numberOfLevels;
    }

    public Activity getActivity() {
        return activity;
    }

    protected TreeStateManager<T> getManager() {
        return treeStateManager;
    }

    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    @Override
    public int getCount() {
        return treeStateManager.getVisibleList().size();
    }

    @Override
    public Object getItem(final int position) {
        return treeStateManager.getVisibleList().get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /** Rows of each level look different, so a view is reused only for the same level. */
    @Override
    public int getViewTypeCount() {
        return numberOfLevels + 1;
    }

    @Override
    public int getItemViewType(final int position) {
        return Math.min(getTreeNodeInfo(position).getLevel(), numberOfLevels);
    }

    private TreeNodeInfo<T> getTreeNodeInfo(final int position) {
        return treeStateManager.getNodeInfo(treeStateManager.getVisibleList().get(position));
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final TreeNodeInfo<T> nodeInfo = getTreeNodeInfo(position);
        // This stub returns the subclass's view unchanged, with no indentation or expand/collapse
        // indicator. The pl.polidea.treeview adapter instead wraps each row in a layout that
        // indents it by level and shows that indicator.
        return convertView == null ? getNewChildView(nodeInfo) : updateView(convertView, nodeInfo);
    }

    /** A row of a node with children expands or collapses it. */
    public void handleItemClick(final View view, final Object id) {
        @SuppressWarnings("unchecked")
        final T node = (T) id;
        if (treeStateManager.getNodeInfo(node).isWithChildren()) {
            expandCollapse(node);
        }
    }

    protected void expandCollapse(final T id) {
        if (treeStateManager.getNodeInfo(id).isExpanded()) {
            treeStateManager.collapseChildren(id);
        } else {
            treeStateManager.expandDirectChildren(id);
        }
        notifyDataSetChanged();
    }
}
