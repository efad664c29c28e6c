/*
 * Message-list response: a data object holding a list of messages.
 */
package com.dalribex.template.bean;

import java.util.List;

/**
 * 站内信列表（/message/list）
 */
public class WebsiteLetterBean {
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
        /**
         * Null when absent, so check for null before adapting it into a list view.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String id;
            private String title;
            private String content;
            // 发送时间，毫秒时间戳
            private String createDate;
            // "0" 未读，"1" 已读
            private String isRead;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getCreateDate() {
                return createDate;
            }

            public String getIsRead() {
                return isRead;
            }

            /**
             * The only setter, so the read flag can be changed on the in-memory item without
             * fetching the list again.
             */
            public void setIsRead(String isRead) {
                this.isRead = isRead;
            }
        }
    }
}
