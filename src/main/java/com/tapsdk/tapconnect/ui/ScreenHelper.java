/*
 * Holds process-wide horizontal and vertical scale factors that size floating UI relative to a
 * design size. `setDesignSize` computes them from the real screen size and the design size in dp,
 * optionally capped by a maximum size. The getters then hand the factors to layout code.
 */
package com.tapsdk.tapconnect.ui;

import android.app.Activity;
import android.graphics.Point;

import com.tds.common.utils.UIUtils;

public class ScreenHelper {
    /**
     * Both factors stay 1 until `setDesignSize` succeeds; rejected arguments leave the previous
     * values in place.
     */
    static float scaleX = 1f;
    static float scaleY = 1f;

    /**
     * 设置设计稿尺寸，悬浮窗口会根据此尺寸等比缩放
     * @param activity 当前 Activity
     * @param designWidth 设计稿宽
     * @param designHeight 设计稿高
     * @param maxScaleWith 最大缩放宽，设计稿如果希望限制显示的最大宽，请设置此参数，否则传入 0
     * @param maxScaleHeight 最大缩放高，同上
     */
    public static void setDesignSize(Activity activity,int designWidth, int designHeight,int maxScaleWith, int maxScaleHeight){
        if(activity == null || designWidth <=0 || designHeight <= 0){
            return;
        }
        //通过Activity获取真实屏幕尺寸
        Point realScreenSize = UIUtils.getRealScreenSize(activity);
        // The longer side is paired with the design height and the shorter with the design width,
        // so the factors do not change with rotation.
        int screenLength = Math.max(realScreenSize.x,realScreenSize.y);
        int screenWidth = Math.min(realScreenSize.x,realScreenSize.y);

        int realWidth = UIUtils.dp2px(activity, designWidth);
        int realHeight = UIUtils.dp2px(activity, designHeight);
        // With a short side of 1080 px and a 360 dp design width at density 3, which is 1080 px,
        // scaleX is 1.0.
        scaleX = 1f * screenWidth / realWidth;
        scaleY = 1f * screenLength / realHeight;
        // A cap of 400 dp on a 360 dp design limits scaleX to about 1.11, even on wider screens.
        if(maxScaleWith > 0){
            int realMaxWidth = UIUtils.dp2px(activity, maxScaleWith);
            float ratioX = 1f * realMaxWidth / realWidth;
            scaleX = Math.min(scaleX, ratioX);
        }
        if(maxScaleHeight > 0){
            int realMaxHeight = UIUtils.dp2px(activity, maxScaleHeight);
            float ratioY = 1f * realMaxHeight / realHeight;
            scaleY = Math.min(scaleY, ratioY);
        }
    }

    public static float getScaleX(){
        return scaleX;
    }

    public static float getScaleY(){
        return scaleY;
    }

    /**
     * The smaller factor scales sizes uniformly so content never outgrows either axis.
     */
    public static float getMinScale(){
        return Math.min(scaleX, scaleY);
    }
}
