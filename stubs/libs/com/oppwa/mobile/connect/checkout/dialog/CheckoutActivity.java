// Stand-in for the HyperPay (OPPWA) mobile SDK: the checkout screen; it takes no payment and answers cancelled (unpaid).
package com.oppwa.mobile.connect.checkout.dialog;

import android.app.Activity;
import android.os.Bundle;

/**
 * Holds the request code, result codes and extra names of a checkout. Started for real, it ends at
 * once with RESULT_CANCELED.
 */
public class CheckoutActivity extends Activity {

    public static final int REQUEST_CODE_CHECKOUT = 242;
    public static final int RESULT_OK = 100;
    public static final int RESULT_CANCELED = 101;
    public static final int RESULT_ERROR = 102;

    private static final String PREFIX = "com.oppwa.mobile.connect.checkout.dialog.";
    public static final String CHECKOUT_RESULT_TRANSACTION = PREFIX + "CHECKOUT_RESULT_TRANSACTION";
    public static final String CHECKOUT_RESULT_RESOURCE_PATH = PREFIX + "CHECKOUT_RESULT_RESOURCE_PATH";
    public static final String CHECKOUT_RESULT_ERROR = PREFIX + "CHECKOUT_RESULT_ERROR";

    // Extras of the checkout intent built by CheckoutSettings.
    public static final String EXTRA_CHECKOUT_ID = PREFIX + "EXTRA_CHECKOUT_ID";
    public static final String EXTRA_PAYMENT_BRANDS = PREFIX + "EXTRA_PAYMENT_BRANDS";
    public static final String EXTRA_PROVIDER_MODE = PREFIX + "EXTRA_PROVIDER_MODE";
    public static final String EXTRA_SKIP_CVV_MODE = PREFIX + "EXTRA_SKIP_CVV_MODE";
    public static final String EXTRA_SHOPPER_RESULT_URL = PREFIX + "EXTRA_SHOPPER_RESULT_URL";
    public static final String EXTRA_RECEIVER = PREFIX + "EXTRA_RECEIVER";
    public static final String EXTRA_AMOUNT = PREFIX + "EXTRA_AMOUNT";
    public static final String EXTRA_CURRENCY = PREFIX + "EXTRA_CURRENCY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
