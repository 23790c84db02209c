/*
 * Ultraviolet index response: the inherited code and desc plus a nested result holding a city and
 * two hourly series, today and tomorrow. Each entry pairs a uv_time string like "08:00" with the
 * uv level, also as a string, so charts must parse uv before plotting. The sample has twelve
 * entries per day, from 08:00 to 19:00, but nothing here fixes their count or order.
 */
package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

import java.util.List;

public class UviBean extends BaseEntity {


    /**
     * code : 200
     * msg : 今日紫外线指数
     * data : {"result":{"tomorrow":[{"uv_time":"08:00","uv":"0"},{"uv_time":"09:00","uv":"1"},{"uv_time":"10:00",
     * "uv":"1"},{"uv_time":"11:00","uv":"1"},{"uv_time":"12:00","uv":"0"},{"uv_time":"13:00","uv":"0"},
     * {"uv_time":"14:00","uv":"0"},{"uv_time":"15:00","uv":"0"},{"uv_time":"16:00","uv":"0"},{"uv_time":"17:00",
     * "uv":"0"},{"uv_time":"18:00","uv":"0"},{"uv_time":"19:00","uv":"0"}],"city":"合肥市",
     * "today":[{"uv_time":"08:00","uv":"1"},{"uv_time":"09:00","uv":"1"},{"uv_time":"10:00","uv":"2"},
     * {"uv_time":"11:00","uv":"3"},{"uv_time":"12:00","uv":"4"},{"uv_time":"13:00","uv":"4"},{"uv_time":"14:00",
     * "uv":"3"},{"uv_time":"15:00","uv":"2"},{"uv_time":"16:00","uv":"2"},{"uv_time":"17:00","uv":"1"},
     * {"uv_time":"18:00","uv":"1"},{"uv_time":"19:00","uv":"0"}]}}
     */


    public DataBean data;

    public static class DataBean {
        /**
         * result : {"tomorrow":[{"uv_time":"08:00","uv":"0"},{"uv_time":"09:00","uv":"1"},{"uv_time":"10:00",
         * "uv":"1"},{"uv_time":"11:00","uv":"1"},{"uv_time":"12:00","uv":"0"},{"uv_time":"13:00","uv":"0"},
         * {"uv_time":"14:00","uv":"0"},{"uv_time":"15:00","uv":"0"},{"uv_time":"16:00","uv":"0"},{"uv_time":"17:00",
         * "uv":"0"},{"uv_time":"18:00","uv":"0"},{"uv_time":"19:00","uv":"0"}],"city":"合肥市","today":[
         * {"uv_time":"08:00","uv":"1"},{"uv_time":"09:00","uv":"1"},{"uv_time":"10:00","uv":"2"},{"uv_time":"11:00",
         * "uv":"3"},{"uv_time":"12:00","uv":"4"},{"uv_time":"13:00","uv":"4"},{"uv_time":"14:00","uv":"3"},
         * {"uv_time":"15:00","uv":"2"},{"uv_time":"16:00","uv":"2"},{"uv_time":"17:00","uv":"1"},{"uv_time":"18:00",
         * "uv":"1"},{"uv_time":"19:00","uv":"0"}]}
         */

        public ResultBean result;

        /**
         * Holds both days side by side; tomorrow and today are separate lists that need not match
         * in length, and either one is null if its key is missing.
         */
        public static class ResultBean {
            /**
             * city : 合肥市
             * today : [{"uv_time":"08:00","uv":"1"},{"uv_time":"09:00","uv":"1"},{"uv_time":"10:00","uv":"2"},
             * {"uv_time":"11:00","uv":"3"},{"uv_time":"12:00","uv":"4"},{"uv_time":"13:00","uv":"4"},
             * {"uv_time":"14:00","uv":"3"},{"uv_time":"15:00","uv":"2"},{"uv_time":"16:00","uv":"2"},
             * {"uv_time":"17:00","uv":"1"},{"uv_time":"18:00","uv":"1"},{"uv_time":"19:00","uv":"0"}]
             */

            public List<TomorrowBean> tomorrow;
            public List<TodayBean> today;

            /**
             * TomorrowBean and TodayBean have identical fields but are distinct types, so code
             * that reads one list cannot take the other without converting.
             */
            public static class TomorrowBean {
                /**
                 * uv_time : 08:00
                 * uv : 1
                 */

                public String uv_time;
                public String uv;


            }
            /**
             * Same shape as TomorrowBean; a uv such as "4" must be parsed, for example with
             * Integer.parseInt, which throws on empty or non-numeric text.
             */
            public static class TodayBean {
                /**
                 * uv_time : 08:00
                 * uv : 1
                 */

                public String uv_time;
                public String uv;


            }
        }
    }
}
