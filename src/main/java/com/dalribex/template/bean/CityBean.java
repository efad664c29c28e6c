/*
 * Holds the opened-cities response: code, message and a list of cities, each with an id and a
 * name. The fields are filled by reflection during parsing.
 */
package com.dalribex.template.bean;

import java.util.List;

/**
 * 开通城市列表（/city/getAllCity）
 */
public class CityBean {
    private String code;
    private String message;
    private DataEntity data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<ListEntity> list;

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity {
            /**
             * id is a String, so compare ids with equals rather than ==.
             */
            private String id;
            private String cityName;

            public String getId() {
                return id;
            }

            public String getCityName() {
                return cityName;
            }
        }
    }
}
