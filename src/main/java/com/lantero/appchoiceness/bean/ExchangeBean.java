package com.lantero.appchoiceness.bean;

/**
 * 兑换Bean
 */
public class ExchangeBean {

	//图片
	public String img;
	//描述
	public String description;
	//金币
	public int coin;
	//数量
	public int num;
	//列表数
	public int sort;
	//城市id
	public int city_id;
	//名称
	public String name;
	//时间
	public String addtime;
	//id
	public long id;
	//是否有效
	public int is_effect;
	//类型
	public int type;
}
