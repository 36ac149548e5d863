/* Stand-in for China UMS's unified pay answer (billing, not served). */
package com.chinaums.pppay.unify;

public interface UnifyPayListener {

    void onResult(String resultCode, String resultInfo);
}
