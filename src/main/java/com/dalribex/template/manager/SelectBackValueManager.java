/*
 * Relays string values through one process-wide instance, created eagerly. Whoever registers an
 * ISelectBackValue receives each message, title or coupon id passed to the three forwarding
 * methods.
 */
package com.dalribex.template.manager;

import com.dalribex.template.iconstant.ISelectBackValue;

public class SelectBackValueManager{
    private ISelectBackValue mListener;
    private static final SelectBackValueManager manager=new SelectBackValueManager();
    private SelectBackValueManager() {

    }
    public static SelectBackValueManager getInstance() {
        return manager;

    }
    /**
     * Holds one listener at a time, so a new call replaces the old one. Passing null makes the
     * forwarding methods drop their values.
     */
    public void setSelectBackValueListener(ISelectBackValue listener) {
        this.mListener=listener;

    }
    public void getMessageValue(String strValue){
		if(mListener!=null){
			mListener.getMessageValue(strValue);
		}
   
    }
    public void getTitleValue(String title){
		if(mListener!=null){
			mListener.getTitleValue(title);
		}
    }

	public void getCouponId(String evcouponid) {
		if(mListener!=null){
			mListener.getCouponId(evcouponid);
		}
	}
}
