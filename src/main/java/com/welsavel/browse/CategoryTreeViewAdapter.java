/*
 * Supplies the rows of the category tree and reacts to taps on them. Each row shows the category
 * title, and its layout is chosen by depth. A tap on a node without children builds a breadcrumb
 * from its ancestors, sends a browse metric and pushes a SearchFragment with the category's query.
 * A tap on a node with children expands or collapses it, and expanding a top-level category asks
 * the BrowseFragment in main_content to show that category's banner.
 */
package com.welsavel.browse;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsavel.MainActivity;
import com.welsavel.core.utils.AndroidUtils;
import com.welsavel.esteelauder.R;
import com.welsavel.search.SearchFragment;

import java.util.HashMap;
import java.util.Map;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

public class CategoryTreeViewAdapter extends AbstractTreeViewAdapter<Category> {

    public CategoryTreeViewAdapter(final Activity activity, final TreeStateManager<Category> treeStateManager,
            final int numberOfLevels) {
        super(activity, treeStateManager, numberOfLevels);
    }

    private String getDescription(final Category cat) {
    	return cat.getTitle();
    }

    @Override
    public View getNewChildView(final TreeNodeInfo<Category> treeNodeInfo) {
		RelativeLayout viewLayout;

    	// Levels 1 and 2 have their own layouts; level 0 and deeper levels use nav_tree_row.
    	switch (treeNodeInfo.getLevel()) {
    		case 1: viewLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.nav_subtree_row, null); break;
    		case 2: viewLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.nav_subsubtree_row, null); break;
			default: viewLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.nav_tree_row, null); break;
    	}

        return updateView(viewLayout, treeNodeInfo);
    }

    @Override
    public RelativeLayout updateView(final View view, final TreeNodeInfo<Category> treeNodeInfo) {
    	RelativeLayout viewLayout = (RelativeLayout) view;
        final TextView descriptionView = (TextView) viewLayout.findViewById(R.id.nav_menu_row_text);
        descriptionView.setText(getDescription(treeNodeInfo.getId()));
        return viewLayout;
    }

    @Override
    public void handleItemClick(View view, Object id) {
    	Category catId = (Category) id;
		final TreeNodeInfo<Category> info = getManager().getNodeInfo(catId);
		// Only nodes without children open a search.
		if (!info.isWithChildren()) {
			String catCrumbs = catId.getTitle();
			String metricsCatCrumbs = catId.getTitle();

			Category parent = catId.getParent();
			// The leaf must have a parent, and the walk stops before the root language node. For
			// example, leaf "Serum" under "Skincare" under the root gives "Skincare ＞ Serum" for
			// display and "Skincare / Serum" for metrics.
			while (parent.getParent() != null) { // the root category is left out
				catCrumbs = parent.getTitle() + " \uff1e " + catCrumbs;
				metricsCatCrumbs = parent.getTitle() + " / " + metricsCatCrumbs;
				parent = parent.getParent();
			}

			// for metrics
			Map<String, String> metricsArgs = new HashMap<String, String>();
			metricsArgs.put("browsePath", metricsCatCrumbs);
			((MainActivity) getActivity()).sendMetrics("browse", metricsArgs);

			Bundle args = new Bundle();

			// main query for search() to use
			args.putString("query", catId.getQuery());

			args.putString("catTitle", catId.getTitle());
			args.putString("catCrumbs", catCrumbs);

			Fragment f = Fragment.instantiate((FragmentActivity) view.getContext(), SearchFragment.class.getName(), args);
			final MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.pushFragment(null, f, true);
		}
		else {
            // The parent class toggles the node, then the list height is recomputed because the
            // set of visible rows changed.
            super.handleItemClick(view, id);
            AndroidUtils.setListViewHeightBasedOnChildren((ListView) view.getParent());
		}
    }

    @Override
    protected void expandCollapse(Category id) {
    	FragmentActivity activity = (FragmentActivity) getActivity();
    	Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);

		// isExpanded is read before super toggles the node, so only an expanding tap changes the
		// banner. A node whose parent has no parent is a top-level category.
		if (!getManager().getNodeInfo(id).isExpanded() && id.getParent().getParent() == null) {
			// categories on the top level cause new banner to be pulled
			if (f instanceof BrowseFragment) {
				((BrowseFragment) f).setBanner(id.getBannerPosition());
			}
		}

        super.expandCollapse(id);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the item id.
        return position;
    }

}
