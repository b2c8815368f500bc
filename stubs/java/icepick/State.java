// Stand-in for Icepick's @State annotation (icepick library, not served by the registry here).
// Marks a field whose value the class's $$Icepick companion saves to and restores from a Bundle.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
}
