/*
 * Stand-in for the evdavan pay SDK's order bean (com.evdavan.pay.bean.EvdavanOrder); the account
 * SDK only passes it on to PayFacade.pay.
 */
package com.evdavan.pay.bean;

public class EvdavanOrder {
}
