package com.welsavel;

/**
 * Fixed host addresses. The API URLs are the matching base URL with "/mobile" appended.
 */
public class URLDictionary {

    // Base URLs
    public static final String SECURE_BASE_URL = "https://brand.vendor.example";
    public static final String UNSECURE_BASE_URL = "http://brand.vendor.example";
    // Used for checking if the host is reachable
    public static final String HOST_REACHABILITY_URL = "vendor.example";
    // API URLs
    public static final String SECURE_API_URL = SECURE_BASE_URL + "/mobile";
    public static final String UNSECURE_API_URL = UNSECURE_BASE_URL + "/mobile";
    // Image cache
    public static final String IMAGE_CACHE_URL = "http://static.vendor.example/mp/imcache/";

}
