package stubserver;

/**
 * Test code alone: the payment gateway's "paid" answer. The server stand-in and the checkout
 * stand-in leave every checkout and deposit unpaid; a test marks one paid here, and the server's
 * next check_payment completes it.
 */
public final class Gateway {

    private Gateway() {
    }

    /** The gateway took the deposit with this checkout id (the payment_token generate_checkout answered). */
    public static boolean markPaid(StubServer server, String checkoutId) {
        synchronized (server) {
            Store store = server.store();
            for (Store.Transaction t : store.transactions) {
                if (t.type == 1 && checkoutId.equals(t.payment_token)) {
                    store.gatewayPaid.add(t.id);
                    return true;
                }
            }
            return false;
        }
    }
}
