/*
 * A tree list view whose nodes come from the cached root Category of the current language tier.
 * init creates a fresh in-memory state manager and adds the categories depth-first with their
 * levels. BrowseFragment takes the manager through getManager for its adapter and calls init again
 * after a reload. A missing cache entry produces an empty tree.
 */
package com.welsavel.browse;

import android.content.Context;
import android.util.AttributeSet;

import com.welsavel.EsteeLauderApplication;
import com.welsavel.core.utils.AppLog;
import com.welsavel.core.utils.Cache;

import java.util.ArrayList;
import java.util.List;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeViewList;

public class CategoryTreeViewList extends TreeViewList {

    private InMemoryTreeStateManager<Category> manager;

    public CategoryTreeViewList(Context context, AttributeSet attrs,
            int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
    }

    public CategoryTreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryTreeViewList(Context context) {
        super(context);
        init();
    }

    /**
     * Depth the adapter is created with, covering levels 0 to 3.
     */
    public static final int LEVELS = 4;

    public void init() {
    	List<Category> cats;

    	try {
			String langTier = EsteeLauderApplication.getInstance().getPrimaryLanguageBrowseTier();
			cats = ((Category) Cache.get("browseCategories " + langTier)).getChildren();
    	}
    	catch (NullPointerException npe) {
    		cats = new ArrayList<Category>();

    		AppLog.d(CategoryTreeViewList.class.getSimpleName(), "Exception in init", npe);
    	}

        manager = new InMemoryTreeStateManager<Category>();
		manager.setVisibleByDefault(false);
        final TreeBuilder<Category> treeBuilder = new TreeBuilder<Category>(manager);

        addNodes(treeBuilder, cats, 0);
    }

    /**
     * Pre-order walk: each node is added first, then its children at level + 1, which is the order
     * sequentiallyAddNextNode takes them in.
     */
    private final void addNodes(final TreeBuilder<Category> treeBuilder, List<Category> categories, int level) {
		for (Category cat : categories) {
	        treeBuilder.sequentiallyAddNextNode(cat, level);
	        addNodes(treeBuilder, cat.getChildren(), level + 1);
		}
    }

    public InMemoryTreeStateManager<Category> getManager() {
        return manager;
    }

    public void setManager(final InMemoryTreeStateManager<Category> manager) {
        this.manager = manager;
    }
}
