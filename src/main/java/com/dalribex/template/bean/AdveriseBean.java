/*
 * Holds the advertisement list response: code, message and a list of ads, each with an image path
 * and a link.
 */
package com.dalribex.template.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告列表（/advertisement/advertisementList）
 */
public class AdveriseBean {
    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Only ListBean is Serializable, so a single ad can go into an Intent or Bundle extra
         * while the outer wrappers cannot.
         */
        public static class ListBean implements Serializable {
            private String imagesPath;
            // 点击广告打开的链接
            private String imglink;

            public String getImagesPath() {
                return imagesPath;
            }

            public String getImglink() {
                return imglink;
            }
        }
    }
}
