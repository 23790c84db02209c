package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

import java.util.List;

public class SelectCityBean extends BaseEntity {


    /**
     * code : 200
     * msg : 获取市级信息成功
     * data : [{"id":"12","name":"n/a","is_china":"1","lat":"0","lng":"0","name_en":"n/a","area_name":null,
     * "city_name":"汕头市","province_name":"广东省","area_enname":null,"province_enname":"Guangdong Shi","city_enname":"Shantou Shi"}]
     */


    public List<DataBean> data;

    /**
     * area_name and area_enname can be null and name can be "n/a", so check them before display.
     */
    public static class DataBean {
        /**
         * id : 12
         * name : n/a
         * is_china : 1
         * lat : 0
         * lng : 0
         * name_en : n/a
         * area_name : null
         * city_name : 汕头市
         * province_name : 广东省
         * area_enname : null
         * province_enname : Guangdong Shi
         * city_enname : Shantou Shi
         */

        public String id;
        public String name;
        public String is_china;
        /**
         * lat and lng can be "0", as in the sample.
         */
        public String lat;
        public String lng;
        public String name_en;
        public String area_name;
        public String city_name;
        public String province_name;
        public String area_enname;
        public String province_enname;
        public String city_enname;


    }
}
