/*
 * Profile screen showing avatar, nickname and sex from AppContent.LoginUserInfo, which must be
 * non-null here. Nickname and sex open their own edit screens and are rebound in onResume, so
 * edits show on return. Tapping the avatar creates a media-store entry and opens SelectDialog; the
 * album, camera or crop result comes back through onActivityResult and is shown only in the
 * CircleImageView.
 */
package com.user.quhua.activitys;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.user.quhua.R;
import com.user.quhua.customview.CircleImageView;
import com.user.quhua.dialog.SelectDialog;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ImageLoaderUtil;

/**
 * 个人资料：头像、昵称、性别。换头像只在本页显示（没有上传头像的接口）。
 */
public class ModifyPersonInflActivity extends BaseActivity implements SelectDialog.CustomDialogOnClickListener {
	private Activity mContext;
	private RelativeLayout title_back, nick_layout, sex_layout;
	private CircleImageView circleImageView;
	private TextView nick_tv, sex_tv;
	/**
	 * A new entry is inserted on each avatar tap and passed to the dialog; TAKE_PIC reads the
	 * photo back from it because the camera returns no data.
	 */
	private Uri imageUri;//拍照保存的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_person_info_activity);
		intView();
		intListeners();
	}

	private void intView() {
		mContext = this;
		title_back = (RelativeLayout) findViewById(R.id.title_back);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("个人资料");
		circleImageView = (CircleImageView) findViewById(R.id.circleImageView);
		nick_layout = (RelativeLayout) findViewById(R.id.nick_layout);
		nick_tv = (TextView) findViewById(R.id.nick_tv);
		sex_layout = (RelativeLayout) findViewById(R.id.sex_layout);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		// 只在这里加载，onResume 不再加载，免得盖住刚选的图片
		ImageLoaderUtil.loadLoginImage(AppContent.LoginUserInfo.thumb, circleImageView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		nick_tv.setText(AppContent.LoginUserInfo.nickname);
		// "0" shows 男; any other value, including null, shows 女.
		sex_tv.setText("0".equals(AppContent.LoginUserInfo.sex) ? "男" : "女");
	}

	private void intListeners() {
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		nick_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ModifyNickActivity.class));
			}
		});
		sex_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ModifySexActivity.class));
			}
		});
		circleImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 相机把照片写到这个 content:// 地址（file:// 地址不能交给别的应用）
				imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new ContentValues());
				new SelectDialog(mContext, imageUri).show();
			}
		});
	}

	@Override
	public void getDialogData() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the current avatar unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The album returns the picked uri in data, the camera writes to imageUri, and crop
		// returns a bitmap in the "data" extra.
		if (requestCode == SelectDialog.ALBUM_OK && data != null) {//相册
			circleImageView.setImageURI(data.getData());
		} else if (requestCode == SelectDialog.TAKE_PIC) {//拍照
			circleImageView.setImageURI(imageUri);
		} else if (requestCode == SelectDialog.CUT_OK && data != null) {//裁剪
			circleImageView.setImageBitmap((Bitmap) data.getParcelableExtra("data"));
		}
	}
}
