// Stand-in for the auto-caching converter's listener (library not served by the registry here): told of
// every response converted for a @Cacheable method, with the class it was converted to.
package com.arthursaveliev.autocachingconveter;

public interface GsonResponseListener {
    void onCacheableResponse(Class clazz, Object response);
}
