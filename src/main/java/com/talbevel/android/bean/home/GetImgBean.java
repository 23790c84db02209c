/*
 * Avatar fetch response: the inherited code and desc plus a DataBean with the header image string.
 */
package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

public class GetImgBean extends BaseEntity {


    /**
     * code : 200
     * msg : 获取用户头像成功
     * data : {"headerimg":"..."}
     */


    public DataBean data;

    public static class DataBean {
        /**
         * headerimg : ...
         */

        public String headerimg;


    }
}
