/*
 * Builds and sends the intent that opens ImageSelectorActivity for a result. builder() is the only
 * way to get an ImageSelectorBuilder. Each of its setters returns the builder for chaining, and
 * start() sends the settings.
 */
package com.alrira.fangnale.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.alrira.fangnale.imageselector.ImageSelectorActivity;

/**
 * 打开选图界面（ImageSelectorActivity）。
 * 结果：Intent里 "select_result" 是选中图片的本地路径 ArrayList&lt;String&gt;；取消时没有Intent。
 * <pre>
 * ImageSelector.builder()
 *         .setSingle(false)
 *         .setMaxSelectCount(9)
 *         .start(activity, REQUEST_CODE);
 * </pre>
 * 选图界面只从相册选图：useCamera、setCrop、setViewImage 只记录调用方的意愿，界面里没有拍照、剪切和大图预览。
 */
public class ImageSelector {

    /**
     * 返回结果的key
     */
    public static final String SELECT_RESULT = "select_result";
    /**
     * 传给选图界面的参数
     */
    public static final String MAX_SELECT_COUNT = "max_select_count";
    /**
     * Together with SELECT_RESULT and MAX_SELECT_COUNT, these are the keys shared between this
     * builder and ImageSelectorActivity, so both sides must use the same strings.
     */
    public static final String IS_SINGLE = "is_single";

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {
        private boolean useCamera = true;
        private boolean isCrop = false;
        private boolean isSingle = false;
        private boolean isViewImage = true;
        // 0表示不限数量
        private int maxSelectCount = 0;

        private ImageSelectorBuilder() {
        }

        /**
         * 是否使用拍照
         */
        public ImageSelectorBuilder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        /**
         * 是否剪切图片（单选时）
         */
        public ImageSelectorBuilder setCrop(boolean isCrop) {
            this.isCrop = isCrop;
            return this;
        }

        /**
         * 是否单选
         */
        public ImageSelectorBuilder setSingle(boolean isSingle) {
            this.isSingle = isSingle;
            return this;
        }

        /**
         * 是否点击放大图片查看
         */
        public ImageSelectorBuilder setViewImage(boolean isViewImage) {
            this.isViewImage = isViewImage;
            return this;
        }

        /**
         * 最多选几张（多选时），0为不限
         */
        public ImageSelectorBuilder setMaxSelectCount(int maxSelectCount) {
            // Negative values are passed on as they are; the activity treats any value not above 0
            // as no limit.
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        /**
         * 打开选图界面，结果回到 activity.onActivityResult(requestCode, ...)
         */
        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            // Single mode sends a count of 1 whatever setMaxSelectCount set; otherwise the stored
            // value goes through, e.g. setMaxSelectCount(9) sends 9 and the default sends 0.
            intent.putExtra(MAX_SELECT_COUNT, isSingle ? 1 : maxSelectCount);
            // The activity also forces its limit to 1 when this flag is true.
            intent.putExtra(IS_SINGLE, isSingle);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
