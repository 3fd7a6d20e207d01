package ro.alvodor.catalogall.controllers.support;

import android.util.LruCache;

public class MemoryCache {

    /** Maximum memory available to the VM, in kilobytes. */
    private final int maxMemoryKb;

    private final int cacheSize;

    private final LruCache cache;

    public MemoryCache() {
        maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // One twentieth of the heap in kilobytes, but never below 4100; a 256 MB heap gives 262144
        // / 20 = 13107.
        cacheSize = Math.max(maxMemoryKb / 20, 4100);
        cache = new LruCache(cacheSize);
    }


    /**
     * @return the cache
     */
    public LruCache getCache() {
        return cache;
    }

}
