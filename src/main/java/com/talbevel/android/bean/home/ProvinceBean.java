/*
 * Province list response: the inherited code and desc plus a list of DataBean entries.
 */
package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

import java.util.List;

public class ProvinceBean extends BaseEntity {

    /**
     * code : 200
     * msg : 获取省级信息成功
     * data : [{"id":"4","name":"上海","short_name":"shai","lat":"31.230371","lng":"121.473699","is_china":"1"}]
     */


    public List<DataBean> data;

    /**
     * lat and lng arrive as decimal strings such as "31.230371", so callers must parse them, and
     * is_china is a string flag such as "1" rather than a boolean.
     */
    public static class DataBean {
        /**
         * id : 4
         * name : 上海
         * short_name : shai
         * lat : 31.230371
         * lng : 121.473699
         * is_china : 1
         */

        public String id;
        public String name;
        public String short_name;
        public String lat;
        public String lng;
        public String is_china;


    }
}
