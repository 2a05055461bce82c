// Stand-in for the HyperPay (OPPWA) mobile SDK: checkout settings; the intent it builds goes to the stand-in CheckoutActivity with the settings as extras.
package com.oppwa.mobile.connect.checkout.meta;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.wallet.PaymentDataRequest;
import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;
import com.oppwa.mobile.connect.provider.Connect;

import java.util.ArrayList;
import java.util.Set;

/**
 * Keeps only the settings the app sets, while the real CheckoutSettings offers more, such as
 * locale and theme. createCheckoutActivityIntent copies them onto an intent as extras. The amount
 * and currency extras are added only when a Google Pay request has been set.
 */
public class CheckoutSettings {

    private final String checkoutId;
    private final Set<String> paymentBrands;
    private final Connect.ProviderMode providerMode;
    private CheckoutSkipCVVMode skipCVVMode = CheckoutSkipCVVMode.NEVER;
    private String shopperResultUrl;
    private PaymentDataRequest googlePayPaymentDataRequest;

    public CheckoutSettings(String checkoutId, Set<String> paymentBrands, Connect.ProviderMode providerMode) {
        this.checkoutId = checkoutId;
        this.paymentBrands = paymentBrands;
        this.providerMode = providerMode;
    }

    public CheckoutSettings setSkipCVVMode(CheckoutSkipCVVMode skipCVVMode) {
        this.skipCVVMode = skipCVVMode;
        return this;
    }

    public CheckoutSettings setShopperResultUrl(String shopperResultUrl) {
        this.shopperResultUrl = shopperResultUrl;
        return this;
    }

    public CheckoutSettings setGooglePayPaymentDataRequest(PaymentDataRequest request) {
        this.googlePayPaymentDataRequest = request;
        return this;
    }

    /**
     * The receiver is the app's component that answers the checkout's before-submit broadcast.
     */
    public Intent createCheckoutActivityIntent(Context context, ComponentName receiver) {
        Intent intent = new Intent(context, CheckoutActivity.class);
        intent.putExtra(CheckoutActivity.EXTRA_CHECKOUT_ID, checkoutId);
        intent.putStringArrayListExtra(CheckoutActivity.EXTRA_PAYMENT_BRANDS, new ArrayList<>(paymentBrands));
        intent.putExtra(CheckoutActivity.EXTRA_PROVIDER_MODE, providerMode.name());
        intent.putExtra(CheckoutActivity.EXTRA_SKIP_CVV_MODE, skipCVVMode.name());
        intent.putExtra(CheckoutActivity.EXTRA_SHOPPER_RESULT_URL, shopperResultUrl);
        intent.putExtra(CheckoutActivity.EXTRA_RECEIVER, receiver);
        if (googlePayPaymentDataRequest != null) {
            intent.putExtra(CheckoutActivity.EXTRA_AMOUNT, googlePayPaymentDataRequest.getTotalPrice());
            intent.putExtra(CheckoutActivity.EXTRA_CURRENCY, googlePayPaymentDataRequest.getCurrencyCode());
        }
        return intent;
    }
}
