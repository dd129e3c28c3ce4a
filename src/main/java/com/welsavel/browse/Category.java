/*
 * Represents a node of the browse tree in memory: a title, a search query, optional children, a
 * banner position and a link to the parent. Each constructor that takes children sets every
 * child's parent to the new node. Walking getParent from a node built this way reaches a root
 * whose parent is null.
 */
package com.welsavel.browse;

import com.welsavel.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class Category {

	private String title;
	private String query;
	private List<Category> children;
	private String bannerPosition;
	private Category parent;

	/**
	 * Leaf constructor: children stay null, so getChildren hands out a fresh empty list.
	 */
	public Category(String title, String query) {
		super();
		this.title = title;
		this.query = query;
		this.children = null;
		this.bannerPosition = "";
		parent = null;
	}

	/**
	 * children must not be null, because the loop below iterates over it.
	 */
	public Category(String title, String query, List<Category> children) {
		super();
		this.title = title;
		this.query = query;
		this.children = children;
		this.bannerPosition = "";
		this.parent = null;

		for (Category child : children) {
			child.setParent(this);
		}
	}

	public Category(String title, String query, List<Category> children, String bannerPosition) {
		super();
		this.title = title;
		this.query = query;
		this.children = children;
		this.bannerPosition = bannerPosition;
		this.parent = null;
		
		for (Category child : children) {
			child.setParent(this);
		}
	}
	
	/**
	 * Sets the given parent on this node and points each child at this node.
	 */
	public Category(String title, String query, List<Category> children, String bannerPosition, Category parent) {
		super();
		this.title = title;
		this.query = query;
		this.children = children;
		this.bannerPosition = bannerPosition;
		this.parent = parent;
		
		for (Category child : children) {
			child.setParent(this);
		}
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * For a leaf, the returned empty list is new on every call, so adding to it does not change
	 * the category.
	 */
	public List<Category> getChildren() {
		return (children == null) ? new ArrayList<Category>() : children;
	}

	public void setChildren(List<Category> children) {
		this.children = children;
	}
	
	public String getBannerPosition() {
		return Utils.nonNullString(bannerPosition);
	}

	public void setBannerPosition(String bannerPosition) {
		this.bannerPosition = bannerPosition;
	}

	public Category getParent() {
		return parent;
	}

	public void setParent(Category parent) {
		this.parent = parent;
	}
}
