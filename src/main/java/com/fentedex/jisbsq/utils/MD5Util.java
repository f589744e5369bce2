/*
 * Thin wrapper over CommonUtil.getMd5ByText; an error there gives an empty string.
 */
package com.fentedex.jisbsq.utils;

/**
 * MD5 签名
 */
public class MD5Util {
    // 32 位小写十六进制
    public static String getMd5New(String text) {
        return CommonUtil.getMd5ByText(text);
    }
}
