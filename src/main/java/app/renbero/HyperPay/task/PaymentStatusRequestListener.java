package app.renbero.HyperPay.task;

/**
 * Listens for the result of a payment status request.
 */
public interface PaymentStatusRequestListener {


    /**
     * Called when the payment status was received.
     */
    void onPaymentStatusReceived(String isSuccess);

    /**
     * Called when the payment status request failed.
     */
    void onErrorOccurred();
}
