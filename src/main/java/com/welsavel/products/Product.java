/*
 * Holds a product's catalog data for display and sharing: names, images, colors, sizes, rating,
 * related and child products, and lookup maps for skin types per size and base SKU per language.
 * Nearly every field is set through the constructor and exposed by plain getters and setters,
 * while the two lookup maps are only read, through getTypesForSize and getBaseSkuIdForLanguage.
 * The two share builders turn name, subheading and URL into plain text or into an HTML fragment
 * joined by <br>. The nested ProductColor and ProductSize types sort by display order, and colors
 * count as equal when their piId matches.
 */
package com.welsavel.products;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class can represent a group, or it can represent an individual instance
 */
public class Product {

  private long grpId;
  private String sku;

  private String name;
  private String subheading;

  private List<String> imageUrls;
  private String hiResImgUrl;
  private String secondaryName;

  private List<ProductColor> colors;
  private List<ProductSize> sizes;
  private float rating;
  private int reviewsCount;

  private String desc;

  private List<Product> childProducts;
  private Map<String, List<RelatedProduct>> relatedProducts;
  private long parentPiId;
  private String productUrl;
  /**
   * Final with no setter, so the constructor's map is the only source for getBaseSkuIdForLanguage;
   * a null map passed in makes that lookup throw a NullPointerException.
   */
  private final Map<String, String> langToSkuBaseId;

  private String miscFlag;

  private boolean travelExclusive;
  private boolean inSelectMarkets;

  /**
   * Keyed by size name. getTypesForSize hands out the stored set itself, so changes a caller makes
   * to it show up here.
   */
  private HashMap<String, HashSet<String>> skinTypesForSizes;

  /**
   * Stores each list and map reference as given, without copying, so the caller and this object
   * share them. miscFlag and the two market flags are not parameters and start at the defaults set
   * below.
   */
  public Product(long grpId, String sku, String name, String subheading,
                 List<String> imageUrls, String hiResImgUrl, String secondaryName,
                 List<ProductColor> colors, List<ProductSize> sizes, float rating,
                 int reviewsCount, String desc, List<Product> childProducts,
                 Map<String, List<RelatedProduct>> relatedProducts, long parentPiId, String productUrl,
                 HashMap<String, HashSet<String>> skinTypesForSizes, Map<String, String> langToSkuBaseId) {
    this.grpId = grpId;
    this.sku = sku;

    this.name = name;
    this.subheading = subheading;

    this.imageUrls = imageUrls;
    this.hiResImgUrl = hiResImgUrl;
    this.secondaryName = secondaryName;

    this.colors = colors;
    this.sizes = sizes;
    this.rating = rating;
    this.reviewsCount = reviewsCount;

    this.desc = desc;

    this.childProducts = childProducts;
    this.relatedProducts = relatedProducts;
    this.parentPiId = parentPiId;
    this.productUrl = productUrl;
    this.langToSkuBaseId = langToSkuBaseId;

    // Starts as an empty string rather than null, the same default the nested types use.
    this.miscFlag = "";

    this.travelExclusive = false;
    this.inSelectMarkets = false;

    this.skinTypesForSizes = skinTypesForSizes;
  }

  public long getGrpId() {
    return grpId;
  }

  public void setGrpId(long grpId) {
    this.grpId = grpId;
  }

  public String getSku() {
    return sku;
  }

  public void setSku(String sku) {
    this.sku = sku;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSubheading() {
    return subheading;
  }

  public void setSubheading(String subheading) {
    this.subheading = subheading;
  }

  public List<String> getImageUrls() {
    return imageUrls;
  }

  public void setImageUrls(List<String> imageUrls) {
    this.imageUrls = imageUrls;
  }

  public String getHiResImgUrl() {
    return hiResImgUrl;
  }

  public void setHiResImgUrl(String hiResImgUrl) {
    this.hiResImgUrl = hiResImgUrl;
  }

  public String getSecondaryName() {
    return secondaryName;
  }

  public void setSecondaryName(String secondaryName) {
    this.secondaryName = secondaryName;
  }

  public List<ProductColor> getColors() {
    return colors;
  }

  public void setColors(List<ProductColor> colors) {
    this.colors = colors;
  }

  public List<ProductSize> getSizes() {
    return sizes;
  }

  public void setSizes(List<ProductSize> sizes) {
    this.sizes = sizes;
  }

  public float getRating() {
    return rating;
  }

  public void setRating(float rating) {
    this.rating = rating;
  }

  public int getReviewsCount() {
    return reviewsCount;
  }

  public void setReviewsCount(int reviewsCount) {
    this.reviewsCount = reviewsCount;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public List<Product> getChildProducts() {
    return childProducts;
  }

  public void setChildProducts(List<Product> childProducts) {
    this.childProducts = childProducts;
  }

  public Map<String, List<RelatedProduct>> getRelatedProducts() {
    return relatedProducts;
  }

  public void setRelatedProducts(Map<String, List<RelatedProduct>> relatedProducts) {
    this.relatedProducts = relatedProducts;
  }

  public long getParentPiId() {
    return parentPiId;
  }

  public void setParentPiId(long parentPiId) {
    this.parentPiId = parentPiId;
  }

  public String getProductUrl() {
    return productUrl;
  }

  public void setProductUrl(String productUrl) {
    this.productUrl = productUrl;
  }

  public String getMiscFlag() {
    return miscFlag;
  }

  public void setMiscFlag(String miscFlag) {
    this.miscFlag = miscFlag;
  }

  public boolean isTravelExclusive() {
    return travelExclusive;
  }

  public void setTravelExclusive(boolean travelExclusive) {
    this.travelExclusive = travelExclusive;
  }

  public boolean isInSelectMarkets() {
    return inSelectMarkets;
  }

  public void setInSelectMarkets(boolean inSelectMarkets) {
    this.inSelectMarkets = inSelectMarkets;
  }

  /**
   * Builds the name line, then the subheading followed by a blank line, then the URL only when it
   * is non-null and non-empty. For name "A", subheading "B" and an empty URL the result is
   * "A\nB\n\n". A null name or subheading is appended as the text "null" by StringBuilder.
   */
  public String toShareByTextString() {
    StringBuilder sb = new StringBuilder();
    sb.append(getName()).append("\n");
    sb.append(getSubheading()).append("\n\n");
    String url = getProductUrl();
    if (url != null && url.length() > 0) {
      sb.append(url).append("\n");
    }
    return sb.toString();
  }

  /**
   * HTML counterpart of the text share. The name always comes first; subheading, size, shade and
   * URL follow only when non-empty, and every part is closed by <br>. With size null and shade
   * "Red" the result is "A<br>B<br>Red<br>" followed by the URL part.
   */
  public String toShareByEmailString(String size, String shade) {
    StringBuilder sb = new StringBuilder();
    sb.append(getName()).append("<br>");
    addStringToBuilderIfNotEmpty(sb, getSubheading());
    addStringToBuilderIfNotEmpty(sb, size);
    addStringToBuilderIfNotEmpty(sb, shade);
    addStringToBuilderIfNotEmpty(sb, getProductUrl());
    return sb.toString();
  }

  /**
   * Skips both null and the empty string; anything else is appended with a trailing <br>.
   */
  private final void addStringToBuilderIfNotEmpty(StringBuilder sb, String string) {
    if ((string != null) && (!string.equals(""))) {
      sb.append(string).append("<br>");
    }
  }

  /**
   * Returns null for a size name with no entry. The map itself must be non-null or this call
   * throws.
   */
  public final Set<String> getTypesForSize(String sizeName) {
    final HashSet<String> result = skinTypesForSizes.get(sizeName);
    return result;
  }

  /**
   * Returns null when the language code has no entry.
   */
  public final String getBaseSkuIdForLanguage(String langCode) {
    return langToSkuBaseId.get(langCode);
  }

  /**
   * A selectable shade. Equality and hashing use only piId, while ordering uses only displayOrder,
   * so two colors can compare as 0 yet still be unequal.
   */
  public static class ProductColor implements Comparable<ProductColor> {
    private int displayOrder;

    private final String sku;
    private final String id;

    private final String name;
    private final String hex;
    private final String swatchUrl;

    private final long piId;
    private final String bgUrl;

    private String miscFlag;

    public ProductColor(int displayOrder, String sku, String id, String name, String hex,
                        String swatchUrl, long piId, String bgUrl) {
      this.displayOrder = displayOrder;
      this.sku = sku;
      this.id = id;

      this.name = name;
      this.hex = hex;
      this.swatchUrl = swatchUrl;

      this.piId = piId;
      this.bgUrl = bgUrl;

      this.miscFlag = "";
    }

    public int getDisplayOrder() {
      return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
      this.displayOrder = displayOrder;
    }

    public String getSku() {
      return sku;
    }

    public String getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public String getHex() {
      return hex;
    }

    public String getSwatchUrl() {
      return swatchUrl;
    }

    public long getPiId() {
      return piId;
    }

    public String getBgUrl() {
      return bgUrl;
    }

    public String getMiscFlag() {
      return miscFlag;
    }

    public void setMiscFlag(String miscFlag) {
      this.miscFlag = miscFlag;
    }

    @Override
    public boolean equals(Object o) {
      // instanceof also rejects null, so equals(null) returns false.
      if (!(o instanceof ProductColor)) {
        return false;
      }
      ProductColor other = (ProductColor) o;
      return piId == other.getPiId();
    }

    @Override
    public int hashCode() {
      // Hashes the same piId that equals compares, which keeps equal colors in the same hash
      // bucket.
      return Long.valueOf(piId).hashCode();
    }

    @Override
    public int compareTo(ProductColor another) {
      // Sorts ascending by displayOrder: order 2 against order 5 gives -3, so the first color
      // sorts earlier.
      return displayOrder - another.displayOrder;
    }
  }

  /**
   * A selectable size. It keeps Object's identity equality and sorts ascending by displayOrder,
   * like ProductColor.
   */
  public static class ProductSize implements Comparable<ProductSize> {
    private int displayOrder;

    private final String sku;
    private final String name;

    private final long piId;

    private String miscFlag;

    public ProductSize(int displayOrder, String sku, String name, long piId) {
      this.displayOrder = displayOrder;
      this.sku = sku;
      this.name = name;
      this.piId = piId;
      this.miscFlag = "";
    }

    public int getDisplayOrder() {
      return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
      this.displayOrder = displayOrder;
    }

    public String getSku() {
      return sku;
    }

    public String getName() {
      return name;
    }

    public long getPiId() {
      return piId;
    }

    public String getMiscFlag() {
      return miscFlag;
    }

    public void setMiscFlag(String miscFlag) {
      this.miscFlag = miscFlag;
    }

    @Override
    public int compareTo(ProductSize another) {
      return displayOrder - another.displayOrder;
    }
  }

}
