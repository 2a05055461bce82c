package app.renbero.HyperPay.task;

/**
 * Listens for the result of a checkout ID request.
 */
public interface CheckoutIdRequestListener {

    /**
     * Called when checkout ID was received.
     */
    void onCheckoutIdReceived(String checkoutId);
}
