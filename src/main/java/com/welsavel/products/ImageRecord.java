/*
 * Models an image record (image type, object id and image string) as a JsonPacket. formRequest
 * fills only the type and object id to build a request, and the getters read the slots back after
 * parsing. Image types are single-bit flags grouped by use. BANNER_FLAGS is the OR of the four
 * banner bits (0x800000|0x400000|0x20000|0x10000 = 0xc30000), and GIFTGUIDE_FLAGS is the OR of the
 * four gift-guide product bits (0x40000 through 0x200000 = 0x3c0000).
 */
package com.welsavel.products;

import com.welsavel.core.comm.messages.json.JsonPacket;

public class ImageRecord extends JsonPacket {

	/**
	 * The field indices follow the order of KEYS and VAR_TYPES, so all three must change together.
	 */
	@SuppressWarnings("hiding")
	public static final int NUM_FIELDS = 0x03;
	public static final int FIELD_IMAGE_TYPE = 0x0;
	public static final int FIELD_OBJECT_ID = 0x01;
	public static final int FIELD_IMAGE = 0x02;
	
	/**
	 * This is the int sign bit, so widening it in setImageType yields -2147483648L rather than
	 * 2147483648.
	 */
	public static final int IMAGE_TYPE_URL_ONLY = 0x80000000;
	public static final int IMAGE_TYPE_BANNER_MMA176    = 0x10000;
	public static final int IMAGE_TYPE_BANNER_MMA240    = 0x20000;
	public static final int IMAGE_TYPE_BANNER_SMALL     = 0x400000;
	public static final int IMAGE_TYPE_BANNER_LARGE     = 0x800000;
	public static final int IMAGE_TYPE_BANNER_FLAGS     = 0x00c30000;

	public static final int IMAGE_TYPE_HOTDEAL_IMAGE_TINY   = 0x100;
	public static final int IMAGE_TYPE_HOTDEAL_IMAGE_SMALL  = 0x200;
	public static final int IMAGE_TYPE_HOTDEAL_IMAGE_MEDIUM = 0x400;
	public static final int IMAGE_TYPE_HOTDEAL_IMAGE_LARGE  = 0x800;
	
	public static final int IMAGE_TYPE_RI_THUMBNAIL_TINY    = 0x010;
	public static final int IMAGE_TYPE_RI_THUMBNAIL_SMALL   = 0x020;
	public static final int IMAGE_TYPE_RI_THUMBNAIL_MEDIUM  = 0x040;
	public static final int IMAGE_TYPE_RI_THUMBNAIL_LARGE   = 0x080;

	public static final int IMAGE_TYPE_SLITEM_THUMBNAIL_TINY 	= 0x1000;
	public static final int IMAGE_TYPE_SLITEM_THUMBNAIL_SMALL 	= 0x2000;
	public static final int IMAGE_TYPE_SLITEM_THUMBNAIL_MEDIUM 	= 0x4000;
	public static final int IMAGE_TYPE_SLITEM_THUMBNAIL_LARGE 	= 0x8000;

	public static final int IMAGE_TYPE_RETAILER_LOGO_TINY   = 0x01;
	public static final int IMAGE_TYPE_RETAILER_LOGO_SMALL  = 0x02;
	public static final int IMAGE_TYPE_RETAILER_LOGO_MEDIUM = 0x04;
	public static final int IMAGE_TYPE_RETAILER_LOGO_LARGE  = 0x08;
	
	public static final int IMAGE_TYPE_GIFTGUIDE_FLAGS = 0x003c0000;
	public static final int IMAGE_TYPE_GIFTGUIDE_PRODUCT_TINY = 0x40000;
	public static final int IMAGE_TYPE_GIFTGUIDE_PRODUCT_SMALL = 0x80000;
	public static final int IMAGE_TYPE_GIFTGUIDE_PRODUCT_MEDIUM = 0x100000;
	public static final int IMAGE_TYPE_GIFTGUIDE_PRODUCT_LARGE = 0x200000;
	/**
	 * The gift-guide banner values reuse the same bits as IMAGE_TYPE_BANNER_MMA176 and MMA240 and
	 * fall outside GIFTGUIDE_FLAGS, so a type value alone cannot tell the two banner families
	 * apart.
	 */
	public static final int IMAGE_TYPE_GIFTGUIDE_BANNER_MMA176 = 0x10000;
	public static final int IMAGE_TYPE_GIFTGUIDE_BANNER_MMA240 = 0x20000;
	
	private static final String[] KEYS = {
		"image_type",
		"object_id",
		"image"
	};
	
	private static final int [] VAR_TYPES = {
		LONG_NUMBER,
		LONG_NUMBER,
		STRING
	};
	
	public ImageRecord() {
		super(KEYS,VAR_TYPES,new Object[NUM_FIELDS]);
	}
	
	public String getImage() {
		return (values[FIELD_IMAGE]!=null)?(String)values[FIELD_IMAGE]:null;
	}
	
	public Long getObjectID() {
		return (values[FIELD_OBJECT_ID]!=null)?(Long)values[FIELD_OBJECT_ID]:null;
	}
	
	public Long getImageType() {
		return (values[FIELD_IMAGE_TYPE]!=null)?(Long)values[FIELD_IMAGE_TYPE]:null;
	}

	public void setObjectID(Long objectId) {
		values[FIELD_OBJECT_ID] = objectId;
	}
	
	/**
	 * The int is widened to long so the slot holds a Long, matching the LONG_NUMBER type and the
	 * (Long) cast in getImageType; a boxed Integer would fail that cast.
	 */
	public void setImageType(int imageType) {
		values[FIELD_IMAGE_TYPE] = (long)imageType;
	}
	
	public void setImage(String image) {
		values[FIELD_IMAGE] = image;
	}
	
	/**
	 * The image slot stays null, so the request's toString prints N/A for it.
	 */
	public static ImageRecord formRequest(Long grpid, int imageType) {
		ImageRecord im = new ImageRecord();
		im.setObjectID(grpid);
		im.setImageType(imageType);
		return im;
	}
	
	/**
	 * A missing type or object id is appended as "null", while a missing image prints "N/A".
	 */
	public String toString() {
		StringBuilder imageMsg = new StringBuilder();
		
		imageMsg.append("Image_Record: type:")
			.append(this.getImageType())
			.append(" and objectid ")
			.append(this.getObjectID())
			.append(" and MD5 hash ");
		
		if (this.getImage() != null)
			imageMsg.append(this.getImage());
		else
			imageMsg.append("N/A");
		
		return imageMsg.toString();
	}
	
	
}
