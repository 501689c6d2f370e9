/*
 * Static mutable strings shared across the whole process. Each defaults to "0", except type "1"
 * and source "3", until some caller assigns it.
 */
package com.lantero.appchoiceness.bean;

import com.lantero.appchoiceness.util.LocalationUtil;

/**
 * 手机综合信息
 */
public class LocalationInfo {
	
	public static String longitude = "0";
	public static String latitude = "0" ;
	public static LocalationUtil lu = null;
	public static String idmcode = "0";
	public static String brand = "0";
	public static String model = "0";
	public static String version ="0";
	public static String type ="1";
	public static String code ="0";
	public static String source ="3";
	public static String uid = "0";
}
