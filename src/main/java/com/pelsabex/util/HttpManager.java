package com.pelsabex.util;

public class HttpManager {
	//用户模块
   public static String login="https://sso.service.example:9080/SSO_NEW/appService/user/login";
   public static String getAppVersion="https://www.service.example/AppService/getAppVersion";
   public static String refreshtoken="https://sso.service.example:9080/SSO_NEW/appService/user/refreshtoken";
   public static String VoiceList="https://www.service.example/AppService/Evidence/VoiceList";
   public static String VoiceDownload="https://www.service.example/AppService/Evidence/VoiceDownload";//H5 页面-下载链接
   public static String UserInfo="https://sso.service.example:9080/SSO_NEW/appService/user/getUserInfo";//获取会员用户个人信息
   public static String Recharge="https://www.service.example/AppService/Billing/Recharge";//充值接口
   public static String log = "https://www.service.example/AppService/System/log";//日志接口
   public static String GetAccountBookUrl="https://www.service.example/AppService/GetAccountBookUrl";//获取记账H5 的地址
   public static String AppEvidList="https://www.service.example/AppService/Evidence/AppEvidList";//查询H5 地址
	
	/****
     * 套餐页面
     */
	public final static String COMBO = "https://www.service.example/AppService/authGetProductSku";
	public final static String help = "http://www.service.example/app/help.html";//我的帮助
	public final static String Charges = "https://www.service.example/AppService/authPayxx";   //既可以支付付款.并且进行充值

	
	public final static String ComBOInformation="https://www.service.example/AppService/findCurrentProductInfo";//获取当前产品的信息

	/**************充值记录*****/
	public final static String RechargeRecord="https://www.service.example/AppService/authGetRechargeLogs";//（充值）
	
	
	
	public final static String Order="https://www.service.example/AppService/authCreateOrder";//（下单）
	
	/****充值  /  续费***/
	
	public final static String RechargeCreate="https://www.service.example/AppService/authRechargeCreate";//（充值）

}
