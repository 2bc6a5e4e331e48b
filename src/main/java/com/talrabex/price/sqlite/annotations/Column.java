/*
 * Runtime-retained annotation for fields that holds column settings: primary key and autoincrement
 * flags, a column name, and a type string defaulting to AUTO_ASSIGN.
 */
package com.talrabex.price.sqlite.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean isPrimaryKey() default false;

    boolean isAutoincrement() default false;

    String name() default "";

    String type() default "AUTO_ASSIGN";
}
