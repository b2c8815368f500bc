// Stand-in for the auto-caching converter's @Cacheable (library not served by the registry here):
// marks a Retrofit API method whose converted responses are handed to the GsonResponseListener.
package com.arthursaveliev.autocachingconveter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Cacheable {
}
