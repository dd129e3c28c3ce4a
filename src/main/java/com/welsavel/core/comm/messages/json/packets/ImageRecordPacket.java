/*
 * Holds one image record as a three-field JSON packet: an image type flag, the object it belongs
 * to and an image string. formRequest fills only the type and object id and leaves the image null,
 * while the getters return whatever the fields hold. The IMAGE_TYPE constants are bit flags
 * grouped by use, with mask constants that combine related groups.
 */
package com.welsavel.core.comm.messages.json.packets;

import com.welsavel.core.comm.messages.json.JsonPacket;

public class ImageRecordPacket extends JsonPacket {
	
	// Image type identifiers for retailer images
	public static final int IMAGE_TYPE_RETAILER_LOGO_TINY     = 0x0001;
	public static final int IMAGE_TYPE_RETAILER_LOGO_SMALL    = 0x0002;
	public static final int IMAGE_TYPE_RETAILER_LOGO_MEDIUM   = 0x0004;
	public static final int IMAGE_TYPE_RETAILER_LOGO_LARGE    = 0x0008;
	
	// Image type identifiers for retailer interest tiles
	public static final int IMAGE_TYPE_RI_THUMBNAIL_TINY      = 0x0010;
	
	// Image type identifiers for search lists
	public static final int IMAGE_TYPE_SLITEM_THUMBNAIL_SMALL = 0x0002 * 4096; // Note: search list image flags are the basic flags shifted left by 12 bits
	/**
	 * The tiny and small flags become 0x1000 and 0x2000, and the medium and large search list
	 * flags below follow the same rule at 0x4000 and 0x8000.
	 */
	public static final int IMAGE_TYPE_SLITEM_THUMBNAIL_TINY  = 0x0001 * 4096;  
	
    public static final int NUM_FIELDS = 3;
    public static final int FIELD_IMAGE_TYPE = 0;
    public static final int FIELD_OBJECT_ID = 1;
    public static final int FIELD_IMAGE = 2;
    
    public static final int IMAGE_TYPE_GIFTGUIDE_PRODUCT_TINY      = 0x00040000;  	
    public static final int IMAGE_TYPE_GIFTGUIDE_PRODUCT_SMALL     = 0x00080000;
    public static final int IMAGE_TYPE_GIFTGUIDE_PRODUCT_MEDIUM    = 0x00100000;
    public static final int IMAGE_TYPE_GIFTGUIDE_PRODUCT_LARGE     = 0x00200000;
    public static final int IMAGE_TYPE_GIFTGUIDE_BANNER_MMA176     = 0x00010000;
    public static final int IMAGE_TYPE_GIFTGUIDE_BANNER_MMA240     = 0x00020000;
    /**
     * The gift guide mask is the four product flags ORed together: 0x40000, 0x80000, 0x100000 and
     * 0x200000 add up to 0x3C0000.
     */
    public static final int IMAGE_TYPE_GIFTGUIDE_FLAGS             = 0x003C0000;
	public static final int IMAGE_TYPE_BANNER_FLAGS                = 0x00C30000; //0x00010000|0x00020000|0x00800000|0x00400000

    // Banner and thumbnail image identifiers
    public static final int IMAGE_TYPE_BANNER_SMALL             = 0x00400000;  
    public static final int IMAGE_TYPE_BANNER_LARGE             = 0x00800000;
    public static final int IMAGE_TYPE_RI_THUMBNAIL_SMALL       = 0x00000020;
    public static final int IMAGE_TYPE_RI_THUMBNAIL_MEDIUM      = 0x00000040;
    public static final int IMAGE_TYPE_RI_THUMBNAIL_LARGE       = 0x00000080;
    
    public static final int IMAGE_TYPE_HOTDEAL_IMAGE_TINY       = 0x00000100;  
    public static final int IMAGE_TYPE_HOTDEAL_IMAGE_SMALL      = 0x00000200;
    public static final int IMAGE_TYPE_HOTDEAL_IMAGE_MEDIUM     = 0x00000400;
    public static final int IMAGE_TYPE_HOTDEAL_IMAGE_LARGE      = 0x00000800;
    
    public static final int IMAGE_TYPE_SLITEM_THUMBNAIL_MEDIUM    = 0x00004000;
    public static final int IMAGE_TYPE_SLITEM_THUMBNAIL_LARGE     = 0x00008000;
    
    /**
     * This equals Integer.MIN_VALUE; setImageType widens it to a negative Long rather than
     * 0x80000000.
     */
    public static final int IMAGE_TYPE_URL_ONLY                   = -2147483648; // sign bit only, kept apart from all other image flags
    
    // Aliases for the gift guide banner image types
    public static final int IMAGE_TYPE_BANNER_MMA176       = IMAGE_TYPE_GIFTGUIDE_BANNER_MMA176;     
	/**
	 * These aliases hold the same values as the gift guide banner flags, so either name matches
	 * the same bit.
	 */
	public static final int IMAGE_TYPE_BANNER_MMA240       = IMAGE_TYPE_GIFTGUIDE_BANNER_MMA240;     
	
   /**
    * image_type and object_id are read back as Long.
    */
   private static final int[] VAR_TYPES={LONG_NUMBER,LONG_NUMBER,STRING};
  /**
   * Key order must match the FIELD_ indices 0, 1 and 2 and the entries of VAR_TYPES.
   */
  private static final String KEYS[] = {"image_type"
                              ,"object_id"
                              ,"image"
                              };
  

  public ImageRecordPacket() {
    super(KEYS,VAR_TYPES,new Object[ImageRecordPacket.NUM_FIELDS]);
  }

  public String getImage() {
    return values[FIELD_IMAGE] != null ? (String)values[FIELD_IMAGE] : null;
  }

  public Long getObjectID() {
     return values[FIELD_OBJECT_ID] != null ? (Long)values[FIELD_OBJECT_ID] : null;
  }

  public Long getImageType() {
    return values[FIELD_IMAGE_TYPE] != null ? (Long)values[FIELD_IMAGE_TYPE] : null;
  }
  public void setObjectID(final Long objectID) {
    values[FIELD_OBJECT_ID] = objectID;
  }

  public void setImageType(final int imageType) {
    // The int is sign-extended into a Long, so it matches the LONG_NUMBER type and the Long cast
    // in getImageType.
    values[FIELD_IMAGE_TYPE] = Long.valueOf(imageType);
  }

  public void setImage(final String image) {
    values[FIELD_IMAGE] = image;
  }

  /**
   * The grpid becomes the object id and may be null; the image field stays unset.
   */
  public static ImageRecordPacket formRequest(final Long grpid, final int imageType) {

    final ImageRecordPacket im = new ImageRecordPacket();
    im.setObjectID(grpid);
    im.setImageType(imageType);

    return im;
  }

  @Override
  public String toString(){
    // A record without an image string prints N/A for the hash.
    return "Image_Record: type:" + getImageType() + " and objectid " + getObjectID() + " and MD5 hash " +
    (getImage() != null ? getImage() : "N/A");
  }
}
