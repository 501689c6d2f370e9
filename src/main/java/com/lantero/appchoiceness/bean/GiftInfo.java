package com.lantero.appchoiceness.bean;

import java.io.Serializable;

/**
 * 礼品信息
 */
public class GiftInfo implements Serializable {

	//礼品图片
	public String img;
	//礼品名称
	public String name;
	//礼品所需金币
	public String coin;
	//礼品ID
	public String id;
	//礼品数量
	public String num;
	//礼品描述
	public String description;
	//礼品兑换状态
	public String status;
}
