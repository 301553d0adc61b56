/*
 * Yes/no confirmation dialog that carries an integer tag chosen by the caller. Confirm reports
 * (true, tag) to the hosting Activity and closes; cancel closes without any callback. The
 * constructor throws if the Activity does not implement JiebangOnClickListener.
 */
package com.user.quhua.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.user.quhua.R;

public class JiebangDialog extends Dialog {
	private Activity mContext;
	/**
	 * Passed back unchanged on confirm, so one Activity can tell several dialogs apart.
	 */
	private int tag;
	public  interface JiebangOnClickListener {
		 public void getJiebangData(boolean isSuccess, int tag);
	}

	private JiebangOnClickListener m_listener;
	
	

	public JiebangDialog(Activity mContext,int tag) {
		super(mContext,R.style.MyDialogStyle);
		this.mContext = mContext;
		this.tag = tag;

		if (!(mContext instanceof JiebangOnClickListener)) {
			throw new RuntimeException("customDialog exception");
		}
		m_listener = ((JiebangOnClickListener) mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiebang_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(true);
		
		TextView quren_tv= (TextView)findViewById(R.id.quren_tv);
		TextView quxiao_tv= (TextView)findViewById(R.id.quxiao_tv);
		
		quren_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so the host acts while the dialog is still
				// showing.
				m_listener.getJiebangData(true,tag);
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
