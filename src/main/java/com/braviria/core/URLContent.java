/*
 * Holds the action names the app sends to the server and builds request URLs from them. getUrl
 * joins the configured server address, the "/android/" path, an action name and the ".do" suffix.
 */
package com.braviria.core;

public class URLContent {
	public static final  String LOGIN = "LOGIN";// 登录
	public static final  String REGISTER = "REGISTER";// 注册
	public static final  String CHECK = "checkApprove";// 短信检验
	public static final  String JSDJ = "JSDJ";// 缴费信息
	public static final  String SRZE = "LOCALYEARSR";// 当地收入接口
	
	//消费流水明细
	public static final  String BGQK = "BG";// 保管情况
	public static final  String SRMX = "SR";// 收入流水明细
	public static final  String XFMX = "XF";// 消费流水明细
	public static final  String DDJG_CX_DETAIL = "DDJG_CX_DETAIL";// 订单结果明细
	public static final  String ZCFG_CX_DETAIL = "ZCFG_CX_DETAIL";//诊次费用查询详细
	public static final  String ZLXM_CX = "ZLXM_CX";//诊疗项目查询
	public static final  String YPML_CX = "YPML_CX";//药品目录查询
	public static final  String YPML_CX_DETAIL = "YPML_CX_DETAIL";//药品目录详细查询
	public static final  String ZCFG_CX = "ZCFG_CX";//诊次费用查询
	
	public static final  String XFMX_XX = "XFINFO";// 根据审批编号查询消费明细
	public static final String SP = "SP";// 审批
	public static final String SP_XX = "SPINFO";// 审批

	//家属操作
	public static final String FAMILY = "FAMILY";// 家属列表
	/**
	 * The values, not the names, reach the server: FAMILYMEMBER sends "MEMBERJF", while
	 * personInfoJF sends "FAMILYMEMBER".
	 */
	public static final String FAMILYMEMBER = "MEMBERJF";// 查询缴费流水(个人) 
	public static final String personInfoJF = "FAMILYMEMBER";// 查询缴费流水(个人) 
	
	//其他业务
	public static final  String QFONLINE="QFONLINE"; //欠费列表
	public static final  String DDYY_CX="DDYY_CX";//订单原因查询
	public static final  String GRQY_XX="GRQY_XX";//个人权益查询
	public static final  String DDYD_CX="DDYD_CX";//订单延迟查询
	public static final  String CWXJ_CX="CWXJ_CX";//财务现金查询
	public static final  String GRQY = "GRQY";// 个人权益
	/**
	 * JFJL, QFJL and SP_XX all carry "SPINFO", so they produce the same URL.
	 */
	public static final String JFJL = "SPINFO";// 单位缴费流水
	public static final String QFJL = "SPINFO";// 缴欠费流水
	public static final String GS = "GS";// 根据类型查询审批信息

	/**
	 * This suffix is added by getUrl after every action name.
	 */
	public static final String URL_END = ".do";

	// 服务器地址是一个设置（系统属性 siclient.server），每次取用时读取；身份证号、密码和个人医保记录只经https传送
	public static String server() {
		return System.getProperty("siclient.server", "https://203.0.113.10:7004");
	}

	public static String versionUrl() {
		// The version file sits at the server root, outside the /android/ path.
		return server() + "/version.xml";
	}

	public static String getUrl(String method) {
		// For example, getUrl(URLContent.LOGIN) gives server() + "/android/LOGIN.do". The action
		// is appended as it is, without encoding.
		String url = server() + "/android/" + method + URL_END;
		return url;
	}
}
