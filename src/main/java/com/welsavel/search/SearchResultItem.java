/*
 * Holds one row of search output built by SearchResult.process: the display order, product group
 * id, texts, image URL and shade and size counts. Its natural ordering follows displayOrder alone,
 * so sorting a list of items puts them in display order.
 */
package com.welsavel.search;

import com.welsavel.core.utils.Utils;

public class SearchResultItem implements Comparable<SearchResultItem>
{
	/**
	 * The only value compareTo uses. process sets it to 0 when the product data has no order.
	 */
	private int displayOrder;
	private long grpId;
	private String name;
	private String subheading;
	private String imageUrl;
	private String secondaryName;
	private int colorCount;
	private int sizeCount;
	
	public SearchResultItem(int displayOrder, long grpId, String name, String subheading, String imageUrl, String secondaryName, int colorCount, int sizeCount)
	{
		this.displayOrder = displayOrder;
		this.grpId = grpId;
		this.name = name;
		this.subheading = subheading;
		this.imageUrl = imageUrl;
		this.secondaryName = secondaryName;
		this.colorCount = colorCount;
		this.sizeCount = sizeCount;
	}
	
	public int getDisplayOrder()
	{
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder)
	{
		this.displayOrder = displayOrder;
	}

	public long getGrpId()
	{
		return grpId;
	}

	public void setGrpId(long grpId)
	{
		this.grpId = grpId;
	}

	/**
	 * The string getters pass their field through Utils.nonNullString instead of returning it
	 * directly.
	 */
	public String getName()
	{
		return Utils.nonNullString(name);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getSubheading()
	{
		return Utils.nonNullString(subheading);
	}

	public void setSubheading(String subheading)
	{
		this.subheading = subheading;
	}

	public String getImageUrl()
	{
		return Utils.nonNullString(imageUrl);
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public String getSecondaryName()
	{
		return Utils.nonNullString(secondaryName);
	}

	public void setSecondaryName(String secondaryName)
	{
		this.secondaryName = secondaryName;
	}
	
	public int getColorCount()
	{
		return colorCount;
	}

	public void setColorCount(int colorCount)
	{
		this.colorCount = colorCount;
	}

	public int getSizeCount()
	{
		return sizeCount;
	}

	public void setSizeCount(int sizeCount)
	{
		this.sizeCount = sizeCount;
	}

	/**
	 * For order 3 and name "Foo", this gives "3  --  Foo".
	 */
	final public String toOrderNameString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getDisplayOrder());
		sb.append("  --  ");
		sb.append(getName());
		return sb.toString();
	}
	
	/**
	 * Orders by displayOrder ascending, so items sharing an order compare as 0. Items given 0 by
	 * process sort before any with a positive order.
	 */
	@Override
	public int compareTo(SearchResultItem another)
	{
        Integer thisDisplayOrder = this.getDisplayOrder();
        Integer anotherDisplayOrder = another.getDisplayOrder();
        return thisDisplayOrder.compareTo(anotherDisplayOrder);
	}
	
}
