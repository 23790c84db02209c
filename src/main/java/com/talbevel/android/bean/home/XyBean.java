/*
 * Chart point: an x label, two long times and a double y value.
 */
package com.talbevel.android.bean.home;

public class XyBean {
     //设置x坐标轴的值
    public String xTime;

    //用x坐标轴时间戳转换的时间
    public long time;
    public long hourTime;
    //设置y坐标的值
    public double code;


}
