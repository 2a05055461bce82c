package app.renbero.HyperPay.common;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Checkout settings shared by the payment screens.
 */
public class Constants {

    public static class Config {
        // The cards the payment dialog offers: Visa, MasterCard and mada.
        public static final Set<String> PAYMENT_BRANDS = new LinkedHashSet<>(Arrays.asList("VISA", "MASTER", "MADA"));

        // The amount of the checkout in progress, set just before the checkout opens.
        public static String AMOUNT = "";
    }
}
