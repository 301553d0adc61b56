/*
 * Makes an activity's status bar translucent on KitKat and later. It then has SystemStatusManager
 * paint a tint behind the bar. Both methods follow the same steps and differ only in whether the
 * tint comes from a resource id or a raw color value.
 */
package com.user.quhua.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 控制透明度
 *
 */
public class Content {
    /**
     * resourceColor is a resource id, handed to setStatusBarTintResource. It is not an ARGB value.
     */
    public static void setTranslucentStatusResourceColor(Activity activity,int resourceColor) {
        //这行代码产生一个透明矩形区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // The flag is OR-ed in, so any window flags already set are kept.
            winParams.flags |= bits;
            // The change only reaches the window once the edited attributes are written back here.
            win.setAttributes(winParams);
        }
        // The tint manager is created and enabled on every API level, including below KitKat where
        // the translucent flag step is skipped.
        SystemStatusManager tintManager = new SystemStatusManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(resourceColor);
    }
    
    /**
     * color is a raw color int passed straight to setStatusBarTintColor.
     */
    public static void setTranslucentStatusColor(Activity activity,int color){
    	//这行代码产生一个透明矩形区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
        SystemStatusManager tintManager = new SystemStatusManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(color);
    }
}
