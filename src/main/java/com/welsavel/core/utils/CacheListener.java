/*
 * Declares two callbacks, checkCache and handleError, for implementers to supply.
 */
package com.welsavel.core.utils;

public interface CacheListener {
	void checkCache();

	void handleError(Object o);
}
