/*
 * 替代品：xUtils 2 的 com.lidroid.xutils.view.annotation.ViewInject（该库无仓库可取）。
 * 标在字段上的控件 id，由 ViewUtils.inject 读取。
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int value();
}
