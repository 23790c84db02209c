package com.talbevel.android.bean;

import com.talbevel.android.base.BaseEntity;

/**
 * Version check response.
 */
public class UpdateBean extends BaseEntity {

    /**
     * code : 200
     * msg : 成功
     * data : {"content":"1.问题修复","version":"1.1.4","is_up":"0","name":null,"downurl":"..."}
     */


    public DataBean data;

    public static class DataBean {
        /**
         * content : 1.问题修复
         * version : 1.1.4
         * is_up : 0
         * name : null
         * downurl : ...
         */

        public String content;
        public String version;
        /**
         * is_up arrives as a string flag, such as "0", not as a boolean.
         */
        public String is_up;
        public String name;
        public String downurl;


    }
}
