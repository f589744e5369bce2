/*
 * Loads a URL into an ImageView through Glide, cropped to a circle.
 */
package com.fentedex.jisbsq.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide 图片加载
 */
public class GlideUtils {

    // 圆形图片，加载中、失败和地址为空时显示占位图
    public static void loadCircleImage(Context context, String url, ImageView imageView, int placeholder) {
        // One drawable serves as both the loading and the error image.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }
}
