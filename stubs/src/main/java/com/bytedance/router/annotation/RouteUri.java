package com.bytedance.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Part of the stand-in for the vendor's router: marks an activity that a route opens. The routes
 * themselves are listed in the app's {@link com.bytedance.router.RouterConfig}.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RouteUri {
}
