/*
 * Lets the user choose between taking a photo and picking one from the gallery. Either choice
 * launches a system Activity through the host's startActivityForResult, so the image arrives in
 * the host's onActivityResult, not in this dialog. The camera path writes to the Uri passed to the
 * constructor. The host must implement CustomDialogOnClickListener, or construction throws.
 */
package com.user.quhua.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.user.quhua.R;

public class SelectDialog extends Dialog{
	private CustomDialogOnClickListener m_listener;
	/**
	 * Request code for the gallery pick; the host's onActivityResult receives it with the chosen
	 * image.
	 */
	public static final int ALBUM_OK = 1 ;
	private final int CAMERA_OK = 2 ;
	public static final int CUT_OK = 3 ;
	private Activity mContext;
	private Uri imageUri;
	/**
	 * Request code for the camera capture; the result reaches the host's onActivityResult tagged
	 * with this value.
	 */
	public static final int TAKE_PIC =0x124;
	/**
	 * uri is where the camera app writes the photo. The host must implement
	 * CustomDialogOnClickListener, or this throws.
	 */
	public SelectDialog(Activity context,Uri uri) {
		super(context, R.style.MyDialogStyle);
		mContext=context;
		imageUri=uri;
		if (context instanceof CustomDialogOnClickListener) {
			m_listener = (CustomDialogOnClickListener) context;
        }else {
            throw new RuntimeException("customDialog exception");
        }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_dialog);
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setCanceledOnTouchOutside(true);
		TextView paizhao_tv=(TextView) this.findViewById(R.id.paizhao_tv);
		TextView xiangce_tv=(TextView) this.findViewById(R.id.xiangce_tv);
		paizhao_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePic();
			}
		});
		xiangce_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent albumIntent = new Intent(Intent.ACTION_PICK,null);
	    		// setDataAndType sets both parts in one call. Calling setData and setType
	    		// separately would let the later call clear the value set by the earlier one.
	    		albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
	    		mContext.startActivityForResult(albumIntent, ALBUM_OK);
			}
		});
	}
	
	/**
	 * Because EXTRA_OUTPUT is set, the camera saves the full image at imageUri, and the Intent it
	 * returns may carry no data, so the photo is read from that Uri.
	 */
	private void takePic(){
        Intent intent = new Intent();
        //指定动作，摄像头获取图片
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        //设置系统相机拍摄照片完成后图片文件的存放地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        //通过Intent携带activity退出的信号到onActivityResult方法,startActivityForResult()启动
        mContext.startActivityForResult(intent,TAKE_PIC);
    }
	public interface CustomDialogOnClickListener {
        public void getDialogData();
    }
}
