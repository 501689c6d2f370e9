/*
 * 替代品：xUtils 2 的 com.lidroid.xutils.ViewUtils（该库无仓库可取）。
 * inject：把 handler 类中每个 @ViewInject(id) 字段设为 root.findViewById(id)。
 */
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	public static void inject(Object handler, View root) {
		for (Field field : handler.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(handler, root.findViewById(inject.value()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
