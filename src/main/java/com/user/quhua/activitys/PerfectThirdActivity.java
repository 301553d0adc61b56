/*
 * Variant of PerfectActivity for a new third-party account: it swaps the layout and endpoint,
 * pre-fills nickname, sex and avatar from the ThirdLoginUserInfo extra, and adds the avatar URL as
 * "thumb" to the request.
 */
package com.user.quhua.activitys;

import android.os.Bundle;

import com.user.quhua.R;
import com.user.quhua.bean.ThirdLoginUserInfo;
import com.user.quhua.customview.CircleImageView;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.ImageLoaderUtil;

import java.util.Map;

/**
 * 第三方新帐号完善资料：用 QQ/微博 的昵称、性别、头像预填
 */
public class PerfectThirdActivity extends PerfectActivity {
	private ThirdLoginUserInfo thirdLoginUserInfo;

	{
		layoutId = R.layout.perfect_third_activity;
		completeUrl = ConfigUrl.ThirdcompleteInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thirdLoginUserInfo = (ThirdLoginUserInfo) getIntent().getSerializableExtra("thirdLoginUserInfo");
		nick_et.setText(thirdLoginUserInfo.getNick());
		nick_et.setSelection(nick_et.getText().length());
		// "0" selects male; any other value selects female.
		setSex("0".equals(thirdLoginUserInfo.getSex()) ? 0 : 1);
		ImageLoaderUtil.loadLoginImage(thirdLoginUserInfo.getUsrImage(),
				(CircleImageView) findViewById(R.id.circleImageView));
	}

	@Override
	protected void putParams(Map<String, String> params) {
		params.put("thumb", thirdLoginUserInfo.getUsrImage());
	}
}
