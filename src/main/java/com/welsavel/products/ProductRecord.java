/*
 * Holds one product as a keyed JSON packet. Fixed fields such as name, group id, descriptions and
 * scores sit in the inherited values array, and a list of ProductInstance entries supplies prices
 * and distances. A supplemental dictionary carries extra keyed strings. Price, sale and locality
 * answers are derived from the instances, and the lowest price, online and local presence, rating
 * and review count are cached in fields after the first call. populateSupDataMembers must run once
 * the supplemental data is present; until then hasMoreColors, getColorCount and getStoreType
 * return only their defaults.
 */
package com.welsavel.products;

import android.util.Log;

import com.welsavel.core.comm.messages.json.JsonPacket;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ProductRecord extends JsonPacket {

    /**
     * Return values of getPriceDisplayRule, which picks the first one that applies in the order
     * listed here.
     */
    public static final int DISPLAY_SALE_AND_REG       = 0;
    public static final int DISPLAY_PRICE_RANGE_AND_REG = 1;
    public static final int DISPLAY_REG_PRICE = 2;

    public  static final String SUP_DATA_REG_PRICE   = "RegularPrice";
    public  static final String SUP_DATA_SALE_PRICE   = "SalePrice";
    public  static final String SUP_DATA_PRICE_RANGE  = "PriceRange";
    public static final String SUP_DATA_AVG_RATING     = "customerReviewAverage";
    public static final String SUP_DATA_REVIEW_COUNT   = "customerReviewCount";
    public static final String SUP_DATA_STORE_TYPE   = "storeType";
    private static final String CATEGORY_LABEL   = "filter_category";
    private static final String DEAL_LABEL   = "sale_label";
     /**
      * Counter that numbers the FIELD constants below 0 through 13 in declaration order and leaves
      * NUM_FIELDS at 14. KEYS and VAR_TYPES must list their entries in that same order, so a new
      * field has to be inserted at the same position in both arrays.
      */
     private static int fieldIndex=0;

    /** Field By Index (for getting/setting values) */
    private static final int FIELD_PROD_NAME= fieldIndex++;
    private static final int FIELD_GRPID    = fieldIndex++;
    private static final int FIELD_PROD_INS = fieldIndex++;
    private static final int FIELD_REG_PRICE= fieldIndex++;
    private static final int FIELD_SHORT_DESC= fieldIndex++;
    private static final int FIELD_LONG_DESC = fieldIndex++;
    private static final int FIELD_SKU = fieldIndex++;
    private static final int FIELD_UPC = fieldIndex++;
    private static final int FIELD_MANU = fieldIndex++;
    private static final int FIELD_MPN = fieldIndex++;
    private static final int FIELD_BIDBOOST = fieldIndex++;
    private static final int FIELD_SCORE = fieldIndex++;
    private static final int FIELD_FLAGS = fieldIndex++;
    private static final int FIELD_SUPPLEMENTAL_DATA = fieldIndex++;
    private static final int NUM_FIELDS = fieldIndex++;
    /**
     * The JSON_SUBPACKETS entry at index 2 is the instance list whose elements come from
     * create_subpacket, and the JSON_DICT entry at index 13 is the supplemental dictionary.
     */
    private static final int VAR_TYPES[] = { STRING, LONG_NUMBER, JSON_SUBPACKETS, LONG_NUMBER, STRING, STRING, STRING, STRING, STRING, STRING, LONG_NUMBER, INTEGER, INTEGER, JSON_DICT};
    private static final String KEYS[]     = { "prod_name",            "grpid",                 "pis",                      "reg_price",     "short_descr", "long_descr", "sku",        "upc", "manufacturer", "mpn", "bidboost", "score", "flags", "supplemental_data"};
    private String storeType;
    private ImageRecord im = null;
    private String  priceRange = null;
    private Long salePrice = null;
    private int colorCount = 0;
    private Double prodRating;
    private String numRatings;
    public int lowestPrice;
    /**
     * Guard for the lowestPrice cache; it is set only after a computation finishes without an
     * exception.
     */
    boolean haveComputedLowestPrice = false;
    private boolean hasMultipleRetailers = false;
    /**
     * Tri-state caches: -1 means not yet computed, 0 means false and 1 means true.
     */
    private int _haveOnlineProducts = -1;
    private int _haveLocalProducts = -1;
    public ProductRecord() {
        // Passes an empty request type and a fresh array of 14 null slots, so every getter below
        // has to cope with unset fields.
        super(KEYS, VAR_TYPES,new Object[NUM_FIELDS],"");
    }
    public boolean hasMoreColors(){

        if(colorCount > 0){

            return true;
        }else return false;

    }
    public int getColorCount(){

        return colorCount;
    }

    public String getStoreType() {
        return storeType;
    }

    /**
     * Counts each supplemental key whose lower-cased name contains "colorcode", so "ColorCode1"
     * and "colorcode_2" both count, and copies the storeType value, whose key is matched
     * case-sensitively. The count is added to and never reset, so a second call doubles it.
     */
    public void populateSupDataMembers() {
        Hashtable supData = getSupplementalData();
        if(supData == null || supData.size() == 0)
            return;

        Enumeration e = supData.keys();
        while(e.hasMoreElements()){
            String currentKey = (String) e.nextElement();
            String currentKeyLower = currentKey.toLowerCase();
            Log.d(this.getClass().getSimpleName(), "ProductRecord supData: "+ currentKey + "   value: " + supData.get(currentKey));
            if(currentKeyLower.indexOf("colorcode") != -1)
                colorCount++;
            if(currentKey.equals(SUP_DATA_STORE_TYPE))
                storeType = (String) supData.get(currentKey);
        }



    }

        /**
         * Names ProductInstance as the element type for the instance list field; every other field
         * gets null here.
         */
        @Override protected Object create_subpacket(int field){
           if     (field==FIELD_PROD_INS ) return new ProductInstance();
           else return null;
       }

       @SuppressWarnings("unchecked")
       public String getName(){return (String )(values[FIELD_PROD_NAME]!=null ? values[FIELD_PROD_NAME] : null);}
       public Long getGRPID(){return (Long )(values[FIELD_GRPID]!=null ? values[FIELD_GRPID] : null);}

	 /** Return the ordered array of ProductInstance objects, or null if the
	       target members have not been pulled. Return value may be an array of
	       size zero, indicating that this Product as no instances.
	       @return the array of ProductInstances*/
       @SuppressWarnings("unchecked")
       public synchronized ProductInstance[] getPIs(){
           // Builds a fresh array from the Vector on each call, but the elements are the same
           // ProductInstance objects; the method is synchronized on this record.
           Vector v=(Vector)values[FIELD_PROD_INS];
           ProductInstance[] ret;
           if(v==null)ret=null;
           else {
               ret=new ProductInstance[v.size()];
               for(int i=0; i<v.size(); i++) {
                   ret[i]=(ProductInstance)v.elementAt(i);
               }
           }
           return ret;
       }
       /**
        * Derives the value from the first instance's price, truncated to int, rather than from the
        * reg_price field; with no instances it returns 0, never null.
        */
       public Long getRegPrice(){
           Long value = 0l;
           ProductInstance[] productInstances = getPIs();
           if (productInstances != null && productInstances.length > 0 ){
               ProductInstance productInstance = productInstances[0];
               value =  new Long(productInstance.getPrice().intValue());
           }
           return value;
       }
       public void setRegPrice(Long price){ values[FIELD_REG_PRICE] = price;}
       public void setSalePrice(Long price){ salePrice = price;}
       public Long getSalePrice(){return salePrice;}
       public void setPriceRange(String priceRange){ this.priceRange = priceRange;}
       /**
        * An empty string is reported as null, so callers need to test only one case.
        */
       public String getPriceRange(){return ((this.priceRange != null) && (this.priceRange.length() > 0 ) ? priceRange : null);}
       /**
        * Parses customerReviewAverage lazily and caches the result; an empty or unparseable value
        * leaves the cache null, so the parse is tried again on the next call.
        */
       public Double getRatingScore(){
           if(prodRating == null){
               Hashtable supData = getSupplementalData();
               if(supData != null){
                   String ratingStr = (String)supData.get(SUP_DATA_AVG_RATING);
                   if(ratingStr != null && (ratingStr.length() > 0)){
                       try{
                           prodRating = Double.valueOf(ratingStr);
                       }catch(NumberFormatException e){
                           prodRating = null;
                       }
                   }
               }
           }
           return prodRating;
       }
       /**
        * Returns null for a missing, empty or "0" count, so a product with no reviews looks the
        * same as one without the key; a nonzero count is cached as the raw string.
        */
       public String getReviewCount(){
           if(numRatings == null){
               Hashtable supData = getSupplementalData();
               if(supData != null){
                   String reviewCount = (String)supData.get(SUP_DATA_REVIEW_COUNT);
                   if(reviewCount != null && (reviewCount.length() > 0)){
                       if(!reviewCount.equals("0")){
                            numRatings =  reviewCount;
                       }
                   }
               }
           }
           return numRatings;
       }

       public ImageRecord getImageRecord(){
           return im;
       }
        public void setImageRecord(ImageRecord image){
               im = image;
           }

        public boolean hasImage(){
            return (im != null);
        }

        /**
         * Returns whatever ImageRecord.getImage gives, or null when no image record is set.
         */
        public String getMD5ImageHash(){
            String hash = null;
            if (im != null ){
                hash = im.getImage();
            }
            return hash;
        }

       /**
        * Gets the short description
        *
        */

       public String getShortDesc() {return (String )(values[FIELD_SHORT_DESC]!=null ? values[FIELD_SHORT_DESC] : null);}
       public void setShortDesc(String shdesc){values[FIELD_SHORT_DESC]=shdesc;}
       public String getLongDesc(){return (String )(values[FIELD_LONG_DESC]!=null ? values[FIELD_LONG_DESC] : null);}
       public void setLongDesc(String ldesc){values[FIELD_LONG_DESC]=ldesc;}
       public String getSku(){ return (String )(values[FIELD_SKU]!=null ? values[FIELD_SKU] : null);}
       public void setSku(String sku){values[FIELD_SKU] = sku;}
       public String getMpn(){ return (String )(values[FIELD_MPN]!=null ? values[FIELD_MPN] : null);}
       public void setMpn(String mpn){values[FIELD_MPN] = mpn;}
       public String getUpc(){ return (String )(values[FIELD_UPC]!=null ? values[FIELD_UPC] : null);}
       public void setUpc(String upc){values[FIELD_UPC] = upc;}
       public String getManufacturer() {return (String )(values[FIELD_MANU]!=null ? values[FIELD_MANU] : null);}
       public void setManufacturer(String manu){values[FIELD_MANU] = manu;}
       /**
        * Missing values default to 0 for bidboost, score and flags, while the string getters
        * return null.
        */
       public Long getBidboost() {
           return ((Long)(values[FIELD_BIDBOOST] != null ? values[FIELD_BIDBOOST]:0l));
       }
        public void setBidboost(Long boost){ values[FIELD_BIDBOOST] = boost;}

       public String getProductName() {return (String )(values[FIELD_PROD_NAME]!=null ? values[FIELD_PROD_NAME] : null);}
       public Integer getScore(){return (Integer )(values[FIELD_SCORE]!=null ? values[FIELD_SCORE] : 0);}
       public void setScore(Integer score){values[FIELD_SCORE] = score;}
       public Integer getFlags(){return (Integer )(values[FIELD_FLAGS]!=null ? values[FIELD_FLAGS] : 0);}
       public void  setFlags(Integer flags){ values[FIELD_FLAGS] = flags;}
       /**
        * The first positive price seeds the minimum, then all instances with a positive price are
        * scanned for a lower one. For example, 1999, 1499, 2500 gives 1499, and a missing price
        * (read as 0) is passed over. The result is computed once and cached, so
        * later changes to the instances are not seen. If no price is positive, it stays 0.
        */
       public long getLowestPrice() {
           ProductInstance[] pi= getPIs();
           try {
               // An unset or empty instance list skips the work and returns the current field; the
               // cache flag stays false, so a later call made after instances arrive will compute.
               if(pi != null && pi.length > 0 && !haveComputedLowestPrice) {
                   for(int z = 0; z < pi.length; z++){
                       if((pi[z] != null) && (pi[z].getPrice() != null) && (pi[z].getPrice() > 0)){
                           lowestPrice = pi[z].getPrice();
                           break;
                       }
                   }

                   if (lowestPrice > 0){
                       for(int i = 0; i < pi.length; i++) {
                           if ((pi[i] != null) && (pi[i].getPrice() != null) && (pi[i].getPrice() > 0) && (pi[i].getPrice() < lowestPrice)){
                               lowestPrice = pi[i].getPrice();
                           }
                       }
                   }
                   haveComputedLowestPrice = true;
               }
           }
           catch(Exception e) {
               // An exception leaves haveComputedLowestPrice false, so the next call recomputes,
               // and the first loop reseeds lowestPrice.
               e.printStackTrace();
           }
           return lowestPrice;
       }

        /**
         * Online means an instance with a distance of exactly 0; for example, distances 12 and 0
         * give true. A null or empty list returns false without caching, so the scan runs again
         * once instances are present.
         */
        public boolean haveOnlineProducts(){
            if(_haveOnlineProducts != -1){
                return (_haveOnlineProducts == 0 ? false : true);
            }
            ProductInstance[] pi= getPIs();
            if(pi == null || pi.length == 0)
                return false;
            for(int z = 0; z < pi.length; z++){
                if(pi[z].getDist() != null && pi[z].getDist() == 0){
                    _haveOnlineProducts = 1;
                    return true;
                }
            }
            _haveOnlineProducts = 0;
            return false;
        }

        /**
         * Returns the first instance at distance 0, scanning on every call with no cache; it
         * returns null when there is none.
         */
        public ProductInstance getOnlineProductInstance() {
            ProductInstance onlineProd = null;
            ProductInstance[] pi= getPIs();
            if(pi == null || pi.length == 0)
                return onlineProd;

            for(int z = 0; z < pi.length; z++){
                ProductInstance current = pi[z];
                if((current.getDist() != null) && (current.getDist() == 0)){
                    onlineProd = current;
                    return current;
                }
            }
            return onlineProd;
        }

        /**
         * Local means any instance whose distance is not 0 or missing. This expects instances to have been
         * pulled, and the answer is cached after the first call.
         */
        public boolean haveLocalProducts(){
            if(_haveLocalProducts == -1){
                ProductInstance[] pi= getPIs();
                for(int i=0;i<pi.length;i++){
                    if(pi[i].getDist() != null && pi[i].getDist()==0) continue;
                    else {_haveLocalProducts =1; return true;}
                }
                _haveLocalProducts = 0;
                return false;
            }else{
                return _haveLocalProducts == 0 ? false : true;
            }
        }

        public boolean hasMultipleRetailers(){
            return hasMultipleRetailers;
        }

        public void setHasMultipleRetailers(boolean multiRetailer){
            hasMultipleRetailers  = multiRetailer;
        }

        /**
         * Only a flags value of exactly 1 hides the price; unset flags read as 0 and allow it.
         */
        public boolean canShowPrice(){

            return getFlags() == null || getFlags() != 1;
        }

        /**
         * Returns the raw "circular_feature_price" text, or null when that key or the
         * supplemental data is absent.
         */
        public String getSalePriceString() {
            return getSupplementalData() != null ? (String) (getSupplementalData().get(ProductResult.SUP_DATA_CIRCULARPRICE)) : null;
        }

        /**
         * Formats getRegPrice as dollars; for example, a first-instance price of 2500 gives
         * "$25.00".
         */
        public String getRegPriceString() {
            String priceString = "";
            if (getRegPrice() != null) {
                priceString += priceToString(getRegPrice());
            }
            return priceString;
        }

        public String getLowestPriceString() {
            String priceString = "";
            // When no instance has a positive price, this yields "$0.00".
            priceString += priceToString(getLowestPrice());
            return priceString;
        }

        /**
         * Treats price as cents and pads the fraction to two digits: 705 gives "$7.05" and 1999
         * gives "$19.99".
         */
        private String priceToString(long price) {
            StringBuffer buffer = new StringBuffer();
            buffer.append('$');
            buffer.append(price / 100);
            buffer.append('.');
            long fraction = Math.abs(price) % 100;
            if (fraction < 10) {
                buffer.append('0');
            }
            buffer.append(fraction);
            return buffer.toString();
        }

        /**
         * Compares the first instance's price with the lowest positive price over all instances;
         * for example, prices 2500 then 1999 give true, while a single instance with a positive
         * price never counts as on sale.
         */
        public boolean isOnSale(){
            boolean onsale = false;
            if ((getRegPrice() != null) && (getRegPrice() > getLowestPrice()))
                onsale = true;
            return  onsale;
        }

        /**
         * Checks in priority order. A sale price below the regular price wins, so a regular price
         * of 2500 and a sale price of 1999 give DISPLAY_SALE_AND_REG; otherwise a non-empty price
         * range applies, and otherwise the regular price.
         */
        public int getPriceDisplayRule(){
            int result = -1;
            Long regPrice = getRegPrice();
            Long salePrice = getSalePrice();
            String priceRange = getPriceRange();

            if((regPrice != null) && (salePrice != null) && (salePrice < regPrice)){
                result = DISPLAY_SALE_AND_REG;
            }else if(priceRange != null && (priceRange.length() > 0)){
                result = DISPLAY_PRICE_RANGE_AND_REG;
            }else if(regPrice != null){
                result = DISPLAY_REG_PRICE;
            }
            return result;
        }



        /**
         * Returns the raw dictionary stored for supplemental_data; the lookups elsewhere cast its
         * values to String.
         */
        public Hashtable<?, ?> getSupplementalData(){
            return values[FIELD_SUPPLEMENTAL_DATA] != null ? (Hashtable<?, ?>) values[FIELD_SUPPLEMENTAL_DATA] : null;
        }

       @Override
    public String toString() {
        // Prints the lowestPrice field directly, so it shows 0 until getLowestPrice has run.
        return "Product:  " + getName()+ " (" +getGRPID() + ") has boost "+ getBidboost() + ", lowest price: " + lowestPrice  + ", hasMD5Image: " + (hasImage() ? "(yes: " +im.getImage()+")" : "no");
       }

        /**
         * Both this method and getDist read the first instance, and an unset or empty list raises
         * inside the try. getMiles then returns "" silently, while getDist prints the trace and
         * returns null.
         */
        public String getMiles() {
            String miles = "";
            try{
                miles = getPIs()[0].getMiles();
            }catch(Exception e){

            }
            return  miles;
        }

        public Integer getDist() {
            Integer dist = null;
            try{
                dist = getPIs()[0].getDist();
            }catch(Exception e){
                e.printStackTrace();
            }
            return dist;
        }

        /**
         * Returns "" when there is no supplemental data but null when the dictionary lacks
         * filter_category; getDealType does the same with sale_label.
         */
        public String getCategory(){

            Hashtable supData = getSupplementalData();
            String category = "";
            if(supData != null)
                category = (String)supData.get(CATEGORY_LABEL);

            return category;

        }

        public String getDealType(){

            Hashtable supData = getSupplementalData();
            String dealType = "";
            if(supData != null)
                dealType = (String)supData.get(DEAL_LABEL);

            return dealType;
        }
}
