/*
 * Share sheet shown over a host Activity. onCreate inflates the layout, starts a frame animation
 * and attaches one click handler to each share target and to the cancel text. Each target sends
 * the fixed url field through a ThridUtils share helper or the clipboard, then cancels the dialog,
 * so one tap shares once. The host Activity must implement myShareClickListener. The caller
 * supplies the IUiListener that the QQ and Qzone shares report back to.
 */
package com.user.quhua.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.IUiListener;
import com.user.quhua.R;
import com.user.quhua.utils.TcUtilsTools;
import com.user.quhua.utils.ThridUtils;

public class MyShareDialog extends Dialog{

	private myShareClickListener m_listener;
	private Activity mContext;
	private IUiListener qqShareListener;
	/**
	 * This is the single link that every target shares and that the copy handler puts on the
	 * clipboard, so changing it changes what all the buttons send.
	 */
	private String url="http://a.app.qq.com/o/simple.jsp?pkgname=com.user.quhua";
	/**
	 * Holds the frame animation that onCreate takes from anim_image's background and starts.
	 */
	private AnimationDrawable ad;

	public MyShareDialog(Activity context,IUiListener listener) {
		super(context, R.style.MyDialogStyle);
		mContext=context;
		qqShareListener=listener;
		// The constructor throws a RuntimeException unless the Activity implements
		// myShareClickListener, so a wrong host fails when the dialog is built rather than later.
		if (context instanceof myShareClickListener) {
			m_listener = (myShareClickListener) context;
        }else {
            throw new RuntimeException("customDialog exception");
        }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_share_dialog);
		// An empty BitmapDrawable replaces the style's window background, so only the layout's own
		// drawing shows around the sheet.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		// Tapping outside the sheet cancels it, the same as the cancel text does.
		setCanceledOnTouchOutside(true);
		ImageView anim_image=(ImageView) findViewById(R.id.anim_image);
		// getBackground returns the drawable inflated from this resource, and the cast to
		// AnimationDrawable only holds while frameanimation is a frame-animation list.
		anim_image.setBackgroundResource(R.anim.frameanimation);
        ad = (AnimationDrawable) anim_image.getBackground();
        ad.start();
		TextView cancle_tv=(TextView) this.findViewById(R.id.cancle_tv);
		cancle_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyShareDialog.this.cancel();
			}
		});
		LinearLayout wx_pengy_layout=(LinearLayout) this.findViewById(R.id.wx_pengy_layout);
		wx_pengy_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The installed-app check runs first. If the app is missing, the handler only
				// shows a toast and leaves the dialog open, so the user can pick another target.
				if(!ThridUtils.weixinApi.isWXAppInstalled()){
					Toast.makeText(mContext, "抱歉，您尚未安装微信", Toast.LENGTH_SHORT).show();
				}else{
					TcUtilsTools.showToast(mContext, "请稍等");
					// This handler passes 1, and the wx_haoyou_layout handler passes 0; otherwise
					// the two are identical.
					ThridUtils.shareToWeiXin(mContext,1,url);
					MyShareDialog.this.cancel();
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
					MyShareDialog.this.cancel();
				}
			}
		});

		LinearLayout sina_layout=(LinearLayout) this.findViewById(R.id.sina_layout);
		sina_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new Weibo API object is built from the key string on every tap and handed
				// straight to the share helper.
				IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_SINA_APP_KEY");
				ThridUtils.shareToSinaWeiBo(mWeiboShareAPI,mContext,url);
				MyShareDialog.this.cancel();
			}
		});

		LinearLayout qzone_layout=(LinearLayout) this.findViewById(R.id.qzone_layout);
		qzone_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The qzone and qq handlers differ only in this type string, and both report
				// through the IUiListener given to the constructor.
				ThridUtils.shareToQQFriends(mContext,qqShareListener,"qqzone",url);
				MyShareDialog.this.cancel();
			}
		});

		LinearLayout qq_layout=(LinearLayout) this.findViewById(R.id.qq_layout);
		qq_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThridUtils.shareToQQFriends(mContext,qqShareListener,"qq",url);
				MyShareDialog.this.cancel();
			}
		});

		LinearLayout copuurl_layout=(LinearLayout) this.findViewById(R.id.copuurl_layout);
		copuurl_layout.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				ClipboardManager cmb=(ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				Uri copyUri = Uri.parse(url);
				// newUri stores the link as a URI item labelled URL, with the content resolver
				// supplied for MIME lookup.
				ClipData clipUri = ClipData.newUri(mContext.getContentResolver(), "URL", copyUri);
				cmb.setPrimaryClip(clipUri);
				TcUtilsTools.showToast(mContext, "复制连接成功");
				// Every completed path calls cancel rather than dismiss, so an OnCancelListener
				// set by the caller also fires after a share or a copy.
				MyShareDialog.this.cancel();
			}
		});
	}

	public interface myShareClickListener {
        public void getMyShareData();
    }
}
