/*
 * Stand-in for the evdavan pay SDK's initializer (com.evdavan.pay.PayInitializer): constructing it
 * makes sure the pay module (PayFacade) exists.
 */
package com.evdavan.pay;

public class PayInitializer {

    public PayInitializer() {
        PayFacade.getInstance(null);
    }
}
