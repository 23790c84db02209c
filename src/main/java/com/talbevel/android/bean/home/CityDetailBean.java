/*
 * City weather response whose DataBean nests a city description and a current-conditions record.
 * Unlike the sibling beans, ids and measurements here are typed as int or double, so a value
 * missing from the input leaves 0 rather than null and is indistinguishable from a real zero.
 */
package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

public class CityDetailBean extends BaseEntity {


    public DataBean data;

    public static class DataBean {

        public CityBean city;
        public ConditionBean condition;

        /**
         * This nested CityBean hides the package-level CityBean inside this file, so any plain
         * CityBean reference in here means the nested type.
         */
        public static class CityBean{
            public int cityId;
            public String name;
            public String name_en;
            public String pname;
            public String pname_en;
            public String counname;
            public String ianatimezone;
            public String timezone;
            public String secondaryname;
        }

        public static class ConditionBean{
            public int conditionId;
            public String condition_en;
            public String condition;
            public double temperature;
            public double realfeel;
            public int pressure;
            public int humidity;
            public String vis;
            public int uvi;
            public String updatetime;
            public String windDirection;
            public String windDegrees;
            public double windSpeed;
            public String icon_img;
            public double temp;
        }
    }
}
