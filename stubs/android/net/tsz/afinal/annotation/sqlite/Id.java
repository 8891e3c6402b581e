/*
 * 说明：afinal 库的小型替代实现（stand-in），只按本应用的调用写成，不是原库代码。
 * 标记 FinalDb 实体的主键字段。
 */
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Unlike afinal's Id, this one has no column element, so the key column always takes the field's
 * name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
