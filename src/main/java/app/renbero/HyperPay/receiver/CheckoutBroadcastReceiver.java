/*
 * Handles the checkout dialog's before-submit broadcast: it reads the checkout ID and sender
 * component from the intent, checks that the sender is in this app's package, and starts that
 * component with the same action, the checkout ID and an aborted flag of false.
 */
package app.renbero.HyperPay.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Answers the checkout's before-submit broadcast by sending it back to the
 * sender component with the transaction left not aborted.
 */
public class CheckoutBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // equals is called on the constant, so a null action is ignored like any other action
        // instead of throwing.
        if ("com.oppwa.mobile.connect.checkout.dialog.action.ACTION_ON_BEFORE_SUBMIT".equals(intent.getAction())) {
            String paymentBrand =
                    intent.getStringExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_PAYMENT_BRAND");
            String checkoutId =
                    intent.getStringExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_CHECKOUT_ID");
            ComponentName senderComponentName = intent.getParcelableExtra(
                    "com.oppwa.mobile.connect.checkout.dialog.EXTRA_SENDER_COMPONENT_NAME"
            );

            // A missing sender component, or one from another package, ends the method without
            // starting anything.
            if (senderComponentName == null
                    || !context.getPackageName().equals(senderComponentName.getPackageName())) {
                return;
            }

            Intent resultIntent = new Intent(
                    "com.oppwa.mobile.connect.checkout.dialog.action.ACTION_ON_BEFORE_SUBMIT"
            );
            // Setting both component and package makes the reply explicit, so it resolves only to
            // the sender.
            resultIntent.setComponent(senderComponentName);
            resultIntent.setPackage(senderComponentName.getPackageName());
            // A receiver's Context is not an Activity, and startActivity from such a context needs
            // FLAG_ACTIVITY_NEW_TASK.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.putExtra("com.oppwa.mobile.connect.checkout.dialog.EXTRA_CHECKOUT_ID", checkoutId);

            // Fixed to false, so this receiver never asks the checkout to abort.
            boolean transactionAborted = false;
            resultIntent.putExtra(
                    "com.oppwa.mobile.connect.checkout.dialog.EXTRA_TRANSACTION_ABORTED",
                    transactionAborted
            );

            // The reply goes back by starting the sender as an activity, not by a broadcast.
            context.startActivity(resultIntent);
        }
    }
}
