/*
 * Represents a banner read from JSON, with a type, position name, label, ids and a list of
 * attribute sub-packets, plus an optional image record set separately through setImageRecord.
 * Attribute lookups turn the attrs Vector into an array and return the value of the first
 * attribute whose name matches. Banners compare by label, so a list of them can be sorted with
 * unlabeled ones first.
 */
package com.welsavel.core.comm.messages.json.packets;

import com.welsavel.core.comm.messages.json.JsonPacket;

import java.util.Vector;

public class BannerPacket extends JsonPacket implements Comparable<BannerPacket> {
  /**
   * A shared counter hands out field indices in declaration order, so the fields below get 0
   * through 5 and NUM_FIELDS becomes 6; it must be declared before them, and KEYS and VAR_TYPES
   * must keep the same order.
   */
  private static int i=0;
	private static final int FIELD_BANNER_TYPE=i++;
	private static final int FIELD_POSITION_NAME=i++;
	private static final int FIELD_LABEL=i++;
  private static final int FIELD_BANNER_ID=i++;
	private static final int FIELD_OBJECT_ID=i++;
	private static final int FIELD_ATTRS=i++;
	private static final int NUM_FIELDS=i;
	
  // keys
  public static final String KEYS[] = {
												"banner_type",
												"position_name",
                        "label",
                        "banner_id",
                        "objid",
                        "attrs"
                      };

  // vartypes
  public static final int VAR_TYPES[] = {
                      INTEGER,
                      STRING,
										  STRING,
                      LONG_NUMBER,
                      LONG_NUMBER,
                      JSON_SUBPACKETS
                     };

	private
	String _message;
	private
	String _ssid;
	private
	String _title;
	private ImageRecordPacket im = null;

	/**
   * Constructor for a json banner packet
   */
  public BannerPacket() {
  	super(BannerPacket.KEYS,BannerPacket.VAR_TYPES,new Object[BannerPacket.NUM_FIELDS]);
  }

	@Override
	protected Object create_subpacket(final int index) {
		// Only the attrs index yields a new AttributePacket; any other index gets null.
		if (index == FIELD_ATTRS) {
			return new AttributePacket();
		}
		else return null;
	}


  /**
   * INTEGER fields are read as Integer and LONG_NUMBER fields as Long, so the stored objects must
   * have those classes.
   */
  public Integer getBannerType() {
    return (Integer)values[FIELD_BANNER_TYPE];
  }

	public String getPositionValue() {
		if (values[FIELD_POSITION_NAME]!=null)
			 return (String)values[FIELD_POSITION_NAME];
		return null;
  }

	public Long getBannerID() {
		return (Long)values[FIELD_BANNER_ID];
	}

	public Long getObjectID() {
		return (Long)values[FIELD_OBJECT_ID];
	}

	public AttributePacket[] getAttributes() {
		// The attrs field is held as a raw Vector; each element is cast to AttributePacket, and a
		// fresh array is built on every call.
		Vector v = (Vector)values[FIELD_ATTRS];

    AttributePacket[] a_attribs = null;
    if (v == null) {
      a_attribs=null;
    } else {
      a_attribs=new AttributePacket[v.size()];
      for(int i=0;i<v.size();i++) {
        a_attribs[i]=(AttributePacket)v.elementAt(i);
      }
    }
    return a_attribs;
	}

	public int getAttributeCount() {
	    // Builds the attribute array up to three times; a missing attrs field and an empty one
	    // both give 0.
	    return ((getAttributes()) != null && (getAttributes().length > 0)) ? getAttributes().length : 0;
	}

	public String getUsusSsid() {
	    // An empty string is treated like null.
	    return ((_ssid != null) && (_ssid.length() > 0)) ? _ssid : null;
	}

	public String getUsusBannerTitle() {
	    return ((_title != null) && (_title.length() > 0)) ? _title : null;
	}

	public String getUsusBannerMessage() {
	    return ((_message != null) && (_message.length() > 0)) ? _message : null;
	}

	public String getLabel() {
        if (values[FIELD_LABEL]!=null)
                return (String)values[FIELD_LABEL];
        return null;
	}

    /**
     * Requires every attribute to have a name, since it is dereferenced without a check. Returns
     * an empty string when attrs is absent or no attribute is named name.
     */
    public String getSectionName() {
        AttributePacket[] attr = getAttributes();
        String value = "";
        for (int i =0 ; attr != null && i < attr.length; i++) {
            // A matching attribute whose value is unset makes this return null instead of the
            // empty default.
            if (attr[i].getName().equals("name")) {
                value = attr[i].getValue();
		break;
            }
		}

		return value;
	}

	public String getURL() {
        AttributePacket[] attr = getAttributes();
		String value = null;
		// Unlike getSectionName, this returns null when no attribute is named url.
		for (int i =0 ; attr != null && i < attr.length; i++) {
            if (attr[i].getName().equals("url")) {
				value = attr[i].getValue();
				break;
			}
		}
		return value;
	}

	public ImageRecordPacket getImageRecord() {
		return im;
	}

	public void setImageRecord(final ImageRecordPacket image) {
		im = image;
	}

	public boolean hasImage() {
		return im != null;
	}

	public String getMD5ImageHash() {
		// Returns the attached record's image string, which toString labels as the MD5 hash.
		return im != null ? im.getImage() : null;
	}

	/**
	 * A null or empty attrName, or a banner without attrs, returns null. The first matching name
	 * wins.
	 */
	public String getAttrValueForName(final String attrName) {
		String result = null;
		if ((attrName != null) && (attrName.length() > 0)) {
			final AttributePacket[] attrs = getAttributes();
			for (int i = 0 ; attrs != null && i < attrs.length; i++) {
				final AttributePacket attr = attrs[i];
				// Each attribute's name must be non-null, since equals is called on it.
				if (attr.getName().equals(attrName)) {
					result = attr.getValue();
					break;
				}

			}
		}
		return result;
	}

  @Override
  public String toString() {
	final String image_info = getImageRecord() != null ? getImageRecord().toString() : "No Image";
    final String banner1 = "Banner: bid:" + getBannerID() + ", pos_value: " + getPositionValue() + ", objid: " +
      getObjectID() + ", " + getAttributeCount() +
			" Image: " + image_info +
      " MD5 hash: " + (getMD5ImageHash() != null ? getMD5ImageHash() : "N/A") +
      " type is " + getBannerType();
    final StringBuffer bannerT = new StringBuffer(banner1);
    final AttributePacket[] attrs = getAttributes();
    // Each attribute is appended as its name and value separated by spaces.
    for(int i=0; attrs != null && i < attrs.length; i++) {
      bannerT.append( " " + attrs[i].getName() + " " + attrs[i].getValue());
    }

    return bannerT.toString();
  }

	@Override
	public int compareTo(final BannerPacket another) {
		final String another_label = another.getLabel();
		final String this_label = getLabel();
		// Null labels sort before any label and equal each other; for example null against A gives
		// -1, and A against null gives 1.
		if (this_label == null) {
			return another_label == null ? 0 : -1;
		}
		else if (another_label == null) {
			return 1;
		}
		else {
			// Two labels compare with String.compareTo, which is case-sensitive, so B sorts before
			// a.
			return this_label.compareTo(another_label);
		}
	}
}
