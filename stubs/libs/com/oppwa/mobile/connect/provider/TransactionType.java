// Stand-in for the HyperPay (OPPWA) mobile SDK: whether a transaction's result is known at once (SYNC) or after a redirect (ASYNC).
package com.oppwa.mobile.connect.provider;

public enum TransactionType {
    SYNC,
    ASYNC
}
