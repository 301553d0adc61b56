/*
 * Builds the home screen of a comic reader. On creation it saves a share image, restores the
 * stored login user and queues five Volley requests; their responses fill a banner carousel, six
 * latest-update slots, three all-comics slots and six recommended slots. Each list response is
 * parsed into a bean list held in a field, then copied into fixed view slots by index, with click
 * handlers that open the detail screen by catid. The version response can open an update prompt;
 * accepting it starts a background thread that downloads the package and reports progress through
 * a main-thread Handler, and the package is installed only if its package name and signatures
 * match this app. Back must be pressed twice within two seconds to leave.
 */
package com.user.quhua.activitymain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.user.quhua.R;
import com.user.quhua.activitys.AllManHuaActivity;
import com.user.quhua.activitys.BaseActivity;
import com.user.quhua.activitys.ManHuaDetatilActivity;
import com.user.quhua.activitys.ZuixinUpdateActivity;
import com.user.quhua.bean.BunnerBean;
import com.user.quhua.bean.LoginUser;
import com.user.quhua.bean.NewestUpdateBean;
import com.user.quhua.bean.TuijianBean;
import com.user.quhua.constant.APP;
import com.user.quhua.customview.AdViewPager;
import com.user.quhua.utils.AppContent;
import com.user.quhua.utils.ConfigUrl;
import com.user.quhua.utils.FilesUtils;
import com.user.quhua.utils.ImageLoaderUtil;
import com.user.quhua.utils.TcUtilsTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends BaseActivity {

	/**
	 * Volley queue taken from the APP application object; every request on this screen is added to
	 * it.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Activity used as the Context for dialogs, toasts, intents and image loading; it is assigned
	 * in onCreate before any request is queued.
	 */
	private Activity mContext;
	/**
	 * viewpager_ll receives the banner pager once banner data arrives; dots_ll receives one
	 * indicator dot per banner image.
	 */
	private LinearLayout viewpager_ll, dots_ll;
	/**
	 * Header rows: the first opens the latest-update list, the second the all-comics list.
	 */
	private RelativeLayout get_daren_more_iv, get_daren_more_iv2;
	/**
	 * Opened under the name "userInfo"; only the key "userInfo9" is read, and it holds the login
	 * user as JSON.
	 */
	private SharedPreferences sp;// 配置文件对象
	// 最新更新
	private RelativeLayout zuixin_layout1, zuixin_layout2, zuixin_layout3,
			zuixin_layout4, zuixin_layout5, zuixin_layout6, zuixin_layout7,
			zuixin_layout8, zuixin_layout9;
	/**
	 * Slots 1-3 and 7-9 show the latest-update list and slots 4-6 the all-comics list; the same
	 * number ties a layout, image, name text and parent-category text together.
	 */
	private ImageView image1, image2, image3, image4, image5, image6, image7,
			image8, image9;
	private TextView nick_tv1, nick_tv2, nick_tv3, nick_tv4, nick_tv5, nick_tv6,
			nick_tv7, nick_tv8, nick_tv9;
	private TextView parent_tv1, parent_tv2, parent_tv3, parent_tv4,
			parent_tv5, parent_tv6, parent_tv7, parent_tv8, parent_tv9;
	// 推荐漫画
	private ImageView tuijian_iv1, tuijian_iv2, tuijian_iv3, tuijian_iv4,
			tuijian_iv5, tuijian_iv6;
	/**
	 * Six recommended slots, filled in order from tjList entries 0 to 5.
	 */
	private TextView tuijian_tv1, tuijian_tv2, tuijian_tv3, tuijian_tv4,
			tuijian_tv5, tuijian_tv6;
	private AdViewPager rollViewPager;
	/**
	 * Indicator views passed to AdViewPager together with the URLs; dot i belongs to banner image
	 * i.
	 */
	private List<View> dotList = new ArrayList<View>();
	/**
	 * Banner image URLs taken from "thumb"; their count decides how many dots initDot builds.
	 */
	private List<String> urlList = new ArrayList<String>();
	// 接收url
	private List<String> TagList = new ArrayList<String>();
	private ImageView home_tougao;
	private ImageView home_all;

	// 推荐漫画集合
	private List<TuijianBean> tjList = new ArrayList<TuijianBean>();
	/**
	 * Filled only by getData from the latest-update response; only its first six entries are
	 * shown.
	 */
	private List<NewestUpdateBean> newestUpdates = new ArrayList<NewestUpdateBean>();
	// 更多列表
	private List<NewestUpdateBean> newestUpdates2 = new ArrayList<NewestUpdateBean>();
	// 轮播数
	private List<BunnerBean> bbList = new ArrayList<BunnerBean>();

	/* 下载中 */
	private static final int DOWNLOADING = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* 下载保存路径 */
	private String mSavePath;
	/* 下载进度 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	/**
	 * Name of the downloaded package file; the download thread writes it and installApk reads it
	 * under FilesUtils.Base_file_path, so both sides must keep the same name and directory.
	 */
	private static final String APK_NAME = "quhua.apk";
	/**
	 * Built in updataApk, shown by whichever update prompt is accepted, fed by myHandler and
	 * dismissed when the download thread ends.
	 */
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page_activity);
		// 初始化
		mContext = this;
		// Runs before FilesUtils.Base_file_path is used to save the share image and, later, the
		// downloaded package.
		FilesUtils.init();

		//保存图片
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_app1);
		// Writes the bundled share_app1 drawable as a PNG named "share" into the base folder, on
		// the main thread, each time this screen is created.
		TcUtilsTools.savePNGFile(bmp, FilesUtils.Base_file_path + "/", "share");

		// The queue must be assigned before GetVersion and the four content requests below add to
		// it.
		mRequestQueue = ((APP) mContext.getApplication()).mRequestQueue;
		GetVersion();
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Falls back to an empty string when no user was stored.
		String jsonStr = sp.getString("userInfo9", "");
		Gson gson = new Gson();
		// 反序列化
		AppContent.LoginUserInfo = gson.fromJson(jsonStr, LoginUser.class);
		// 初始化
		viewpager_ll = (LinearLayout) findViewById(R.id.viewpager_ll);
		dots_ll = (LinearLayout) findViewById(R.id.dots_ll);
		get_daren_more_iv = (RelativeLayout) findViewById(R.id.get_daren_more_iv);
		get_daren_more_iv2 = (RelativeLayout) findViewById(R.id.get_daren_more_iv2);
		zuixin_layout1 = (RelativeLayout) findViewById(R.id.zuixin_layout1);
		zuixin_layout2 = (RelativeLayout) findViewById(R.id.zuixin_layout2);
		zuixin_layout3 = (RelativeLayout) findViewById(R.id.zuixin_layout3);
		zuixin_layout4 = (RelativeLayout) findViewById(R.id.zuixin_layout4);
		zuixin_layout5 = (RelativeLayout) findViewById(R.id.zuixin_layout5);
		zuixin_layout6 = (RelativeLayout) findViewById(R.id.zuixin_layout6);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		nick_tv1 = (TextView) findViewById(R.id.nick_tv1);
		nick_tv2 = (TextView) findViewById(R.id.nick_tv2);
		nick_tv3 = (TextView) findViewById(R.id.nick_tv3);
		parent_tv1 = (TextView) findViewById(R.id.parent_tv1);
		parent_tv2 = (TextView) findViewById(R.id.parent_tv2);
		parent_tv3 = (TextView) findViewById(R.id.parent_tv3);
		image4 = (ImageView) findViewById(R.id.image4);
		image5 = (ImageView) findViewById(R.id.image5);
		image6 = (ImageView) findViewById(R.id.image6);
		nick_tv4 = (TextView) findViewById(R.id.nick_tv4);
		nick_tv5 = (TextView) findViewById(R.id.nick_tv5);
		nick_tv6 = (TextView) findViewById(R.id.nick_tv6);
		parent_tv4 = (TextView) findViewById(R.id.parent_tv4);
		parent_tv5 = (TextView) findViewById(R.id.parent_tv5);
		parent_tv6 = (TextView) findViewById(R.id.parent_tv6);
		zuixin_layout7 = (RelativeLayout) findViewById(R.id.zuixin_layout7);
		zuixin_layout8 = (RelativeLayout) findViewById(R.id.zuixin_layout8);
		zuixin_layout9 = (RelativeLayout) findViewById(R.id.zuixin_layout9);
		image7 = (ImageView) findViewById(R.id.image7);
		image8 = (ImageView) findViewById(R.id.image8);
		image9 = (ImageView) findViewById(R.id.image9);
		nick_tv7 = (TextView) findViewById(R.id.nick_tv7);
		nick_tv8 = (TextView) findViewById(R.id.nick_tv8);
		nick_tv9 = (TextView) findViewById(R.id.nick_tv9);
		parent_tv7 = (TextView) findViewById(R.id.parent_tv7);
		parent_tv8 = (TextView) findViewById(R.id.parent_tv8);
		parent_tv9 = (TextView) findViewById(R.id.parent_tv9);
		tuijian_iv1 = (ImageView) findViewById(R.id.tuijian_iv1);
		tuijian_iv2 = (ImageView) findViewById(R.id.tuijian_iv2);
		tuijian_iv3 = (ImageView) findViewById(R.id.tuijian_iv3);
		tuijian_iv4 = (ImageView) findViewById(R.id.tuijian_iv4);
		tuijian_iv5 = (ImageView) findViewById(R.id.tuijian_iv5);
		tuijian_iv6 = (ImageView) findViewById(R.id.tuijian_iv6);
		tuijian_tv1 = (TextView) findViewById(R.id.tuijian_tv1);
		tuijian_tv2 = (TextView) findViewById(R.id.tuijian_tv2);
		tuijian_tv3 = (TextView) findViewById(R.id.tuijian_tv3);
		tuijian_tv4 = (TextView) findViewById(R.id.tuijian_tv4);
		tuijian_tv5 = (TextView) findViewById(R.id.tuijian_tv5);
		tuijian_tv6 = (TextView) findViewById(R.id.tuijian_tv6);
		home_tougao = (ImageView) findViewById(R.id.home_tougao);
		home_all = (ImageView) findViewById(R.id.home_all);
		// 获取轮播数
		getBunner();
		// 最新更新列表
		zuixinMore();
		// 所有漫画列表
		allManHua();
		// 获取推荐
		getTuijian();
		// 初始化监听
		initListeners();
	}

	/* 获取版本号 */
	private void GetVersion() {
		// The response is used only when "success" is "1", and the update path runs only when the
		// server's version_id is strictly greater than the installed version code: 12 against 11
		// opens a prompt, 11 against 11 does nothing.
		StringRequest mStringRequest = new StringRequest(ConfigUrl.ApkGengxin,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("----apk更新--->" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// 返回状态
							String success = jsonObject.optString("success");
							if ("1".equals(success)) {
								// 返回数据
								JSONObject jsonObject2 = jsonObject
										.optJSONObject("data");
								String is_update = jsonObject2
										.optString("is_update");
								String url = jsonObject2.optString("url");
								String version_id = jsonObject2
										.optString("version_id");
								/* 服务器版本号 */
								int versionCode = Integer.valueOf(version_id);
								if (versionCode > TcUtilsTools
										.GetAppVersionCode(mContext)) {
									// 服务器版本更高则更新
									updataApk(is_update, url);
								}
							}
						} catch (JSONException | NumberFormatException e) {
							// Malformed JSON and a non-numeric version_id both end here, so no
							// prompt is shown.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("---apk更新失败--->");
					}
				});
		// 20-second timeout with one retry; with a backoff multiplier of 1.0 Volley raises the
		// retry's timeout to 40 seconds.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * The progress dialog is built before either prompt so their click handlers can show it. An
	 * is_update of "0" selects the optional prompt and any other value the forced one; an empty
	 * url shows neither.
	 */
	protected void updataApk(String is_update, final String url) {
		mProgress = new ProgressDialog(mContext);
		mProgress.setTitle("正在下载");
		mProgress.setMessage("请稍候...");
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Cancelling the progress dialog (optional update only) stops the download loop.
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelUpdate = true;
			}
		});
		if ("0".equals(is_update)) {
			if (!TextUtils.isEmpty(url)) {
				shengji1(url);
			}
		} else {
			// 表示强制升级
			if (!TextUtils.isEmpty(url)) {
				shengji2(url);
			}
		}
	}

	/* 展示强制升级的对话框 */
	private void shengji2(final String url) {
		AlertDialog.Builder build = new AlertDialog.Builder(mContext);
		build.setTitle("提示");
		build.setMessage("请更新新版本");
		build.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mProgress.show();
				// Not cancelable, so its cancel listener can't set cancelUpdate and a forced
				// download runs until the stream ends or fails.
				mProgress.setCancelable(false);
				// A new thread is started on each click; it writes the shared fields mSavePath,
				// progress and the file, while cancelUpdate is read by it.
				new downloadApkThread(url).start();
			}
		});
		build.show();
	}

	/* 展示不强制的对话框 */
	private void shengji1(final String url) {
		// Optional prompt: unlike shengji2 the progress dialog keeps its default cancelable state
		// here.
		final AlertDialog.Builder build = new AlertDialog.Builder(mContext);
		build.setTitle("提示");
		build.setMessage("请更新新版本");
		build.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mProgress.show();
				new downloadApkThread(url).start();
			}
		});
		build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				build.create();
			}
		});
		build.show();
	}

	/**
	 * 下载apk的线程
	 */
	private class downloadApkThread extends Thread {
		/**
		 * Package URL, fixed when the thread is created.
		 */
		private String StrUrl;
		public downloadApkThread(String StrUrl) {
			this.StrUrl = StrUrl;
		}

		/**
		 * Downloads only when external storage is mounted; otherwise it goes straight to
		 * dismissing the progress dialog without any file being written.
		 */
		public void run() {
			try {
				// 判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					mSavePath = FilesUtils.Base_file_path;
					File dir = new File(mSavePath);
					if (!dir.exists()) {
						// mkdir creates only the last folder of the path, so its parent must
						// already exist.
						dir.mkdir();
					}
					URL url = new URL(StrUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();
					// Opening the stream replaces any earlier quhua.apk at this path.
					File apkFile = new File(mSavePath, APK_NAME);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						// Reads up to 1024 bytes, or -1 at end of stream; that -1 still passes
						// through the count and progress lines before the check below.
						int numread = is.read(buf);
						count += numread;
						// The float cast avoids integer division: with length 2,048,000 and count
						// 512,000, int division gives 0, while the float ratio 0.25 gives progress
						// 25.
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						myHandler.sendEmptyMessage(DOWNLOADING);
						// Reaching end of stream is the only path that sends DOWNLOAD_FINISH, so a
						// cancelled or failed download never leads to installation.
						if (numread <= 0) {
							// 下载完成通知安装
							myHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// I/O failures are printed and fall through to the dismissal below.
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mProgress.dismiss();
		}
	};
	/* 更新进度条 */
	public Handler myHandler = new Handler() {
		// The Handler was built with the no-argument constructor during field initialization on
		// the main thread, so messages from the download thread are handled on the main looper,
		// where the dialog may be touched.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADING:
				// Reads the progress value current when the message is handled, so several queued
				// messages can show the same latest value.
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				// Runs on the main thread once the download thread has seen end of stream.
				installApk();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/* 安装 */
	private void installApk() {
		// Same directory and file name the download thread wrote to.
		File apkfile = new File(FilesUtils.Base_file_path, APK_NAME);
		if (!apkfile.exists()) {
			TcUtilsTools.showToast(mContext, "不存在");
			return;
		}
		// 校验安装包与当前应用的包名和签名一致
		if (!isSameSigner(apkfile)) {
			// A package that fails the check is deleted, so another attempt must download it
			// again.
			apkfile.delete();
			TcUtilsTools.showToast(mContext, "安装包校验失败");
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
		// Ends this app's own process right after starting the installer activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/* 判断安装包是否与当前应用同包名、同签名 */
	private boolean isSameSigner(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Rejects archives that can't be parsed, carry no signatures or name a package other
			// than this app.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Compares the two signature lists as sets, so order and repeats don't matter: archive
			// {A, B} matches installed {B, A}, but {A} does not match {A, B}.
			return new HashSet<android.content.pm.Signature>(
					Arrays.asList(archive.signatures))
					.equals(new HashSet<android.content.pm.Signature>(Arrays
							.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void initListeners() {
		// get_daren_more_iv opens ZuixinUpdateActivity; get_daren_more_iv2 and home_all both open
		// AllManHuaActivity, and home_tougao only shows a toast.
		get_daren_more_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ZuixinUpdateActivity.class);
				mContext.startActivity(intent);
			}
		});
		get_daren_more_iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AllManHuaActivity.class);
				mContext.startActivity(intent);
			}
		});
		// 投稿
		home_tougao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "敬请期待!", Toast.LENGTH_SHORT).show();
			}
		});
		// 所有漫画
		home_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AllManHuaActivity.class);
				mContext.startActivity(intent);
			}
		});

	}

	private void allManHua() {
		System.out.println("=======所有漫画url=======" + ConfigUrl.AllManHua);

		// The token comes from TcUtilsTools.getToken applied to the same base URL and is joined
		// with "&", so the base URL is expected to carry a query already.
		StringRequest mStringRequest = new StringRequest(
				ConfigUrl.AllManHua+"&token="+TcUtilsTools.getToken(ConfigUrl.AllManHua),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("----所有漫画--->" + response);
						// Volley delivers responses on the main thread, so getData1 can update
						// views directly.
						getData1(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("----所有漫画失败--->");
					}
				});
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);// 发送
	}

	/**
	 * Only this method fills newestUpdates2. A "success" other than "1" shows a server-error
	 * toast, while a missing "data" array throws JSONException, which is only printed.
	 */
	protected void getData1(String response) {
		try {
			JSONObject jsonObject1 = new JSONObject(response);
			// 返回状态
			String success = jsonObject1.optString("success");
			if ("1".equals(success)) {
				// 返回数据列表
				JSONArray jsonArray = jsonObject1.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// 作者
					String author = jsonObject.optString("author");
					// id
					String catid = jsonObject.optString("catid");
					// 名字
					String catname = jsonObject.optString("catname");
					// 属性
					String parent_catname = jsonObject
							.optString("parent_catname");
					String thumb = jsonObject.optString("thumb");
					NewestUpdateBean bean = new NewestUpdateBean(author,
							catid, catname, parent_catname, thumb);
					// Entries are appended to the existing list, and setData1 reads positions 0 to
					// 2.
					newestUpdates2.add(bean);
				}
				// 设置数据
				setData1();
			} else {
				TcUtilsTools.showToast(mContext, "服务器异常");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 所有漫画设置数据
	 */
	private void setData1() {
		// Fills slots 4 to 6 from entries 0 to 2, so the response needs at least three items.
		setZuixinData(newestUpdates2.get(0), zuixin_layout4, image4, nick_tv4,
				parent_tv4);
		setZuixinData(newestUpdates2.get(1), zuixin_layout5, image5, nick_tv5,
				parent_tv5);
		setZuixinData(newestUpdates2.get(2), zuixin_layout6, image6, nick_tv6,
				parent_tv6);
	}

	private void getBunner() {
		System.out.println("----bunner --->" + ConfigUrl.BunnerUrl+"&token="+TcUtilsTools.getToken(ConfigUrl.BunnerUrl));
		StringRequest mStringRequest = new StringRequest(
				ConfigUrl.BunnerUrl+"&token="+TcUtilsTools.getToken(ConfigUrl.BunnerUrl),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						System.out.println("----bunner成功--->" + response);
						// Parsed values are collected locally first; urlList and TagList are
						// replaced only after the whole array has parsed, so a JSON error midway
						// leaves them unchanged.
						List<String> urls = new ArrayList<String>();
						List<String> Tags = new ArrayList<String>();
						try {
							// Unlike the other responses, "success" is not checked here; a missing
							// "data" array throws and is printed.
							JSONObject jsonObject1 = new JSONObject(response);
							// 返回数据
							JSONArray jsonArray = jsonObject1
									.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								// 得到图片url
								String turl = jsonObject.optString("thumb");
								// urls, Tags and bbList gain one entry per item, so index i in
								// each refers to the same banner.
								urls.add(turl);
								String tagurl = jsonObject.optString("url");
								Tags.add(tagurl);
								// 得到ID
								String catid = jsonObject.optString("catid");

								String contentid = jsonObject
										.optString("contentid");
								int tag = jsonObject.optInt("tag");
								// 链接
								String url = jsonObject.optString("url");

								BunnerBean bbean = new BunnerBean(catid,
										contentid, tag, url);
								// bbList is appended to, never cleared, unlike urlList and TagList
								// below.
								bbList.add(bbean);
							}
							urlList.clear();
							urlList.addAll(urls);
							TagList.clear();
							TagList.addAll(Tags);
							// An empty banner list adds neither pager nor dots.
							if (urlList.size() != 0) {
								// 加入自定义ViewPager中,DOT,标题等
								inTopViewpager(viewpager_ll, urlList, TagList,
										bbList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("----bunner失败--->");
					}
				});
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}

	private void zuixinMore() {
		// No retry policy is set, so Volley's default applies instead of the 20-second policy used
		// by the other requests.
		StringRequest mStringRequest = new StringRequest(
				ConfigUrl.NewestUpdate+"&token="+TcUtilsTools.getToken(ConfigUrl.NewestUpdate),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("----最近更新--->" + response);
						getData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("----最近更新失败--->");
					}
				});
		mRequestQueue.add(mStringRequest);// 发送
	}

	/**
	 * Same parsing as getData1, but into newestUpdates and with no toast when "success" isn't "1".
	 */
	protected void getData(String response) {
		try {
			JSONObject jsonObject1 = new JSONObject(response);
			String success = jsonObject1.optString("success");
			if ("1".equals(success)) {
				JSONArray jsonArray = jsonObject1.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String author = jsonObject.optString("author");
					String catid = jsonObject.optString("catid");
					String catname = jsonObject.optString("catname");
					String parent_catname = jsonObject
							.optString("parent_catname");
					String thumb = jsonObject.optString("thumb");
					NewestUpdateBean bean = new NewestUpdateBean(author,
							catid, catname, parent_catname, thumb);
					newestUpdates.add(bean);
				}
				setData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 最新漫画设置数据
	 */
	private void setData() {
		// Entries 0-2 go to slots 1-3 and entries 3-5 to slots 7-9, so the response needs at least
		// six items.
		setZuixinData(newestUpdates.get(0), zuixin_layout1, image1, nick_tv1,
				parent_tv1);
		setZuixinData(newestUpdates.get(1), zuixin_layout2, image2, nick_tv2,
				parent_tv2);
		setZuixinData(newestUpdates.get(2), zuixin_layout3, image3, nick_tv3,
				parent_tv3);

		setZuixinData(newestUpdates.get(3), zuixin_layout7, image7, nick_tv7,
				parent_tv7);
		setZuixinData(newestUpdates.get(4), zuixin_layout8, image8, nick_tv8,
				parent_tv8);
		setZuixinData(newestUpdates.get(5), zuixin_layout9, image9, nick_tv9,
				parent_tv9);
	}

	/**
	 * 最新更新设置数据
	 * 
	 * @param newestUpdateBean
	 * @param zuixin_layout
	 * @param image
	 * @param nick_tv
	 * @param parent_tv
	 */
	private void setZuixinData(final NewestUpdateBean newestUpdateBean,
			RelativeLayout zuixin_layout, ImageView image, TextView nick_tv,
			TextView parent_tv) {
		// Each slot's handler captures its own bean, so a click passes that comic's catid to the
		// detail screen.
		zuixin_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ManHuaDetatilActivity.class);
				intent.putExtra("catid", newestUpdateBean.getCatid());
				mContext.startActivity(intent);

			}
		});
		// 设置图片
		ImageLoaderUtil.loadImage1(newestUpdateBean.getThumb(), image);
		// 名字
		final String nick_value = newestUpdateBean.getCatname();
		// Names longer than eight chars are cut to eight plus "...": a 10-char name shows its
		// first 8 characters and "...", while an 8-char name is shown whole.
		if (nick_value.length() > 8) {
			nick_tv.setText(nick_value.substring(0, 8) + "...");
		} else {
			nick_tv.setText(nick_value);
		}
		// 属性
		final String parent_value = newestUpdateBean.getParent_catname();
		// 设置属性颜色
		TcUtilsTools.setcolor(parent_value, parent_tv);
		// setcolor above received the full parent name, not the shortened text set here.
		if (parent_value.length() > 8) {
			parent_tv.setText(parent_value.substring(0, 8) + "...");
		} else {
			parent_tv.setText(parent_value);
		}
	}

	/**
	 * 将DOT和ViewPager加入到ViewGroup中
	 * 
	 * @param lbt
	 *            轮播父组件
	 * @param imageUrls
	 *            图片url
	 * @param TagList
	 *            链接
	 * @param bblist
	 *            轮播数据
	 */
	private void inTopViewpager(LinearLayout lbt, List<String> imageUrls,
			List<String> TagList, List<BunnerBean> bblist) {
		// 初始化DOT数组,并加入到ViewGroup中
		initDot();

		// 初始化图片资源
		rollViewPager = new AdViewPager(mContext, dotList, imageUrls, TagList,
				bblist);
		// 开始轮播
		rollViewPager.startRoll();
		// 添加图片
		lbt.addView(rollViewPager);
	}

	/**
	 * 初始化DOT数组,并加入到ViewGroup中
	 */
	private void initDot() {
		// Dot count follows urlList, which getBunner fills before calling inTopViewpager.
		dotList.clear();
		// 将点点加入到ViewGroup中
		for (int i = 0; i < urlList.size(); i++) {
			// 将图片装载到数组中
			View view = new View(mContext);
			// Only index 0 gets new_point; all other dots use new_npoint.
			if (i == 0) {
				// 默认选中第一张图片
				view.setBackgroundResource(R.drawable.new_point);
			} else {
				view.setBackgroundResource(R.drawable.new_npoint);
			}
			// Sizes are in pixels: a 25×25 dot with 12 px on each side, so each dot takes 49 px of
			// the row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25,
					25);
			params.setMargins(12, 0, 12, 0);
			dots_ll.addView(view, params);

			dotList.add(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for back consumes the key, so the first press doesn't finish the
		// activity.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				timesecond = System.currentTimeMillis();
				// timefirst starts at 0, so the first press sees a huge gap and only shows the
				// toast; a second press 1,500 ms later is under 2,000 and exits, while one 2,500
				// ms later shows the toast again and restarts the window.
				if (timesecond - timefirst < 2000) {
					// Both image-loader caches are cleared and the analytics session closed before
					// finish.
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.clearMemoryCache();
					imageLoader.clearDiskCache();
					MobclickAgent.onKillProcess(mContext);//注：该代码需要添加在Activity销毁之前
					mContext.finish();

				} else {
					Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_LONG)
							.show();
					timefirst = timesecond;
				}
			}
		} else {
			// Keys other than back get the default handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Times of back presses in milliseconds; timefirst holds the press that last showed the toast.
	 */
	long timefirst = 0;
	long timesecond = 0;
	boolean isKeyBack = false;

	/**
	 * Loads the recommended list; setTuijianData runs only when "success" is "1".
	 */
	private void getTuijian() {
		// Token built the same way as for the other content requests.
		String url = ConfigUrl.TuijianManHua+"&token="+TcUtilsTools.getToken(ConfigUrl.TuijianManHua);
		StringRequest mStringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("----推荐结果--->" + response);
						try {
							JSONObject jsonObject1 = new JSONObject(response);
							String success = jsonObject1.optString("success");
							if ("1".equals(success)) {
								JSONArray jsonArray = jsonObject1
										.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									// 得到ID
									String catid = jsonObject.optString("catid");
									String contentid = jsonObject.optString("contentid");
									String listorder = jsonObject.optString("listorder");
									int tag = jsonObject.optInt("tag");
									String thumb = jsonObject.optString("thumb");
									String title = jsonObject.optString("title");
									String url = jsonObject.optString("url");

									// The constructor takes catid, contentid, tag, listorder,
									// thumb, title, url, an order unlike the one the fields are
									// read in.
									TuijianBean tjBean = new TuijianBean(catid,
											contentid, tag, listorder,thumb,title,url);
									tjList.add(tjBean);
								}
								setTuijianData();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					// Failures are ignored, leaving the six recommended slots empty.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * Fills the six recommended slots from entries 0 to 5 in order, so the list needs at least six
	 * entries.
	 */
	public void setTuijianData() {
		setTJdata(tjList.get(0), tuijian_iv1, tuijian_tv1);
		setTJdata(tjList.get(1), tuijian_iv2, tuijian_tv2);
		setTJdata(tjList.get(2), tuijian_iv3, tuijian_tv3);
		setTJdata(tjList.get(3), tuijian_iv4, tuijian_tv4);
		setTJdata(tjList.get(4), tuijian_iv5, tuijian_tv5);
		setTJdata(tjList.get(5), tuijian_iv6, tuijian_tv6);
	}

	public void setTJdata(final TuijianBean tjBean, ImageView iv, TextView tv) {
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A catid of "0" leaves the image clickable but starting nothing.
				if(!tjBean.getCatid().equals("0")){
					Intent intent = new Intent(mContext,
						ManHuaDetatilActivity.class);
					intent.putExtra("catid", tjBean.getCatid());
					mContext.startActivity(intent);
					
				}
			}
		});
		// 设置图片
		ImageLoaderUtil.loadImage1(tjBean.getThumb(), iv);
		// 名字
		final String nick_value = tjBean.getTitle();
		// Same eight-character cut as setZuixinData, applied to the title.
		if (nick_value.length() > 8) {
			tv.setText(nick_value.substring(0, 8) + "...");
		} else {
			tv.setText(nick_value);
		}

	}

}
