package com.lantero.appchoiceness.bean;

import java.io.Serializable;

/**
 * 每日任务信息
 */
public class TaskInfo implements Serializable {

	//每日任务描述
	public String description;
	//每日任务奖励金币
	public String coin;
	//每日任务ID
	public String id;
	//每日任务名称
	public String name;
	//每日任务图片
	public String img;
	//每日任务状态
	public boolean status;
	
}
