/*
 * Share sheet with the same flow as the animated variant but without any animation. onCreate
 * inflates share_dialog and attaches a handler to the cancel text and to each share target. Each
 * target passes the fixed url to a ThridUtils helper or the clipboard and then cancels, so one tap
 * shares once. The host Activity must implement ShareClickListener, and the caller's IUiListener
 * receives the QQ and Qzone outcomes.
 */
package com.user.quhua.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.user.quhua.R;
import com.user.quhua.utils.TcUtilsTools;
import com.user.quhua.utils.ThridUtils;

public class ShareDialog extends Dialog{

	private ShareClickListener m_listener;
	private Activity mContext;
	private IUiListener qqShareListener;
	/**
	 * All targets and the copy handler use this one link.
	 */
	private String url="http://a.app.qq.com/o/simple.jsp?pkgname=com.user.quhua";

	public ShareDialog(Activity context,IUiListener listener) {
		super(context, R.style.MyDialogStyle);
		mContext=context;
		qqShareListener=listener;
		// The constructor throws a RuntimeException at build time when the Activity does not
		// implement ShareClickListener.
		if (context instanceof ShareClickListener) {
			m_listener = (ShareClickListener) context;
        }else {
            throw new RuntimeException("customDialog exception");
        }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);
		// The empty drawable replaces the themed window background, leaving only the layout's own
		// drawing visible.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		// An outside tap cancels the sheet, just like cancle_tv.
		setCanceledOnTouchOutside(true);
		TextView cancle_tv=(TextView) this.findViewById(R.id.cancle_tv);
		cancle_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareDialog.this.cancel();
			}
		});
		LinearLayout wx_pengy_layout=(LinearLayout) this.findViewById(R.id.wx_pengy_layout);
		wx_pengy_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the app is not installed, the handler only shows a toast and the sheet stays
				// open for another choice.
				if(!ThridUtils.weixinApi.isWXAppInstalled()){
					Toast.makeText(mContext, "抱歉，您尚未安装微信", Toast.LENGTH_SHORT).show();
				}else{
					TcUtilsTools.showToast(mContext, "请稍等");
					// This handler passes 1, while wx_haoyou_layout passes 0 to the same helper;
					// nothing else differs.
					ThridUtils.shareToWeiXin(mContext,1,url);
					ShareDialog.this.cancel();
				}
			}
		});

		LinearLayout wx_haoyou_layout=(LinearLayout) this.findViewById(R.id.wx_haoyou_layout);
		wx_haoyou_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!ThridUtils.weixinApi.isWXAppInstalled()){
					Toast.makeText(mContext, "抱歉，您尚未安装微信", Toast.LENGTH_SHORT).show();
				}else{
					TcUtilsTools.showToast(mContext, "请稍等");
					ThridUtils.shareToWeiXin(mContext,0,url);
					ShareDialog.this.cancel();
				}
			}
		});

		LinearLayout sina_layout=(LinearLayout) this.findViewById(R.id.sina_layout);
		sina_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A Weibo API instance is created on each tap from the key string and used once.
				IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_SINA_APP_KEY");
				ThridUtils.shareToSinaWeiBo(mWeiboShareAPI,mContext,url);
				ShareDialog.this.cancel();
			}
		});

		LinearLayout qzone_layout=(LinearLayout) this.findViewById(R.id.qzone_layout);
		qzone_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The qzone and qq handlers differ only in the type string; both report back
				// through qqShareListener.
				ThridUtils.shareToQQFriends(mContext,qqShareListener,"qqzone",url);
				ShareDialog.this.cancel();
			}
		});

		LinearLayout qq_layout=(LinearLayout) this.findViewById(R.id.qq_layout);
		qq_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThridUtils.shareToQQFriends(mContext,qqShareListener,"qq",url);
				ShareDialog.this.cancel();
			}
		});

		LinearLayout copuurl_layout=(LinearLayout) this.findViewById(R.id.copuurl_layout);
		copuurl_layout.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				ClipboardManager cmb=(ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				Uri copyUri = Uri.parse(url);
				// The link is stored as a URI clip labelled URL, using the Activity's content
				// resolver.
				ClipData clipUri = ClipData.newUri(mContext.getContentResolver(), "URL", copyUri);
				cmb.setPrimaryClip(clipUri);
				TcUtilsTools.showToast(mContext, "复制连接成功");
				// cancel, not dismiss, is used on each completed path, so a cancel listener set by
				// the caller fires there too.
				ShareDialog.this.cancel();
			}
		});
	}
	public interface ShareClickListener {
        public void getShareData();
    }
}
