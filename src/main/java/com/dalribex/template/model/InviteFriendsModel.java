/*
 * Binds the /customer/inviteFriends path to a parser that yields an InviteFriendsBean. The three
 * constructor arguments go straight to AbstractStrPostModel.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.InviteFriendsBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

public class InviteFriendsModel extends AbstractStrPostModel {
    public InviteFriendsModel(InterfaceLoadData load, Object loadType,
            int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/customer/inviteFriends";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Each getParserInterface call makes a new MyResponse. That parser returns the bean
            // from getBean typed as Object, for the receiver to cast.
            return getBean(result, gson, InviteFriendsBean.class);


        }

    }
}
