/*
 * User profile response holding the inherited code and desc plus a DataBean.
 */
package com.talbevel.android.bean;

import com.talbevel.android.base.BaseEntity;

public class UserInfoBean extends BaseEntity {


    /**
     * code : 200
     * msg : YES
     * data : {"id":"1","nickname":"","phone":"...","age":"18","sex":"2","eye":"2","skin":"0","hair":"0","eph":"0","reg_type":"1","created_at":"2018-11-19 00:00:00"}
     */


    public DataBean data;

    /**
     * Every field is a String, so age, sex and the other numeric-looking values arrive as text and
     * must be parsed before comparison. Field names match the JSON keys in the sample, so renaming
     * one breaks the mapping unless a serialized-name annotation such as the one used for codeX
     * elsewhere is added.
     */
    public static class DataBean {
        /**
         * id : 1
         * nickname :
         * phone : ...
         * age : 18
         * sex : 2
         * eye : 2
         * skin : 0
         * hair : 0
         * eph : 0
         * reg_type : 1
         * created_at : 2018-11-19 00:00:00
         */

        public String id;
        public String nickname;
        public String phone;
        public String age;
        public String sex;
        public String eye;
        public String skin;
        public String hair;
        public String eph;
        public String reg_type;
        public String created_at;


    }
}
