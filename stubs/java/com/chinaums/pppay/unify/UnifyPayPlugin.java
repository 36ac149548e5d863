/* Stand-in for China UMS's unified pay plug-in (billing, not served): answers unpaid (1000) unless a test sets another code. */
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnifyPayPlugin {

    private static UnifyPayPlugin instance;
    private final Context context;
    private UnifyPayListener listener;
    private String answer = "1000";

    private UnifyPayPlugin(Context context) {
        this.context = context;
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new UnifyPayPlugin(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    /** For tests only: the code the next requests are answered with. */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.i("UnifyPay", "channel " + request.payChannel + " " + request.payData);
        String code = answer;
        // No payment app opens: the listener gets the set code, 1000 unless changed.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onResult(code, "unpaid");
            }
        });
    }
}
