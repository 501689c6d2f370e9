/*
 * Holds the server addresses and request codes the app reads when it builds requests. Most
 * addresses are public static fields that are not final, so any code can replace one at runtime
 * and later readers see the change. The final fields, and initializers such as URI_APPCHOIC_TJ,
 * take their value once when the class is first initialized.
 */
package com.lantero.appchoiceness.util;

public class Constant {

	/** url请求参数 */
	public final static String URL_USERNAME = "&user_name=";
	/**
	 * Both parameter fragments start with & so they can be appended to an address that already has
	 * a query string, such as BASEURL, which ends in & for the same reason.
	 */
	public final static String URL_PASSWORD = "&user_pwd=";
	/** 基本访问路径 */
	public final static String BASEURL = "http://api.appsite.example/index.php?ctl=jiankan&";
	// 下载地址
	public final static String APP_DOWN_URL = "http://www.appsite.example/index.php?ctl=appsoft&act=appsoft_down";

	// 推荐应用详情url
	public final static String RECOMMENDAPPDETAILURI = "http://www.appsite.example/index.php?ctl=appsoft&act=appsoft_detail&id=";
	/**
	 * ACTION_DOWN is 0 and ACTION_UPDATE, at the end of the class, is 1.
	 */
	public final static int ACTION_DOWN = 0x0;
	// 推荐应用列表url
	public final static String RECOMMENDAPPLISTURI = "http://www.appsite.example/index.php?ctl=appsoft&act=appsoft_list";

	/** 推荐应用 分类 */
	public static String URI_APPTYPE = "http://www.appsite.example/index.php?ctl=appsoft&act=appsoft_cate";
	
	/**精品推荐*/
	public static String URI_APPCHOIC_TJ = RECOMMENDAPPLISTURI;
	
	/**
	 * The address for the download-history list; like the others it chooses the server action
	 * through its act parameter, and it can be reassigned.
	 */
	public static String URI_HISTORICAL = "http://www.appsite.example/index.php?ctl=appsoft&act=appsoft_down_list";//下载历史
	
	
	/*****************************我的部分******************************/
	
	public static String URI_GETAD = "http://www.appsite.example/index.php?ctl=global&act=appindexad&id=51";
	/**
	 * GETADIMAGES_ID repeats the id value already written into URI_GETAD, so changing one does not
	 * update the other.
	 */
	public static int GETADIMAGES_ID = 51;
	/** 签到 */
	public static String URI_USERSIGN = "http://www.appsite.example/index.php?ctl=app&act=appsignin";
	
	
	/**注册、登录*/
	public static String URI_LOGININFO = "http://www.appsite.example/index.php?ctl=app&act=applogin_info";
	/**头像 修改*/
	public static String URI_USERINFO = "http://www.appsite.example/index.php?ctl=app&act=appuser_info";
	/**
	 * URI_EXCHANGESUBMIT below holds the same address as URI_USERMARKSUBMIT, and URI_STORE the
	 * same as URI_USERMARK, but each is a separate field, so reassigning one leaves its twin
	 * unchanged.
	 */
	public static String URI_UPDATEAV = "http://www.appsite.example/index.php?ctl=app&act=appupload";
	
	/**获取验证码*/
	public static String URI_APPVOICECODE = "http://www.appsite.example/index.php?ctl=app&act=appvoiceCode";

	/**登录*/
	public static String URI_LOGIN = "http://www.appsite.example/index.php?ctl=app&act=appreglogin";
	
	/**提现*/
	public static String URI_WalletGet = "http://www.appsite.example/index.php?ctl=global&act=withdraw";
	
	/**资金明细*/
	public static String URI_MoneyDetail = "http://www.appsite.example/index.php?ctl=user&act=user_log";
	/**修改资料*/
	public static String URI_USERUPDATE = "http://www.appsite.example/index.php?ctl=app&act=appedituser";
	/** 积分分享 */
	public static String URI_SHARE = "http://www.appsite.example/index.php?ctl=global&act=task_coin";
	
	/**兑换*/
	public static String URI_USERMARK = "http://www.appsite.example/index.php?ctl=global&act=usermarke";
	
	/**兑换提交*/
	public static String URI_USERMARKSUBMIT = "http://www.appsite.example/index.php?ctl=global&act=usermarke_submit";
	
	/** 获取服务网关地址（按坐标） */
	public static String URI_CALLBACK_LOCALATION = "http://www.appsite.example/index.php?ctl=app&act=appmap";
	
	/** 发送实时定位数据 */
	public static String URI_SUBMIT_LOCALATION = "http://www.appsite.example/index.php?ctl=app&act=applbs";
	/** 积分商城 提交表格 */
	public static String URI_EXCHANGESUBMIT = "http://www.appsite.example/index.php?ctl=global&act=usermarke_submit";
	
	/** 精品商城 */
	public static String URI_STORE = "http://www.appsite.example/index.php?ctl=global&act=usermarke";
	
	/** 积分任务 */
	public static String URI_TASK = "http://www.appsite.example/index.php?ctl=global&act=usertask";

	/** 积分历史 */
	public static String URI_USERGOLDHISTORY = "http://www.appsite.example/index.php?ctl=user&act=user_coin";
	
	/** 意见反馈 */
	public static String URI_FEEDBACK = "http://www.appsite.example/index.php?ctl=global&act=feedback";
	
	/** 意见反馈(内容) */
	public static String URI_FEEDBACK_TIPS = "http://www.appsite.example/index.php?ctl=global&act=feedback_user";
	
	/** 激活数据统计 */
	public static String URI_INSTALL_TOTAL = "http://www.appsite.example/index.php?ctl=app&act=install_total";
	
	/** 我的积分 获取用户排名*/
	public static String URI_USERRANKINGS = "http://www.appsite.example/index.php?ctl=user&act=user_list_order";

	
	/** 更新 */
	public static final int ACTION_UPDATE = 0x1;

}
