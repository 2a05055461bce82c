// Stand-in for the HyperPay (OPPWA) mobile SDK: only the provider modes the checkout settings take.
package com.oppwa.mobile.connect.provider;

public class Connect {

    public enum ProviderMode {
        TEST,
        LIVE
    }
}
