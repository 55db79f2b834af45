package com.dy.sina;

/**
 * 微博 Web 认证接口。
 */
public interface Constants {
	
	/**
	 * 当您注册新浪微博应用后，审核通过后，微博平台会向开发者邮箱发送邮件，里面会包含您应用对应的 App Key 。
	 */
	public static final String APP_KEY = "YOUR_APP_KEY";
	
	/**
	 * 当web授权完成后重定向的地址。成功登录后将带着code参数跳转到此网址。
	 */
	public static final String REDIRECT_URL = "https://openapi.baidu.com/social/oauth/2.0/receiver";
	
	/**
	 * 应用申请的高级权限。
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			   + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			   + "follow_app_official_microblog," + "invitation_write";
}
