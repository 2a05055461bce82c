// Stand-in for the HyperPay (OPPWA) mobile SDK: builds the Google Pay request (the stand-in keeps amount and currency only).
package com.oppwa.mobile.connect.checkout.dialog;

import com.google.android.gms.wallet.PaymentDataRequest;

public class GooglePayHelper {

    public static PaymentDataRequest.Builder preparePaymentDataRequestBuilder(String amount, String currencyCode,
            String merchantId, Integer[] allowedPaymentMethods, Integer[] allowedCardNetworks) {
        return PaymentDataRequest.newBuilder()
                .setTotalPrice(amount)
                .setCurrencyCode(currencyCode);
    }
}
