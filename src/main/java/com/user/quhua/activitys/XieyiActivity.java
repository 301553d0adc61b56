/*
 * Shows the app's user agreement text. The text is read in full from the asset file
 * quhua_xieyi.txt into one TextView when the screen is created.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.user.quhua.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class XieyiActivity extends BaseActivity {

	private Activity mContext;
	private TextView tv;
	private RelativeLayout title_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xieyi_activity);
		intView();
		intListeners();
	}

	private void intView() {
		mContext = this;
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		((TextView) findViewById(R.id.title_tv)).setText("趣话App用户协议");
		
		tv = (TextView) findViewById(R.id.tv);
		// If the asset cannot be read, readAssets returns null, which a TextView shows as empty
		// text.
		tv.setText(readAssets(this, "quhua_xieyi.txt"));
		
	}

	/**
	 * 读取asset目录下文件。
	 * 
	 * @return content
	 */

	public String readAssets(Context context, String filename) {

		InputStream is = null;
		String content = null;
		try {

			// 获取流
			is = context.getAssets().open(filename);
			if (is != null) {
				// Reads in 1024-byte chunks until read returns -1, then decodes all bytes at once
				// with the platform default charset. The finally block closes the stream when an
				// exception skipped the close inside the try.
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
				while (true) {
					int readLength = is.read(buffer);
					if (readLength == -1)
						break;
					arrayOutputStream.write(buffer, 0, readLength);
				}
				is.close();
				arrayOutputStream.close();
				content = new String(arrayOutputStream.toByteArray());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	private void intListeners() {
		title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	
}
