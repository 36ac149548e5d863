/* Stand-in for China UMS's unified pay request (billing, not served). */
package com.chinaums.pppay.unify;

public class UnifyPayRequest {

    public String payChannel;
    public String payData;
}
