/*
 * Holds the balance reply: Gson reads the Balance key into the inner Balance class, whose three
 * amounts arrive as strings and are turned into numbers or two-decimal text on demand, with paging
 * beside it.
 */
package app.renbero.WebService.model.response;

import android.text.TextUtils;

import app.renbero.Models.Paging;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class MyBalanceResponse extends RootResponse {

    public class Balance
    {
        private String AvailableBalance;
        private String HeldBalance;
        private String TotalBalance;

        public String getAvailableBalance() {
            return AvailableBalance;
        }

        public void setAvailableBalance(String availableBalance) {
            AvailableBalance = availableBalance;
        }

        /**
         * Null or empty text yields 0.0; anything else goes to Double.parseDouble, which throws
         * NumberFormatException for non-numeric text.
         */
        public Double getAvailableBalanceDouble() {
            if (AvailableBalance == null || TextUtils.isEmpty(AvailableBalance)) {
                return 0.0;
            } else {
                return Double.parseDouble(AvailableBalance);
            }
        }

        /**
         * Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale: "12.5"
         * gives "12.50", "3.456" gives "3.46", and null gives "0.00". Only null is mapped to zero,
         * so an empty string reaches parseDouble and throws.
         */
        public String getAvailableBalanceString() {
            if (AvailableBalance == null) {
                return String.format(Locale.ENGLISH, "%.2f", 0.0);
            } else {
                return String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(AvailableBalance));
            }
        }

        /**
         * Same rule as the available balance: null becomes "0.00", and any other text is parsed
         * and rounded to two decimals.
         */
        public String getHeldBalanceString() {
            if (HeldBalance == null) {
                return String.format(Locale.ENGLISH, "%.2f", 0.0);
            } else {
                return String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(HeldBalance));
            }
        }

        /**
         * Same null-to-"0.00" rule and two-decimal formatting, applied to TotalBalance.
         */
        public String getTotalBalanceString() {
            if (TotalBalance == null) {
                return String.format(Locale.ENGLISH, "%.2f", 0.0);
            } else {
                return String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(TotalBalance));
            }
        }

        public String getHeldBalance() {
            return HeldBalance;
        }

        public void setHeldBalance(String heldBalance) {
            HeldBalance = heldBalance;
        }

        public String getTotalBalance() {
            return TotalBalance;
        }

        public void setTotalBalance(String totalBalance) {
            TotalBalance = totalBalance;
        }
    }

    /**
     * No annotation, so Gson fills it from a JSON key spelled exactly paging.
     */
    public Paging paging;

    @SerializedName("Balance")
    Balance Balance;

    public MyBalanceResponse.Balance getBalance() {
        return Balance;
    }

    public void setBalance(MyBalanceResponse.Balance balance) {
        Balance = balance;
    }



    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }
}
