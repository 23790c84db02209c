package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

public class PhotoAdBean extends BaseEntity {


    /**
     * code : 200
     * msg : 请求成功
     * data : {"title":"影响","content":"N/A"}
     */


    public DataBean data;

    /**
     * A title and content text; content can be a placeholder such as N/A.
     */
    public static class DataBean {
        /**
         * title : 影响
         * content : N/A
         */

        public String title;
        public String content;


    }
}
