/*
 * Application subclass that runs once per process before any screen and sets up shared services.
 * It creates the single Volley request queue that other code reaches by casting getApplication()
 * to APP, as CommentDialog does. It also configures the global image loader and registers the QQ
 * and WeChat login clients in ThridUtils statics.
 */
package com.user.quhua.constant;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.user.quhua.utils.ThridUtils;

public class APP extends Application {

	public RequestQueue mRequestQueue;
	@Override
	public void onCreate() {
		super.onCreate();
		mRequestQueue = Volley.newRequestQueue(this);
		initImageLoader(getApplicationContext());
		
		initThirdLogin();
	}
	
	
	private void initThirdLogin() {
		//qq登录初始化
		if (ThridUtils.mTencent == null) {
			ThridUtils.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
			
		}
		
		ThridUtils.weixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		ThridUtils.weixinApi.registerApp("YOUR_WEIXIN_APP_ID");
		
	}
	

// 图片加载初始化
public void initImageLoader(Context context) {
	// ImageLoader must be initialised before any load call; here the newest requests run first
	// (LIFO), with one cached size per image in memory and MD5-named disk files capped at 100 MiB.
	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
			context)	
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.diskCacheSize(100 * 1024 * 1024) // 100 MiB
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
	ImageLoader.getInstance().init(config);
}
}
