/*
 * Avatar upload response: the inherited code and desc plus a DataBean carrying the stored header
 * image and its update timestamp, both as strings.
 */
package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

public class AvatorBean extends BaseEntity {


    /**
     * code : 200
     * msg : 头像上传成功
     * data : {"headerimg":"...","updated_at":"2018-12-15 15:38:52"}
     */


    public DataBean data;

    public static class DataBean {
        /**
         * headerimg : ...
         * updated_at : 2018-12-15 15:38:52
         */

        public String headerimg;
        public String updated_at;


    }
}
