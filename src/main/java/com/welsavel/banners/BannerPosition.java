/*
 * Defines banner destination types as single-bit flags, so they can be OR-ed into masks.
 */
package com.welsavel.banners;

public class BannerPosition{

	public static final int BANNER_TYPE_GIFTGUIDE		=0x00000001;
	public static final int BANNER_TYPE_GRPID	=0x00000002;
	public static final int BANNER_TYPE_URL=0x00000004;
	public static final int BANNER_TYPE_AD_NETWORK		=0x00000008;
	public static final int BANNER_TYPE_EMAIL	=0x00000010;
	public static final int BANNER_TYPE_MULTIMEDIA=0x00000020;
	public static final int BANNER_TYPE_PRODUCTSEARCH=0x00000040;
	public static final int BANNER_TYPE_SECTION		=0x00000080;
	public static final int BANNER_TYPE_CONTEST	=0x00000100;
	/**
	 * EVENTS uses bit 13, which leaves bits 9 to 12 unassigned.
	 */
	public static final int BANNER_TYPE_EVENTS	=0x00002000;
	
	/**
	 * Equals 0x20BF: every flag above except PRODUCTSEARCH and CONTEST.
	 */
	public static final int BANNER_TYPE_ALL		  =BANNER_TYPE_GIFTGUIDE|BANNER_TYPE_GRPID|BANNER_TYPE_URL|BANNER_TYPE_AD_NETWORK|BANNER_TYPE_EMAIL|BANNER_TYPE_MULTIMEDIA|BANNER_TYPE_SECTION|BANNER_TYPE_EVENTS;

}
