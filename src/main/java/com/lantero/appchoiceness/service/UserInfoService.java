/*
 * A thin layer over UserInfoDao that turns its boolean results into the strings "success" or
 * "faile", and passes delete results through exactly as the DAO returns them.
 */
package com.lantero.appchoiceness.service;

import android.content.Context;

import com.lantero.appchoiceness.bean.LocalAddrInfo;
import com.lantero.appchoiceness.bean.UserInfo;
import com.lantero.appchoiceness.dao.UserInfoDao;

import java.util.List;

/**
 * 管理用户列表的服务类
 *
 */
public class UserInfoService {
	public static UserInfoService instance;
	private Context context;
	/**用户管理类*/
	private UserInfoDao udao;
	public UserInfoService(Context context){
		this.context = context;
		udao = UserInfoDao.getInstance(context);
	}
	public static UserInfoService getInstance(Context context){
		// A lazy singleton with no synchronization; it keeps the application context, so an
		// activity passed in is not retained.
		if(instance == null){
			instance = new UserInfoService(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * 获取全部保存的用户信息
	 * @return
	 */
	public List<UserInfo> getUsers(){
		return udao.getUsers();
	}
	
	/**
	 * 添加用户
	 * @param name
	 * @param num
	 * @param addr
	 * @return
	 */
	public String saveUser(String name, String num, String addr){
		boolean tag = udao.addUser(name, num, addr);
		return tag ? "success" : "faile" ;
	}
	public String deleteUser(String number){
		return udao.deleteUser(number);
	}
	
	public String saveAddrInfo(String number, String addr){
		boolean tag = udao.putLocalAddr(number, addr);
		return tag ? "success" : "faile" ;
	}
	
	/**
	 * 获取保存的本地地址信息
	 * @return
	 */
	public LocalAddrInfo getAddrInfo(){
		return udao.getLocalAddr("local");
	}
}
