/*
 * Builds every server endpoint address once, when the class loads. A host is read from system
 * properties, and two script prefixes are built from it. Each endpoint then appends its own query
 * string to one of those prefixes. Fields are set in the order they are declared, so each derived
 * string uses whatever host held at load time. Every endpoint except getSmscode goes through
 * index.php with m, c and a parameters. getSmscode uses api.php with an op parameter.
 */
package com.user.quhua.utils;

/**
 * All fields are public, static and not final. Reassigning one later only changes that field and
 * never rebuilds the strings derived from it.
 */
public class ConfigUrl {
	// 服务器地址: 系统属性 quhua.host / quhua.weibo 可指向别的主机
	public static String host = System.getProperty("quhua.host", "http://www.manga-portal.example/");
	/**
	 * Read from the quhua.weibo property, with a fixed default. No other field in this class is
	 * built from it.
	 */
	public static String weiboApi = System.getProperty("quhua.weibo", "https://api.weibo.com/");
	public static String baseUrl = host + "index.php?";
	/**
	 * This prefix is used only by getSmscode, which passes op=smscode instead of the m/c/a triple
	 * that the index.php endpoints use.
	 */
	public static String baseUrl1 = host + "api.php?";
	
	//获取轮播图
	public static String BunnerUrl = baseUrl+"m=content&c=port&a=index_banner";
	//每日更新
	public static String NewestUpdate = baseUrl +"m=content&c=port&a=index_update";
	//所有漫画
	public static String AllManHua = baseUrl +"m=content&c=port&a=index_manhua";
	//获取注册验证码
	public static String getSmscode = baseUrl1 + "op=smscode";
	//注册
	public static String zhuce = baseUrl + "m=member&c=port&a=register";
	//登陆
	public static String login = baseUrl +"m=member&c=port&a=login";
	//完善信息接口
	public static String completeInfo = baseUrl + "m=member&c=port&a=modify";
	// 第三方登陆完善信息接口
	public static String ThirdcompleteInfo = baseUrl + "m=member&c=port&a=sso_modify";
	//找回密码
	public static String getPassword = baseUrl + "m=member&c=port&a=find_password";
	//分类
	public static String FenLei = baseUrl + "m=content&c=port&a=category_list";
	//更多最新
	public static String ZuixinMore = baseUrl +"m=content&c=port&a=index_update_more";
	//热门更多
	public static String RemenMore = baseUrl + "m=content&c=port&a=hot_list";
	//所有漫画更多
	public static String AllmanhuaMore = baseUrl + "m=content&c=port&a=index_manhua_more";
	//获取用户关注
	public static String GuanZhu = baseUrl + "m=content&c=port&a=favorite_category";
	//漫画大类id
	public static String ManhuaBgData = baseUrl + "m=content&c=port&a=manhua_detail";
	//漫画名称
	public static String ManHuaNeirong = baseUrl + "m=content&c=port&a=zhuanti_list";
	//漫画详情
	public static String ManhuaDetail = baseUrl + "m=content&c=port&a=content_detail";
	//收藏漫画
	public static String ShouCang = baseUrl + "m=content&c=port&a=favorite";
	//分类漫画
	public static String OneFeilei = baseUrl + "m=content&c=port&a=manhua_list";
	//关注列表
	public static String MyGuanzhu = baseUrl + "m=content&c=port&a=favorite_category_list";
	//收藏列表
	public static String MyShoucang = baseUrl  + "m=content&c=port&a=favorite_list";
	//修改昵称
	public static String XiugaiNick = baseUrl  + "m=member&c=port&a=modify_nickname";
	//修改性别
	public static String XiugaiSex = baseUrl  + "m=member&c=port&a=modify_sex";
	//修改密码
	public static String Xiugaipassword = baseUrl  + "m=member&c=port&a=modify_password";
	//获取广告
	public static String GuangGao = baseUrl  + "m=content&c=port&a=start_ad";
	//更新APK
	public static String ApkGengxin = baseUrl + "m=content&c=port&a=version";
	//三方登陆
	public static String ThirdLogin = baseUrl + "m=member&c=port&a=sso_login";
	//手机号绑定三方
	public  static String mobileBiangdingThirid = baseUrl + "m=member&c=port&a=sso_bangding";
	//解绑三方
	public  static String jiebangThirid = baseUrl + "m=member&c=port&a=sso_jiebang";
	//通过三方登陆绑定手机号
	public static String thirdBdShouji = baseUrl + "m=member&c=port&a=bangding_moblie";
	//发表评论
	public static String myComment = baseUrl + "m=content&c=port&a=comment_add";
	//获取周排行
	public static String MyWeek = baseUrl + "m=content&c=port&a=week_list";
	//获取评论列表
	public static String MyMessageList = baseUrl + "m=content&c=port&a=comment_list";
	//热门评论
	public static String MyMessageHotList = baseUrl + "m=content&c=port&a=comment_hot_list";
	//评论点赞
	public static String MyMessagePraice = baseUrl + "m=content&c=port&a=comment_praise";
	//搜索漫画
	public static String SearchManHua = baseUrl + "m=content&c=port&a=category_search";
	//推荐DE漫画
	public static String TuijianManHua = baseUrl + "m=content&c=port&a=index_tuijian";
	//最新完结下的漫画列表
	public static String EndList = baseUrl + "m=content&c=port&a=end_list";
	//上一话
	public static String prevManHua = baseUrl + "m=content&c=port&a=content_page_prev";
	//下一话
	public static String nextManHua = baseUrl + "m=content&c=port&a=content_page_next";
	/***
	 * 意见反馈
	 */
	public static String FeedBackUrl = baseUrl+ "m=content&c=port&a=feedback";
}
