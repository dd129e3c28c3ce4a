/*
 * Wraps one product offer held in a JsonPacket. piid, price, dist and store_id live in the
 * inherited values array at fixed indexes, while store name, logo hash, bid boost and dates are
 * plain fields. Getters unwrap the array entries, and two formatters turn price cents into dollars
 * and distance hundredths into miles.
 */
package com.welsavel.products;

import com.welsavel.core.comm.messages.json.JsonPacket;

public class ProductInstance extends JsonPacket {

    /**
     * These are indexes into KEYS, VAR_TYPES and values, and all three must keep this order.
     */
    private static final int FIELD_PIID = 0;
    private static final int FIELD_PRICE = 1;
    private static final int FIELD_DIST = 2;
    private static final int FIELD_STOREID = 3;
    private static final int NUM_FIELDS = 4;

    /* JsonPacket value type codes for each field */
    private static final int[] VAR_TYPES = new int[]
            {
                    LONG_NUMBER, INTEGER, INTEGER, INTEGER
            };

    private static final String[] KEYS = new String[]
            {
                    "piid", "price", "dist", "store_id"
            };

    private String retailerLogoMD5 = null;
    public String storeName = null;
    public Long bidboost;
    public Long startdate;
    public Long enddate;

    /**
     * The values array passed in starts with every entry null.
     */
    public ProductInstance() {
        super(KEYS, VAR_TYPES, new Object[NUM_FIELDS], "");
    }

    public String getRetailerLogoMD5() {
        return retailerLogoMD5;
    }

    public void setRetailerLogoMD5(String md5Image) {
        retailerLogoMD5 = md5Image;
    }

    public boolean hasRetailerLogoMD5() {
        return (retailerLogoMD5 != null) && (retailerLogoMD5.length() > 0);
    }

    public Long getProductInstanceID() {
        return (values[FIELD_PIID] != null) ? (Long) values[FIELD_PIID] : 0L;
    }

    public Integer getPrice() {
        return (values[FIELD_PRICE] != null) ? (Integer) values[FIELD_PRICE] : 0;
    }


    /**
     * Returns 0 for a missing store id, whereas getStoreID below returns null.
     */
    public int getStoreId() {
        return (null != values[FIELD_STOREID]) ? (Integer) values[FIELD_STOREID] : 0;
    }

    /**
     * Treats price as cents: 1234 gives "$12." then 34, so "$12.34". For 1205 the fraction 5 is
     * padded to "05", giving "$12.05".
     */
    public String priceInstanceToString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append('$');
        buffer.append(getPrice() / 100);
        buffer.append('.');
        long fraction = Math.abs(getPrice()) % 100;
        if (fraction < 10) {
            buffer.append('0');
        }
        buffer.append(fraction);
        return buffer.toString();
    }

    public Integer getDist() {
        // Unlike price and store id, a missing distance comes back as null.
        return (Integer) values[FIELD_DIST];
    }

    /**
     * Treats distance as hundredths of a mile: 250 gives "2.5 MI" and 100 gives "1.0 MI". Null or
     * 0 gives an empty string.
     */
    public String getMiles() {
        String miles = "";
        if (getDist() != null && getDist() != 0) {
            miles = getDist() / 100f + " MI";
        }
        return miles;
    }

    public Integer getStoreID() {
        return (Integer) values[FIELD_STOREID];
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String name) {
        this.storeName = name;
    }

    public Long getBidboost() {
        return bidboost;
    }

    public void setBidboost(Long b) {
        this.bidboost = b;
    }

    public Long getStartdate() {
        return startdate;
    }

    public void setStartdate(Long d) {
        this.startdate = d;
    }

    public Long getEnddate() {
        return enddate;
    }

    public void setEnddate(Long d) {
        this.enddate = d;
    }

    @Override
    public String toString() {
        return "ProductInstance Store Name: " + (getStoreName() != null ? getStoreName() : "N/A")
                + ". Distance Integer: " + (getDist() != null ? getDist() : -1)
                + ". Miles: " + getMiles()
                + " hasRetailerLogoMD5: " + (hasRetailerLogoMD5() ? "yes" : "no");
    }
}
