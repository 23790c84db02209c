/*
 * Verification-code response: the inherited code and desc plus a DataBean holding the captcha as a
 * string, which keeps any leading zeros intact.
 */
package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

public class CodeBean extends BaseEntity {


    /**
     * code : 200
     * msg : 获取验证码成功
     * data : {"captcha":"896483"}
     */


    public DataBean data;

    public static class DataBean {
        /**
         * captcha : 896483
         */

        public String captcha;


    }
}
