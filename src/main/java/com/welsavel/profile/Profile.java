package com.welsavel.profile;

/**
 * Enum with a single constant, so INSTANCE is the only Profile value.
 */
public enum Profile {

    INSTANCE;

    public static final void init() {
        /* Stub to invoke automatic class init, allows for patterned instance calls */
    }

    private static final String TAG = Profile.class.getSimpleName();
}
