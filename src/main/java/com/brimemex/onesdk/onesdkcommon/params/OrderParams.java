/*
 * Copies a OneSDKOrderParams into the BaseOrderParams form the core expects: the constructor reads
 * each field once, and each init hook returns the stored value.
 */
package com.brimemex.onesdk.onesdkcommon.params;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;

import java.util.HashMap;

public final class OrderParams extends BaseOrderParams {

    private String orderNum;          //订单id
    private int price;                //计费(分)
	private int serverId;             //服务器ID
	private String productId;         //商品id
	private String productName;       //商品的名字
	private String extraGame;         //游戏扩展字符串

    /**
     * Each field is read once here, so assigning a new value in the source order later does not
     * change what these hooks return.
     */
    public OrderParams(OneSDKOrderParams orderParams) {
        orderNum = orderParams.getOrderNum();
        price = orderParams.getPrice();
        serverId = orderParams.getServerId();
        productId = orderParams.getProductId();
        productName = orderParams.getProductName();
        extraGame = orderParams.getExt();
    }

    @Override
    public final String initOrderNum() {
        return orderNum;
    }

    @Override
    public final int initPrice() {
        return price;
    }

    @Override
    public final int initServerId() {
        return serverId;
    }

    @Override
    public final String initProductId() {
        return productId;
    }

    @Override
    public final String initProductName() {
        return productName;
    }

    @Override
    public final String initExtraGame() {
        return extraGame;
    }

    @Override
    protected final HashMap<String, String> initExtraParams(HashMap<String, String> extras) {
        return extras;
    }

}
