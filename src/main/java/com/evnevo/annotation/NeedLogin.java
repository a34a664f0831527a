/*
 * Runtime method marker that AuthAspect reads: login demands a valid token, and admin additionally
 * demands the admin role.
 */
package com.evnevo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NeedLogin {

    boolean login() default true;

    boolean admin() default false;
}
