/*
 * Stand-in for the pl.polidea.treeview list library, which no package registry serves.
 * Written from the members the app calls: a list whose row clicks reach the tree adapter.
 */
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class TreeViewList extends ListView {

    public TreeViewList(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public TreeViewList(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TreeViewList(final Context context) {
        super(context);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(adapter);
        // Other adapters are accepted here and get no click handling, whereas the library's
        // TreeViewList throws when the adapter is not an AbstractTreeViewAdapter.
        if (adapter instanceof AbstractTreeViewAdapter) {
            final AbstractTreeViewAdapter<?> treeAdapter = (AbstractTreeViewAdapter<?>) adapter;
            setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                        final long id) {
                    treeAdapter.handleItemClick(view, treeAdapter.getItem(position));
                }
            });
        }
    }
}
