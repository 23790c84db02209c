/*
 * Response listing index entries, each a DataBean with a string id and Chinese and English titles;
 * data is null when the key is absent.
 */
package com.talbevel.android.bean.home;

import com.talbevel.android.base.BaseEntity;

import java.util.List;

public class IndexBean extends BaseEntity {


    public List<DataBean> data;

    public static class DataBean {
        /**
         * id : 1
         * title : 紫外线
         * title_en : Ultraviolet
         */

        public String id;
        public String title;
        public String title_en;


    }
}
