/*
 * Response after submitting feedback: the inherited code and desc plus a DataBean echoing the
 * stored record. Only id is an int; userid, status and the timestamps stay strings, and reply_at
 * can be an empty string, as in the sample.
 */
package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

public class FeedbackBean extends BaseEntity {


    /**
     * code : 200
     * msg : 新增意见反馈成功
     * data : {"id":1,"userid":"24","create_at":"2018-12-21 10:40:44","contact":"...","suggestion":"volvo","status":"0","reply_at":""}
     */


    public DataBean data;

    public static class DataBean {
        /**
         * id : 1
         * userid : 24
         * create_at : 2018-12-21 10:40:44
         * contact : ...
         * suggestion : volvo
         * status : 0
         * reply_at :
         */

        public int id;
        public String userid;
        public String create_at;
        public String contact;
        public String suggestion;
        public String status;
        public String reply_at;


    }
}
