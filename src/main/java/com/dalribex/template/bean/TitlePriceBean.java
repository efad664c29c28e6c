/*
 * Mutable pair of display strings, a time and a money amount, set by the caller; both start as
 * null.
 */
package com.dalribex.template.bean;

/**
 * 时租价格标签：时长与价格
 */
public class TitlePriceBean {
    private String money;
    private String time;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
