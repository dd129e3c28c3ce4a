/*
 * Plain holder pairing a product group id with an image URL, with no behavior beyond its getters
 * and setters.
 */
package com.welsavel.products;

public class RelatedProduct {

    private long grpId;
    private String imageUrl;

    public RelatedProduct(){

    }

    public RelatedProduct(long grpId, String imageUrl){

        this.grpId = grpId;
        this.imageUrl = imageUrl;
    }

    public Long getGrpId() {
        return grpId;
    }

    /**
     * Unboxes into the primitive field, so a null argument throws a NullPointerException.
     */
    public void setGrpId(Long grpId) {
        this.grpId = grpId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
