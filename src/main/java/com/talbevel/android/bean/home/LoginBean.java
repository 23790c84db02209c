/*
 * Login response: the inherited code and desc plus a DataBean with the account's id, contact,
 * status and timestamps.
 */
package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

public class LoginBean extends BaseEntity {


    /**
     * code : 200
     * msg : 注册成功
     * data : {"id":"1","openid":"","phone":"...","pwd":"...","status":"1","nickname":"","reg_type":"1","created_at":"2018-11-23 18:07:02","updated_at":"2018-11-23 18:07:02"}
     */


    public DataBean data;

    /**
     * All fields are strings, so status and reg_type need parsing before any numeric comparison,
     * and nickname or openid can be empty, as in the sample.
     */
    public static class DataBean {
        /**
         * id : 1
         * openid : yyyy
         * phone : ...
         * pwd : ...
         * status : 1
         * nickname :
         * reg_type : 1
         * created_at : 2018-11-23 18:07:02
         * updated_at : 2018-11-23 18:07:02
         */

        public String id;
        public String openid;
        public String phone;
        public String pwd;
        public String status;
        public String nickname;
        public String reg_type;
        public String created_at;
        public String updated_at;


    }
}
