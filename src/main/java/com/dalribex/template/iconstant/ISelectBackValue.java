/*
 * Callback contract that passes string values back to whoever implements it; each method returns
 * nothing.
 */
package com.dalribex.template.iconstant;

public interface ISelectBackValue {

    void getCouponId(String couponId);

    void getTitleValue(String id);

    void getMessageValue(String msg);

}
