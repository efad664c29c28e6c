/*
 * Holds the invite-a-friend payload: the user's invite code, a logo image, a web page URL, a title
 * and two content texts, under the usual code and message.
 */
package com.dalribex.template.bean;

/**
 * 邀请好友信息
 */
public class InviteFriendsBean {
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
         * Two text fields, content and inviteContent, sit side by side; nothing in this class says
         * which one a caller should show.
         */
        private String content;
        private String invocationCode;
        private String inviteLogoImgUrl;
        private String h5Url;
        private String inviteTitle;
        private String inviteContent;

        public String getContent() {
            return content;
        }

        public String getInvocationCode() {
            return invocationCode;
        }

        public String getInviteLogoImgUrl() {
            return inviteLogoImgUrl;
        }

        public String getH5Url() {
            return h5Url;
        }

        public String getInviteTitle() {
            return inviteTitle;
        }

        public String getInviteContent() {
            return inviteContent;
        }
    }
}
