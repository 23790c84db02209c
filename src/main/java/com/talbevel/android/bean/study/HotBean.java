/*
 * Response holding a list of DataBean entries, each with a string id and name; data stays null
 * when the key is absent.
 */
package com.talbevel.android.bean.study;

import com.talbevel.android.base.BaseEntity;

import java.util.List;

public class HotBean extends BaseEntity {

    /**
     * data : [{"id":"typeId1","name":"typeName1"},{"id":"typeId2","name":"typeName2"},{"id":"typeId3","name":"typeName3"}]
     */


    public List<DataBean> data;

    public static class DataBean {
        /**
         * id : typeId1
         * name : typeName1
         */

        public String id;
        public String name;


    }
}
