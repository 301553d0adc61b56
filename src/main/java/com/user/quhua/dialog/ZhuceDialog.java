/*
 * Two-choice prompt shown over a host Activity. One option finishes the host with a result
 * carrying the mobile number. The other hands control back to the host through
 * CustomDialogOnClickListener and closes the dialog. The host must implement that interface, or
 * construction throws.
 */
package com.user.quhua.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.user.quhua.R;

public class ZhuceDialog extends Dialog{
	private CustomDialogOnClickListener m_listener;
	private Activity mContext;
	private String mobile;
	/**
	 * mobile is the mobile number returned to the caller when login is chosen. The host must
	 * implement CustomDialogOnClickListener.
	 */
	public ZhuceDialog(Activity context,String mobile) {
		super(context, R.style.MyDialogStyle);
		mContext=context;
		this.mobile=mobile;
		if (context instanceof CustomDialogOnClickListener) {
			m_listener = (CustomDialogOnClickListener) context;
        }else {
            throw new RuntimeException("customDialog exception");
        }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(true);
		TextView login_tv=(TextView) this.findViewById(R.id.login_tv);
		TextView shuru_tv=(TextView) this.findViewById(R.id.shuru_tv);
		login_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reuses the host's launch Intent as the result Intent, so its existing extras go
				// back along with mobile under result code 1.
				Intent intent=mContext.getIntent();
				intent.putExtra("mobile", mobile);
				mContext.setResult(1,intent);
				// The dialog is dismissed before finish, so its window is not left attached to an
				// Activity that is finishing.
				ZhuceDialog.this.dismiss();
				mContext.finish();
			}
		});
		shuru_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host's getDialogData runs before the dialog closes, and dismiss, unlike
				// cancel, fires no cancel listener.
				m_listener.getDialogData();
				ZhuceDialog.this.dismiss();
			}
		});
	}
	public interface CustomDialogOnClickListener {
        public void getDialogData();
    }
}
