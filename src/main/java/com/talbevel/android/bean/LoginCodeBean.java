package com.talbevel.android.bean;

import com.google.gson.annotations.SerializedName;
import com.talbevel.android.base.BaseEntity;

import java.util.List;

/**
 * List response of selectable options, each with a Chinese and an English name.
 */
public class LoginCodeBean extends BaseEntity {


    /**
     * code : 200
     * msg : 请求成功
     * data : [{"name_cn":"眼部过敏","code":"1","name_en":"Sensitive Eye"},{"name_cn":"不佩戴眼镜","code":"2","name_en":"Don't wear glasses"},{"name_cn":"使用防晒产品","code":"3","name_en":"Use sunscreen products"},{"name_cn":"室外接触地面较多","code":"4","name_en":"Contact with ground"},{"name_cn":"冲浪","code":"5","name_en":"Surfing"},{"name_cn":"椰岛假期","code":"6","name_en":"Vacation in the island"},{"name_cn":"跑步","code":"7","name_en":"Run"},{"name_cn":"爬山游泳","code":"8","name_en":"Mountain climbing and swimming"},{"name_cn":"登山踏水","code":"9","name_en":"Hiking in water"},{"name_cn":"切雪赏景","code":"10","name_en":"View the snow"},{"name_cn":"探索未站","code":"11","name_en":"The exploration station"},{"name_cn":"海滩日光浴","code":"12","name_en":"Beach sunbathing"}]
     */


    public List<DataBean> data;

    /**
     * One option, whose code arrives as a string such as "1", not a number.
     */
    public static class DataBean {
        /**
         * name_cn : 眼部过敏
         * code : 1
         * name_en : Sensitive Eye
         */

        public String name_cn;
        /**
         * The JSON key code lands in codeX, so it stays apart from the response-level code field.
         */
        @SerializedName("code")
        public String codeX;
        public String name_en;


    }
}
