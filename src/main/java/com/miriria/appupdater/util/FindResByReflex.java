/*
 * Looks up a resource id by name through the generated R inner class of a given package, so
 * library code can use the running app's resources.
 */
package com.miriria.appupdater.util;

/**
 * 通过反射按名称查找宿主应用的资源 id (packageName.R$type.name)
 */
public class FindResByReflex {

	public static int getResourseIdByName(String packageName, String type, String name) {
		try {
			Class<?> r = Class.forName(packageName + ".R$" + type);
			// Package p with type "layout" and name "a" reads the static int field a of
			// p.R$layout. Any failure prints the trace and returns 0.
			return r.getField(name).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
