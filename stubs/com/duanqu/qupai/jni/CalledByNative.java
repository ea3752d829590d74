/* Stand-in for the closed Qupai video SDK (jni), a native camera/codec engine that is not served: only the members the project calls, enough for its code to run. */
package com.duanqu.qupai.jni;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method the native side calls back. */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface CalledByNative {
}
