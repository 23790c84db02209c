package com.talbevel.android.bean.home;

/**
 * Upload item whose progress takes one of the three states noted below.
 */
public class InfoBean {
    public int id;
    public int code;
    public int progress;// 0 上传中 ，1 上传成功 2上传失败

}
