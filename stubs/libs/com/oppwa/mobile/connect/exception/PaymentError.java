// Stand-in for the HyperPay (OPPWA) mobile SDK: the error a failed checkout result carries.
package com.oppwa.mobile.connect.exception;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries only a message through a parcel, whereas the real PaymentError also has an error code.
 */
public class PaymentError implements Parcelable {

    private final String errorMessage;

    public PaymentError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorMessage);
    }

    public static final Creator<PaymentError> CREATOR = new Creator<PaymentError>() {
        @Override
        public PaymentError createFromParcel(Parcel in) {
            return new PaymentError(in.readString());
        }

        @Override
        public PaymentError[] newArray(int size) {
            return new PaymentError[size];
        }
    };
}
