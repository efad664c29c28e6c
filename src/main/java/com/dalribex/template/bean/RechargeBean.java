/*
 * Recharge-info response: the balance plus a list of recharge tiers, each a pair of strings.
 */
package com.dalribex.template.bean;

import java.util.List;

/**
 * 充值信息：账户余额与充值赠送档位（/sysSetting/rechargeInfo）
 */
public class RechargeBean {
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
         * The balance is a string, not a number, so callers parse it before comparing or adding.
         */
        private String remainMoney;
        /**
         * Null when absent; each element is one tier.
         */
        private List<RechargePresentListBean> rechargePresentList;

        public String getRemainMoney() {
            return remainMoney;
        }

        public List<RechargePresentListBean> getRechargePresentList() {
            return rechargePresentList;
        }

        /**
         * Both amounts in a tier are strings; parse both before computing a total, e.g. rec 100
         * and pre 20 give 120.
         */
        public static class RechargePresentListBean {
            // 充值金额
            private String rec;
            // 赠送金额
            private String pre;

            public String getRec() {
                return rec;
            }

            public String getPre() {
                return pre;
            }
        }
    }
}
