// Stand-in for Google Pay (play-services-wallet): the payment request the HyperPay checkout is given; keeps amount and currency.
package com.google.android.gms.wallet;

/**
 * Holds only the total price and currency code; the real request carries the whole Google Pay
 * payment setup.
 */
public final class PaymentDataRequest {

    private String totalPrice;
    private String currencyCode;

    private PaymentDataRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public static final class Builder {
        private final PaymentDataRequest request = new PaymentDataRequest();

        private Builder() {
        }

        public Builder setTotalPrice(String totalPrice) {
            request.totalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            request.currencyCode = currencyCode;
            return this;
        }

        public PaymentDataRequest build() {
            return request;
        }
    }
}
