package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

import java.util.List;

/**
 * City list response.
 */
public class CityBean extends BaseEntity{


    /**
     * code : 200
     * msg : 获取城市成功
     * data : [{"id":"1","name":"北京","short_name":"bei","lat":"111","lng":"222","is_china":"1"}]
     */


    public List<DataBean> data;

    /**
     * lat and lng arrive as strings and need parsing; is_china is a "1"-style string flag.
     */
    public static class DataBean {
        /**
         * id : 1
         * name : 北京
         * short_name : bei
         * lat : 111
         * lng : 222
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
