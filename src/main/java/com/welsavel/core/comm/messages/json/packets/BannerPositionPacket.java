/*
 * Builds a three-field JSON packet naming a banner position, with integer masks for image sizes
 * and banner types. The constructor fills all three fields through the setters, so every field is
 * set on a new instance. Each BANNER_TYPE constant except ALL is a single bit, so several can be
 * ORed together into the types mask.
 */
package com.welsavel.core.comm.messages.json.packets;

import com.welsavel.core.comm.messages.json.JsonPacket;

public class BannerPositionPacket extends JsonPacket {

    /**
     * 191 is the sum of the flags 1, 2, 4, 8, 16, 32 and 128, so it leaves out 64 and 256.
     */
    public static final int BANNER_TYPE_ALL            = 191;
    public static final int BANNER_TYPE_GIFTGUIDE      = 1;
    public static final int BANNER_TYPE_GRPID          = 2;
    public static final int BANNER_TYPE_URL            = 4;
    public static final int BANNER_TYPE_AD_NETWORK     = 8;
    public static final int BANNER_TYPE_EMAIL          = 16;
    public static final int BANNER_TYPE_MULTIMEDIA     = 32;
    public static final int BANNER_TYPE_PRODUCTSEARCH  = 64;
    public static final int BANNER_TYPE_SECTION        = 128;
    public static final int BANNER_TYPE_CONTEST        = 256;

    public static final String BARCODE                 = "barcode";

    /**
     * The counter assigns indices 0, 1 and 2 in declaration order, matching KEYS and VAR_TYPES,
     * and leaves NUM_FIELDS at 3.
     */
    private static int _i=0;
	private static final int FIELD_NAME				   = _i++;
	private static final int FIELD_IMAGE_SIZES		   = _i++;
	private static final int FIELD_BANNER_TYPES        = _i++;
	private static final int NUM_FIELDS				   = _i;

  // keys
  private static final String KEYS[] = {
                        "name",
                        "image_sizes",
                        "banner_types"
                      };

  // vartypes
  private static final int VAR_TYPES[] = {
                      STRING,
                      INTEGER,
                      INTEGER
                     };

  public BannerPositionPacket(final String name, final int imageSizes, final int bannerTypes) {
      super(BannerPositionPacket.KEYS,BannerPositionPacket.VAR_TYPES,new Object[BannerPositionPacket.NUM_FIELDS]);
      setName(name);
      setImageSizes(imageSizes);
      setBannerTypes(bannerTypes);
    }

    public String getName() {
        return values[FIELD_NAME]!=null ? (String)values[FIELD_NAME] : null;
    }

    public Integer getImageSizes() {
        return (Integer)values[FIELD_IMAGE_SIZES];
    }

    public Integer getBannerTypes() {
        return (Integer)values[FIELD_BANNER_TYPES];
    }

    public void setName(final String bannerName) {
       values[FIELD_NAME] = bannerName;
    }

    public void setImageSizes(final int imagesizes) {
       // The int is autoboxed to Integer, which the INTEGER key type and the cast in the getter
       // expect.
       values[FIELD_IMAGE_SIZES] = imagesizes;
    }

    public void setBannerTypes(final int bannertypes) {
       values[FIELD_BANNER_TYPES] = bannertypes;
    }

  @Override
  public String toString(){
    return "BannerPosition: " + getName() + " : " + getImageSizes() +
           " and " + getBannerTypes();
  }
}
