// Stand-in for the framework's hidden com.android.internal.util.Predicate, which Fresco 1.9 uses
// and the android-all jar the host runs on no longer holds: a test on one value.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
