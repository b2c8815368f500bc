// Stand-in for Icepick's Bundler (icepick library, not served by the registry here): writes a custom
// type into a Bundle and reads it back.
package icepick;

import android.os.Bundle;

public interface Bundler<T> {
    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
