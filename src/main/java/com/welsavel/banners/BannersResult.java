/*
 * Parses the reply to a BannersRequest and stores the requested banners in the permanent cache.
 * The wrapped request supplies the payload and receives the info packet. When parsing ends,
 * dataEnds attaches each banner packet to the image record with a matching id and groups the
 * banners by position value. process then takes the banners for the requested positions, converts
 * them to Banner objects with full image URLs, and caches the list under a key chosen by the first
 * requested position.
 */
package com.welsavel.banners;

import com.welsavel.core.comm.messages.json.JsonInfoPacket;
import com.welsavel.core.comm.messages.json.JsonResult;
import com.welsavel.core.comm.messages.json.packets.AttributePacket;
import com.welsavel.core.comm.messages.json.packets.BannerPacket;
import com.welsavel.core.comm.messages.json.packets.BannerPositionPacket;
import com.welsavel.core.comm.messages.json.packets.ImageRecordPacket;
import com.welsavel.core.utils.AppConstants;
import com.welsavel.core.utils.AppLog;
import com.welsavel.core.utils.Cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class BannersResult extends JsonResult {

	/**
	 * Indexes into the inherited values array, assigned in text order as 0, 1 and 2. KEYS and
	 * VAR_TYPES must list the fields in this same order.
	 */
	private static int counter = 0;
	private static final int FIELD_IMAGE_RECS = counter++;
	private static final int FIELD_BANNERS = counter++;
	private static final int FIELD_LOCATION = counter++;
	private static final int NUM_FIELDS = counter;

	public static final int[] VAR_TYPES = new int[] { JSON_SUBPACKETS, JSON_SUBPACKETS, STRING };
	public static final String[] KEYS = new String[] { "image_recs", "banners", "location" };

	/**
	 * Only populateBannerPositions fills this map. Banners are appended per position in arrival
	 * order, and the map is never cleared.
	 */
	private Hashtable<String, Vector<BannerPacket>> banner_positionvalue_map = new Hashtable<String, Vector<BannerPacket>>();

	private BannersRequest _req;

	public BannersResult(final BannersRequest request) {
		super(KEYS, VAR_TYPES, new Object[NUM_FIELDS], "");
		this._req = request;
		// Reuse the request's info packet setting
		this.addInfoPacket = this._req.addInfoPacket;
	}

	
	@Override
	public void addInfoPacket(final JsonInfoPacket infoPacket) {
		this._req.setRequestInfoPacket(infoPacket);
	}

	
	@Override
	public byte[] getRequestPayload() {
		return this._req.pack();
	}


	/**
	 * Returns a fresh image record or banner packet for the matching field, and null for any other
	 * field, such as location.
	 */
	public Object create_subpacket(final int field) {
		Object obj = null;
		if (field == FIELD_IMAGE_RECS) {
			obj = new ImageRecordPacket();
		} else if (field == FIELD_BANNERS) {
			obj = new BannerPacket();
		}

		return obj;
	}

	public synchronized void dataEnds() {
		super.dataEnds();
		populateBannerPositions();
	}

	private void populateBannerPositions() {
		// If the reply has no banners field, getBanners returns null, and the resulting
		// NullPointerException is caught below, leaving the map empty.
		try {
			final BannerPacket[] banners = getBanners();
			final ImageRecordPacket[] images = getImageRecords();
			for (int i = 0; i < banners.length; i++) {
				final BannerPacket b = banners[i];

				if (images != null) {
					// The first image whose object id equals the banner id is attached. If one
					// image throws, for example on a null id, the error is printed and the search
					// goes on.
					for (int y = 0; y < images.length; y++) {
						try {
							if (images[y].getObjectID().longValue() == b.getBannerID().longValue()) {
								b.setImageRecord(images[y]);
								break;
							}
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				}
				Vector<BannerPacket> bans = banner_positionvalue_map.get(b.getPositionValue());

				if (bans == null)
					bans = new Vector<BannerPacket>();
				bans.addElement(b);

				banner_positionvalue_map.put(b.getPositionValue(), bans);
			}
		} catch (final Exception e) {
			AppLog.d(BannersResult.class.getSimpleName(), "exception populating banner positions", e);
		}
	}

	/**
	 * Returns null for an unknown position. Without filtering it returns the map's own vector, so
	 * changes made by the caller alter the stored group. With filtering it returns a new vector
	 * holding only the banners that have an image record; that vector may be empty.
	 */
	public Vector<BannerPacket> getBannersByPositionValue(final String positionValue, final boolean imageBannersOnly) {
		if (banner_positionvalue_map != null && banner_positionvalue_map.containsKey(positionValue)) {
			Vector<BannerPacket> v = banner_positionvalue_map.get(positionValue);
			if (v != null && v.size() > 0 && imageBannersOnly == false)
				return v;
			else if (v != null && v.size() > 0) {
				final Vector<BannerPacket> vector = new Vector<BannerPacket>();
				for (int i = 0; i < v.size(); i++) {
					final BannerPacket currentBanner = v.elementAt(i);
					if (currentBanner.getImageRecord() != null)
						vector.add(currentBanner);
				}
				return vector;
			}
		}
		return null;
	}
	
	public List<BannerPacket> getBannerArrayByPositionValue(String positionValue, boolean imageBannersOnly){
		// Never returns null: an unknown position gives an empty list, and otherwise the banners
		// are copied into a new ArrayList.
		List<BannerPacket> result = new ArrayList<BannerPacket>();
		Vector<BannerPacket> v = getBannersByPositionValue(positionValue, imageBannersOnly);
		if(v != null && v.size() > 0){
			for(BannerPacket banner : v){
				result.add(banner);
			}
			return result;
		}
		return result;
	}


	/**
	 * Copies the parsed vector into a new array, or returns null when the reply lacked the field;
	 * getBanners below works the same way.
	 */
	public ImageRecordPacket[] getImageRecords() {
		ImageRecordPacket[] images;
		final Vector<?> v = (Vector<?>)this.values[FIELD_IMAGE_RECS];
		if (v == null)
			images = null;
		else {
			images = new ImageRecordPacket[v.size()];
			for (int i = 0; i < v.size(); i++) {
				images[i] = (ImageRecordPacket) v.elementAt(i);
			}
		}

		return images;
	}

	public Integer getBannersCount() {

		// Returns zero both when the field is missing and when it is empty.
		return getBanners() != null && getBanners().length > 0 ? getBanners().length : 0;
	}

	public BannerPacket[] getBanners() {
		final Vector<?> v = (Vector<?>) this.values[FIELD_BANNERS];
		BannerPacket[] ret;
		if (v == null) {
			ret = null;
		} else {
			ret = new BannerPacket[v.size()];
			for (int i = 0; i < v.size(); i++) {
				ret[i] = (BannerPacket) v.elementAt(i);
			}
		}

		return ret;
	}
	
	public String getLocation() {
		String location = null;
		
		if (this.values[FIELD_LOCATION] != null) {
			location = (String) this.values[FIELD_LOCATION];
		}

		return location;
	}

	
	@Override
	public String toString() {
		return "BannersResult: @ " + this.getLocation() + ", banner#: " + this.getBannersCount() + ".";
	}

	@Override
	public void process() {
		// Only the first requested position picks the branch, and a request with no positions
		// throws here. "home" reads just that first position, keeps only banners with images and
		// sorts them by BannerPacket's own ordering. The barcode branch gathers every requested
		// position, including banners without images. Any other first position gathers image
		// banners from every requested position.
		final String position = _req.getBannerPositions()[0].getName();
		if (position.equals(BannerManager.BANNERTYPE_HOME_TOP_BANNER)) {
			final List<BannerPacket> bannerList = getBannerArrayByPositionValue(position, true);
			Collections.sort(bannerList);
			Cache.permaPut("home banners", getBanners(bannerList));
		} else if (position.equals(BannerPositionPacket.BARCODE)) {
			final List<BannerPacket> bannerList = new ArrayList<BannerPacket>();
			for (final BannerPositionPacket bpp : _req.getBannerPositions()) {
				bannerList.addAll(getBannerArrayByPositionValue(bpp.getName(), false));
			}
			Cache.permaPut(BannerPositionPacket.BARCODE, getBanners(bannerList));
		} else {
			final List<BannerPacket> bannerList = new ArrayList<BannerPacket>();
			for (final BannerPositionPacket bpp : _req.getBannerPositions()) {
				bannerList.addAll(getBannerArrayByPositionValue(bpp.getName(), true));
			}
			Cache.permaPut("browse banners", getBanners(bannerList));
		}
	}

	private List<Banner> getBanners(List<BannerPacket> packets) {
		final List<Banner> banners = new ArrayList<Banner>();
		for (final BannerPacket packet : packets) {
			final long id = packet.getBannerID();
			final String label = packet.getLabel();
			final String position = packet.getPositionValue();
			final int destinationType = packet.getBannerType();
			final long destinationID = packet.getObjectID();
			final AttributePacket[] attrs = packet.getAttributes();
			// The base URL is read for each packet and put in front of the image path, so a banner
			// with no image record gets the base URL alone.
			final String MOBILE_BANNER_BASE = AppConstants.getString(AppConstants.SLIFTER_IMAGE_CACHE_URL);
			String url = "";
			if (packet.getImageRecord() != null) {
				url = packet.getImageRecord().getImage();
			}
			final Banner banner = new Banner(id, label, MOBILE_BANNER_BASE + url, position, destinationType,
					destinationID, attrs);
			banners.add(banner);
		}
		
		return banners;
	}
}
