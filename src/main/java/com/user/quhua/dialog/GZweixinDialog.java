package com.user.quhua.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.user.quhua.R;

public class GZweixinDialog extends Dialog {
	private Activity mContext;

	public  interface GZweixinOnClickListener {
		 public void getGZweixinData();
	}

	private GZweixinOnClickListener m_listener;
	
	

	public GZweixinDialog(Activity mContext) {
		super(mContext,R.style.MyDialogStyle);
		this.mContext = mContext;

		if (!(mContext instanceof GZweixinOnClickListener)) {
			throw new RuntimeException("customDialog exception");
		}
		m_listener = ((GZweixinOnClickListener) mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gz_weixin_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(true);
		
		TextView quren_tv= (TextView)findViewById(R.id.quren_tv);
		TextView quxiao_tv= (TextView)findViewById(R.id.quxiao_tv);
		
		quren_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String wxText="example_account";
				 //获取剪贴板管理器：    
		        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);    
		        // 创建普通字符型ClipData    
		        ClipData clip = ClipData.newPlainText("GZ", wxText);    
		        // 将ClipData内容放到系统剪贴板里。    
		        cmb.setPrimaryClip(clip);   
		        
		        String wxurl="weixin://";
		        Intent intent = new Intent(Intent.ACTION_VIEW);    
	        	if (intent!=null){
	        		intent.setData(Uri.parse(wxurl));
	        		try {
	        			mContext.startActivity(intent);
	        		} catch (ActivityNotFoundException e) {
	        			Toast.makeText(mContext, "请安装微信", Toast.LENGTH_SHORT).show();
	        		}
				}
				dismiss();  
			}
		});
		
		quxiao_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();  
			}
		});
	}

}
