/*
 * Sends a real-name submission when NetworkManager runs this action. It calls ApiClient with the
 * user id, the token and the name, ID number and contact saved on RealNameAuthFragment, and
 * returns the resulting ApiResult.
 */
package com.evdavan.sdk.ui.login;

import android.content.Context;

import com.evdavan.sdk.bean.ApiResult;
import com.evdavan.sdk.net.ApiClient;
import com.evdavan.sdk.net.NetworkManager;

/**
 * 提交实名认证信息（姓名、证件号、联系方式），结果数据为UserIdentification
 */
final class RealNameCommitTask implements NetworkManager.NetworkAction {
    private final RealNameAuthFragment fragment;
    private final Context context;
    private final String userId;
    private final String token;

    RealNameCommitTask(RealNameAuthFragment fragment, Context context, String userId, String token) {
        this.fragment = fragment;
        this.context = context;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ApiResult onExecuteEvdavanNetworkInterface() {
        // The fragment's saved fields are read when the action runs, not when the task is built,
        // so the values saved last are the ones sent.
        return new ApiClient(context).submitRealName(userId, token, fragment.savedName, fragment.savedId,
                fragment.savedContact);
    }
}
