// Stand-in for androidx.annotation.RecentlyNonNull, which no served androidx.annotation jar holds.
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a value that is never null. */
@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}
