/*
 * Review query response: a status string plus an optional comment object.
 */
package com.dalribex.template.bean;

/**
 * 订单评价（/order/selectOrderReview）
 */
public class SelectOrderReviewBean {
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
        private String status;
        /**
         * Null when the response has no comment object, so check it before reading the score.
         */
        private OrderCommentBean orderComment;

        public String getStatus() {
            return status;
        }

        public OrderCommentBean getOrderComment() {
            return orderComment;
        }

        public static class OrderCommentBean {
            /**
             * The score is a string, not a number, so parse it before using it in a rating widget
             * or in arithmetic.
             */
            private String score;
            private String evaluation;

            public String getScore() {
                return score;
            }

            public String getEvaluation() {
                return evaluation;
            }
        }
    }
}
