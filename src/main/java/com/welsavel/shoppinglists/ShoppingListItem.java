/*
 * Holds one row of a shopping list, which is either a product entry or a section header row, and
 * orders rows so that sorting a list groups them by category. The header constructor sets
 * displayOrder to -1 and copies the header text into categoryName. After sorting, each header
 * therefore sits ahead of the products in its category. Most String getters pass their field
 * through Utils.nonNullString, while getProductUrl returns its raw field.
 */
package com.welsavel.shoppinglists;

import com.welsavel.core.utils.Utils;
import com.welsavel.products.Product;

public class ShoppingListItem implements Comparable<ShoppingListItem> {

	/**
	 * Stands in for the Others category inside compareTo. String.compareTo compares char codes, so
	 * this key sorts after any name that begins with an uppercase letter or with a lowercase
	 * letter up to 'y'.
	 */
	private static final String BOTTOM_OF_THE_SORT = "zzzzzzzzzzz";
	public static final String OTHERS = "Others";
	private int displayOrder;
	private String categoryName;
	private int id;
	private long grpId;
	private String sku;
	private String name;
	private String imageUrl;
	private String secondaryName;
	private Product.ProductColor color;
	private String size;
	private int quantity;
	private String price;
	private String note;
	private String subheading;
	private String productUrl;
	private boolean isChecked;
	private String sectionHeaderText;
	/**
	 * Only setSectionHeaderText sets this to true, so product rows built by the long constructor
	 * keep false.
	 */
	private boolean displaySectionHeader = false;
	
	public ShoppingListItem(int displayOrder, String categoryName, int id, long grpId, String sku, String name, String subheading,
			String imageUrl, String secondaryName, Product.ProductColor color, String size, 
			String productUrl) {

		this.displayOrder = displayOrder;
		this.categoryName = categoryName;
		
		this.id = id;
		this.grpId = grpId;
		this.sku = sku;
		this.name = name;
		this.subheading = subheading;
		this.imageUrl = imageUrl;
		this.secondaryName = secondaryName;
		this.color = color;
		this.size = size;
		this.productUrl = productUrl;
	}

	/**
	 * Builds a header row. A displayOrder of -1 puts it before every product in the same category
	 * whose displayOrder is 0 or more. Fields such as id and quantity keep their defaults of 0.
	 */
	public ShoppingListItem(String sectionHeaderString) {
		displayOrder = -1;
		setSectionHeaderText(sectionHeaderString);
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	
	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getId() {
		return id;
	}

	public long getGrpId() {
		return grpId;
	}

	public void setGrpId(long grpId) {
		this.grpId = grpId;
	}
	
	public String getSku() {
		return Utils.nonNullString(sku);
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getName() {
		return Utils.nonNullString(name);
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getSubheading() {
		return Utils.nonNullString(subheading);
	}

	public void setSubheading(String subheading) {
		this.subheading = subheading;
	}

	public String getImageUrl() {
		return Utils.nonNullString(imageUrl);
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSecondaryName() {
		return Utils.nonNullString(secondaryName);
	}

	public void setSecondaryName(String secondaryName) {
		this.secondaryName = secondaryName;
	}

	public Product.ProductColor getColor() {
		return color;
	}

	public void setColor(Product.ProductColor color) {
		this.color = color;
	}

	public String getSize() {
		return Utils.nonNullString(size);
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getPrice() {
		return Utils.nonNullString(price);
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNote() {
		return Utils.nonNullString(note);
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}	
	
	public String getProductUrl() {
		return productUrl;
	}

	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}	
	
	// Sorts ascending by category name, then by display order within a category.
	// Items in the 'Others' category are always sorted to the bottom.
	@Override
	public int compareTo(ShoppingListItem other) {
		
		int ret = 0;
		// A null category is compared as an empty string, which sorts before any non-empty
		// category name.
		String thisSectionHeader = this.categoryName == null ? "" : this.categoryName;
		String otherSectionHeader = other.categoryName == null ? "" : other.categoryName;

		// The match ignores case, so "others" and "OTHERS" are both moved to the bottom.
		if (thisSectionHeader.equalsIgnoreCase(OTHERS))
			thisSectionHeader = BOTTOM_OF_THE_SORT;
		
		if (otherSectionHeader.equalsIgnoreCase(OTHERS))
			otherSectionHeader = BOTTOM_OF_THE_SORT;
		
		// Unlike the Others check, this comparison is case sensitive, so "apple" sorts after
		// "Zebra".
		if (thisSectionHeader.compareTo(otherSectionHeader) != 0)
			ret = thisSectionHeader.compareTo(otherSectionHeader);
		else
			ret = Integer.valueOf(this.displayOrder).compareTo(other.displayOrder);
		
		return ret;	
	}
	
	// Builds an HTML description of the item, one non-empty field per line.
	public String toShareByEmailString() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(getName()).append("<br>");

		addStringToBuilderIfNotEmpty(sb, getSubheading());
		
		// Size and color are read from the fields directly. Color contributes its getName() text
		// only when a color is set.
		if (size != null)
			addStringToBuilderIfNotEmpty(sb, size);
		
		if (color != null)
			addStringToBuilderIfNotEmpty(sb, color.getName());

		addStringToBuilderIfNotEmpty(sb, getProductUrl());

		return sb.toString();
	}
	
	private final void addStringToBuilderIfNotEmpty(StringBuilder sb, String stringToAppend) {
		// Null and empty strings add nothing, so no blank "<br>" line is written for them.
		if (stringToAppend != null && !stringToAppend.equals("")) {
			sb.append(stringToAppend).append("<br>");
		}
	}

	/**
	 * It is final, so the call from the constructor cannot reach a subclass override.
	 */
	public final void setSectionHeaderText(String sectionHeaderText) {
		this.sectionHeaderText = sectionHeaderText;
		// Copying the text into categoryName lets compareTo place the header in the same group as
		// its items.
		this.categoryName = this.sectionHeaderText;
		displaySectionHeader = true;
		// Calling this on a product row turns it into a header and overwrites its category, group
		// id and sku with these marker values.
		grpId = -1;
		sku = "header";
	}

	public final String getSectionHeaderText() {
		return sectionHeaderText;
	}
	
	public final boolean displaySectionHeader() {
		return displaySectionHeader;
	}

}
