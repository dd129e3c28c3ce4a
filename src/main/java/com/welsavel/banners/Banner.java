/*
 * Holds one banner ready for display: its id, label, full image URL, position name, destination
 * type and id, plus the server's attribute packets. The email, subject and web page getters search
 * those attributes by name and take the first match in array order. Because of that, they need a
 * non-null attribute array from the constructor.
 */
package com.welsavel.banners;

import com.welsavel.core.comm.messages.json.packets.AttributePacket;

public class Banner {
	
	public static final String BANNER_MAILTO		="to";
	public static final String BANNER_SUBJECT		="subject";
	private static final String MAILTO 				="mailto:";
	private static final String SUBJECT				="subject=";
	private long bannerId;
	private String label;
	private String imageUrl;
	private String positionName;
	private int bannerType;
	private long objid;
	/**
	 * Name/value pairs from the server, kept as the array passed in.
	 */
	private AttributePacket attrs[];
	
	private final String WEBPAGE_URL = "url";

	public Banner(long bannerId, String label, String url,
			String positionName, int bannerType, long obj,
			AttributePacket[] attrs) {
		this.bannerId = bannerId;
		this.label = label;
		this.imageUrl = url;
		this.positionName = positionName;
		this.bannerType = bannerType;
		this.objid = obj;
		this.attrs = attrs;
	}

	public long getId() {
		return bannerId;
	}

	public void setId(long id) {
		this.bannerId = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getImageURL() {
		return imageUrl;
	}

	public void setImageURL(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPosition(String positionName) {
		this.positionName = positionName;
	}

	public int getBannerType() {
		return bannerType;
	}

	public void setBannerType(int bannerType) {
		this.bannerType = bannerType;
	}

	public long getObjectID() {
		return objid;
	}

	public void setObjectID(long objid) {
		this.objid = objid;
	}

	
	private final AttributePacket[] getAttributes() {
		return attrs;
	}

	public String getEmailAddress(){
		AttributePacket[] attr = this.getAttributes(); 
		for (int i=0; i<attr.length; i++)
		{
			if (attr[i].getName().equals(BANNER_MAILTO)){
				return attr[i].getValue().substring(MAILTO.length(),attr[i].getValue().length());
			}
		}
		return null;
	}

	/**
	 * Works like the address getter: the first "subject" attribute loses the length of "subject=",
	 * so "subject=Hello" gives "Hello".
	 */
	public String getEmailSubject(){
		AttributePacket[] attr = this.getAttributes(); 
		for (int i=0; i<attr.length; i++)
		{
			if (attr[i].getName().equals(BANNER_SUBJECT)){
				return attr[i].getValue().substring(SUBJECT.length(),attr[i].getValue().length());
			}
		}
		return null;
	}
	
	// pass in banner attribute for particular requirement.
	public  String getAttrValueForName(String attrName) {
		String valueForName = null;

		if (attrName == null || attrName.length() == 0)
			return valueForName;

		final AttributePacket[] attrs = getAttributes();

		for (final AttributePacket attr : attrs) {
			if (attr.getName().equals(attrName)) {
				valueForName = attr.getValue();
				break;
			}
		}

		return valueForName;
	}


	public final String getWebPageURL() {
		return getAttrValueForName(WEBPAGE_URL);
	}

	
	/**
	 * Builds a multi-line debug string in which each field after the first sits on a new
	 * tab-indented line. The label and the attributes are left out.
	 */
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("bannerId: ").append(getId()).append("\n\t")
		.append("url: ").append(getImageURL()).append("\n\t")
		.append("getDestinationId:  ").append(getObjectID()).append("\n\t")
		.append("getId: ").append(getId()).append("\n\t")
		.append("getPositionName: ").append(getPositionName());
		return sb.toString();
	}
}
