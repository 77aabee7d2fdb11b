/*
 * Runtime-visible annotation on a type that names its repository implementation class, which must
 * extend BaseRepositoryImpl.
 */
package com.norvotro.core.mvvm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProxyRepo {
    Class<? extends BaseRepositoryImpl> value();
}
