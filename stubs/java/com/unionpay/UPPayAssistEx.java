/*
 * Stand-in for UnionPay's payment control (billing, not served): the wallet counts as installed only when
 * Android's package manager has it; startPay hands the order to it for a result, which comes back to the
 * activity as the extra pay_result.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class UPPayAssistEx {

    private static final String WALLET = "com.unionpay";

    public static boolean checkWalletInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WALLET, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent().setClassName(WALLET, WALLET + ".uppay.PayActivity")
                .putExtra("tn", tn).putExtra("mode", mode);
        activity.startActivityForResult(intent, 10);
        return 0;
    }
}
