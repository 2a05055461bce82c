// Stand-in for the HyperPay (OPPWA) mobile SDK: when the checkout skips the CVV prompt.
package com.oppwa.mobile.connect.checkout.meta;

public enum CheckoutSkipCVVMode {
    NEVER,
    FOR_STORED_CARDS
}
