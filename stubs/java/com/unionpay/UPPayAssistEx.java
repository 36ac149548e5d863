/* Stand-in for UnionPay's control (billing, not served): the wallet is the package com.unionpay; it answers pay_result. */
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

    /**
     * spId and sysProvider go unused here, and the wallet activity is started even when the wallet
     * is absent.
     */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent().setClassName(WALLET, WALLET + ".uppay.PayActivity")
                .putExtra("tn", tn).putExtra("mode", mode);
        activity.startActivityForResult(intent, 10);
        return 0;
    }
}
