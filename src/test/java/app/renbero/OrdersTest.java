/*
 * Drives the order, payment and wallet screens end to end under Robolectric against the stub
 * server in server, asserting both what the screens show and what the server records. Each test
 * signs in a customer, opens a screen directly or through the home drawer, clicks views and
 * dialogs, then waits through until for the asynchronous answer before checking server state such
 * as orderStatus, lastOrderId or lastCheckoutId. The orderForm controller is shared state:
 * openOrderForm fills it, and timeLeadHoldsAfterTheScreenTurns relies on that to recreate the same
 * form. Helpers at the end wrap the repeated flows of picking a delivery slot, applying a code,
 * starting a card checkout and filling the withdraw form.
 */
package app.renbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.HyperPay.receiver.CheckoutBroadcastReceiver;
import app.renbero.Models.Order;
import app.renbero.Models.Product;
import app.renbero.Ui.Activities.ChatActivity;
import app.renbero.Ui.Activities.HomeCustomerActivity;
import app.renbero.Ui.Activities.OrderDetailsActivity;
import app.renbero.Ui.Activities.ProductDetailsActivity;
import app.renbero.Ui.Activities.TransactionsActivity;
import app.renbero.Ui.Activities.UserActionActivity;
import app.renbero.Ui.Activities.UserActionLightActivity;
import app.renbero.Ui.Fragments.DateTimeFragment.DatePickerFragment;
import app.renbero.Ui.Fragments.DateTimeFragment.NewTimePickerFragment;
import app.renbero.WebService.RetrofitWebService;
import app.renbero.dev.Host;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.oppwa.mobile.connect.checkout.dialog.CheckoutActivity;
import com.oppwa.mobile.connect.provider.Transaction;
import com.oppwa.mobile.connect.provider.TransactionType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Gateway;

public class OrdersTest extends AppTest {
    /**
     * User id passed to the stub server when asking about the signed-in CUSTOMER's orders and
     * checkouts, and when acting on an order as that customer.
     */
    private static final int SARA = 1;
    /**
     * Controller of the form last built by openOrderForm, kept so a test can recreate that very
     * activity.
     */
    private ActivityController<UserActionActivity> orderForm;

    // ---- create order

    @Test
    public void createOrderWithHomeServiceAndDiscountReturnsHome() throws IOException {
        UserActionActivity form = openOrderForm();
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_home_service).getVisibility());

        // Quantity: plus twice, then minus past 1 stops at 1.
        form.findViewById(R.id.img_plus).performClick();
        form.findViewById(R.id.img_plus).performClick();
        // Three units make 4500, so one unit costs 1500; the discount below is worked from that
        // unit price.
        assertEquals("3", text(form, R.id.text_quantity));
        assertEquals("4500.00 SAR", text(form, R.id.text_total));
        for (int i = 0; i < 3; i++) form.findViewById(R.id.img_minus).performClick();
        assertEquals("1", text(form, R.id.text_quantity));

        // A good code: 10% of 1500 is 150, capped at the code's limit of 50; the field locks.
        applyCode(form, "WELCOME10");
        // The code check answers asynchronously, so the success dialog is awaited before any field
        // is read.
        until(() -> dialogText().contains(app.getString(R.string.congratulations)));
        dialog().findViewById(R.id.close_dialog).performClick();
        assertFalse(form.findViewById(R.id.editText_promo_code).isEnabled());
        assertEquals("50.00 SAR", text(form, R.id.text_discount));
        // With quantity back at 1: 1500 − 50 = 1450.
        assertEquals("1450.00 SAR", text(form, R.id.text_total));

        pickTomorrowAtTen(form);
        // Choosing home service here is what makes the stored order's home_service 1 below.
        form.findViewById(R.id.radio_yes).performClick();
        ((EditText) form.findViewById(R.id.edittext_note)).setText("Evening light please");
        form.findViewById(R.id.btn_action).performClick();
        until(() -> dialogText().contains(app.getString(R.string.thanks_for_us_app)));

        // The order is read back through the app's own service by the newest id the server holds
        // for this customer.
        Order order = RetrofitWebService.getService(app).GetOrderById(server.lastOrderId(SARA)).execute().body().getOrder();
        assertEquals(101, order.getProduct().getId());
        // A fresh order starts at status 1, the status the details screen shows as New.
        assertEquals(1, order.getStatus());
        assertEquals(50.0, order.getDiscount_amount(), 0.001);
        assertEquals(1, order.getHome_service());
        // The stored time equals the tag the time picker wrote, not the text shown on screen.
        assertEquals("10:00:00", order.getDelivered_time());

        dialog().findViewById(R.id.close_dialog).performClick();
        // The start of the home screen is recorded on the application's shadow, so it is read
        // there.
        assertEquals(HomeCustomerActivity.class.getName(), shadowOf((android.app.Application) app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createOrderRefusesEmptyNoteAndBadCodes() throws IOException {
        UserActionActivity form = openOrderForm();
        // The last order id and the total are kept so the test can prove below that nothing
        // changed.
        int before = server.lastOrderId(SARA);
        String total = text(form, R.id.text_total);

        applyCode(form, "NOPE");
        until(() -> dialogText().contains("The discount code is not valid"));
        applyCode(form, "OLD20");
        until(() -> dialogText().contains("The discount code has expired"));
        // A refused code leaves the field editable, so another code can still be tried.
        assertTrue(form.findViewById(R.id.editText_promo_code).isEnabled());
        assertEquals(total, text(form, R.id.text_total));

        pickTomorrowAtTen(form);
        // The note field is left empty on purpose.
        form.findViewById(R.id.btn_action).performClick();
        Host.run(500);
        assertEquals(app.getString(R.string.required_field), ((EditText) form.findViewById(R.id.edittext_note)).getError().toString());
        // No new order id means the empty note stopped the request before it was sent.
        assertEquals(before, server.lastOrderId(SARA));
    }

    @Test
    public void timeLeadHoldsAfterTheScreenTurns() throws IOException {
        // The picker is opened before recreation so that the restored fragment, not a new one, is
        // found after it.
        openOrderForm().findViewById(R.id.deliveryTimeTxt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // From here form is the new activity instance; the old reference would point at a
        // destroyed screen.
        UserActionActivity form = orderForm.recreate().get();
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 30);
        ((NewTimePickerFragment) shown(form, "timePicker")).onTimeSet(null, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
        assertEquals("0", form.findViewById(R.id.deliveryTimeTxt).getTag());
    }

    // ---- orders list

    @Test
    public void ordersListShowsTabsOpensDetailsAndReloadsOnUpdate() {
        signedIn(CUSTOMER);
        HomeCustomerActivity home = (HomeCustomerActivity) launch(null);
        // The orders screen is reached the way a user does, through the drawer item.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_orders));
        Activity list = Host.next();
        assertEquals(UserActionLightActivity.class, list.getClass());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Current: 504, 503, 502, 501 (newest first); previous: 506, 505.
        until(() -> count(rows) == 4 && texts(list).contains("Plumbing repair visit"));
        list.findViewById(R.id.text_previous_orders).performClick();
        until(() -> count(rows) == 2 && texts(list).contains("Hair styling") && texts(list).contains("Printed photo album"));
        list.findViewById(R.id.text_current_orders).performClick();
        until(() -> count(rows) == 4 && texts(list).contains("Plumbing repair visit"));

        // row() searches only attached children, so the fourth row (501, oldest in the current
        // tab) must be scrolled into view first.
        rows.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        row(list, R.id.recyclerView, "Wedding photography session").performClick();
        // Started for result because the details screen reports back with code 202, which the list
        // handles at the end of this test.
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(OrderDetailsActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The list hands the order on as JSON under str_order; id 501 is the tapped wedding row.
        assertEquals(501, new Gson().fromJson(opened.intent.getStringExtra("str_order"), Order.class).getId());
        // The tapped row stays highlighted with its own status, also on a row recycled from another order.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first attached holder, which is bound to another position, and rebinds it to
        // position 3 so any state left from that other order would show.
        RecyclerView.ViewHolder recycled = rows.getChildViewHolder(rows.getChildAt(0));
        assertNotEquals(3, recycled.getAdapterPosition());
        rows.getAdapter().bindViewHolder(recycled, 3);
        // Order 501 has status 1, so its row must read Order_New however the holder was used
        // before.
        assertEquals(app.getString(R.string.Order_New), ((TextView) recycled.itemView.findViewById(R.id.row_status)).getText().toString());

        // The order changed while its details were open: back with IsUpdate reloads the list.
        assertEquals(null, server.orderAction(SARA, 501, 4, "Plans changed"));
        // The same code and extra the details screen sets on back: 4 current orders less the
        // cancelled 501 leaves 3.
        shadowOf(list).receiveResult(opened.intent, 202, new Intent().putExtra("IsUpdate", true));
        until(() -> count(rows) == 3);
    }

    @Test
    public void ordersListLoadsTheLaterPageInBothTabs() {
        // Another seeded account, one with enough orders to span two pages in each tab.
        signedIn("966500000003");
        HomeCustomerActivity home = (HomeCustomerActivity) launch(null);
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_orders));
        Activity list = Host.next();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // 20 current orders and 17 previous ones, 15 a page.
        until(() -> count(rows) == 15);
        // Scrolling to the last loaded row asks for the next page: 15 + 5 = 20.
        rows.scrollToPosition(14);
        until(() -> count(rows) == 20);
        list.findViewById(R.id.text_previous_orders).performClick();
        until(() -> count(rows) == 15);
        // Same in the previous tab: 15 + 2 = 17.
        rows.scrollToPosition(14);
        until(() -> count(rows) == 17);
    }

    @Test
    public void ordersListBackFromDetailsStillReloadsOnAPush() {
        ActivityController<UserActionLightActivity> list = ordersList();
        RecyclerView rows = list.get().findViewById(R.id.recyclerView);
        // Details opened over the list, then back: the list stops and starts again.
        list.pause().stop().restart().resume();
        assertEquals(null, server.orderAction(SARA, 501, 4, "Plans changed"));
        // A local broadcast on this action, as a push message would send, must still reach the
        // list after its stop and restart.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("app.renbero_FCM-MESSAGE")
                .putExtra("title", "Order #501").putExtra("body", "Cancelled"));
        // 4 current orders less the cancelled 501 = 3.
        until(() -> count(rows) == 3);
    }

    @Test
    public void ordersListLeftBeforeItsAnswerDropsIt() {
        ActivityController<UserActionLightActivity> list = ordersList();
        list.get().findViewById(R.id.text_previous_orders).performClick();
        // Destroyed while the previous-tab request is still out.
        list.destroy();
        // Nothing is asserted: the test passes as long as the answer arriving after destroy raises
        // no error.
        Host.run(1500);
    }

    // ---- order details

    @Test
    public void orderDetailsShowsTimelineAndCancelsWithReason() {
        signedIn(CUSTOMER);
        // Opened by ref_id alone, so the screen loads the order from the server itself.
        OrderDetailsActivity details = start(OrderDetailsActivity.class, new Intent().putExtra("ref_id", 501));
        until(() -> details.findViewById(R.id.btn_cancel).getVisibility() == View.VISIBLE);
        until(() -> texts(details).contains(app.getString(R.string.Awaiting_acceptance)));
        assertTrue(texts(details).contains("New"));

        // No reason: the dialog stays and nothing is sent.
        details.findViewById(R.id.btn_cancel).performClick();
        // Accepting with the reason empty.
        dialog().findViewById(R.id.accept_dialog).performClick();
        Host.run(300);
        assertNotNull(((TextView) dialog().findViewById(R.id.editText_reason)).getError());
        // Status still 1 proves the request was never sent.
        assertEquals(1, server.orderStatus(501));

        ((TextView) dialog().findViewById(R.id.editText_reason)).setText("Plans changed");
        dialog().findViewById(R.id.accept_dialog).performClick();
        // Status 4 is the cancel; the dialog text confirms the screen saw the answer.
        until(() -> server.orderStatus(501) == 4 && dialogText().contains("Cancelled"));
        dialog().findViewById(R.id.close_dialog).performClick();
        assertTrue(texts(details).contains("Plans changed"));
        // A cancelled order can no longer be cancelled, so the button is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.btn_cancel).getVisibility());

        details.onBackPressed();
        assertEquals(202, shadowOf(details).getResultCode());
        // Code 202 with IsUpdate is the pair the orders list reloads on.
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("IsUpdate", false));
    }

    @Test
    public void deliveredOrderReceivedThenRatedOrNotReceivedWithReason() throws IOException {
        signedIn(CUSTOMER);
        // Opened with the JSON the list passes, instead of by ref_id.
        OrderDetailsActivity details = start(OrderDetailsActivity.class, new Intent().putExtra("str_order", orderJson(504)));
        until(() -> details.findViewById(R.id.btn_received).getVisibility() == View.VISIBLE);

        details.findViewById(R.id.btn_chat).performClick();
        Intent chat = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is started with ref_id 16 for this order, not with the order id 504.
        assertEquals(16, chat.getIntExtra("ref_id", -1));

        details.findViewById(R.id.btn_received).performClick();
        dialog().findViewById(R.id.accept_dialog).performClick();
        // Received moves the order to status 8.
        until(() -> server.orderStatus(504) == 8 && dialogText().contains("Received"));
        dialog().findViewById(R.id.close_dialog).performClick();

        // Received and not rated yet: the rate dialog, then the thanks dialog.
        until(() -> dialog().findViewById(R.id.MyRating) != null && dialog().isShowing());
        ((RatingBar) dialog().findViewById(R.id.MyRating)).setRating(4);
        ((EditText) dialog().findViewById(R.id.noteEditText)).setText("Quick and clean");
        dialog().findViewById(R.id.btn_dialog).performClick();
        until(() -> dialogText().contains("Thank you for your rating"));
        // The stored rate is the stars chosen, 4, read back from the server.
        assertEquals(4.0, orderFromServer(504).getRate(), 0.001);

        // Another order reaches 7 (paid from the wallet, started, delivered): not received, with a reason.
        assertEquals(null, server.orderAction(SARA, 502, 5, null));
        assertEquals(null, server.orderAction(14, 502, 6, null));
        assertEquals(null, server.orderAction(14, 502, 7, null));
        OrderDetailsActivity second = start(OrderDetailsActivity.class, new Intent().putExtra("ref_id", 502));
        until(() -> second.findViewById(R.id.btn_notReceived).getVisibility() == View.VISIBLE);
        second.findViewById(R.id.btn_notReceived).performClick();
        ((TextView) dialog().findViewById(R.id.editText_reason)).setText("Nothing arrived");
        dialog().findViewById(R.id.accept_dialog).performClick();
        // Not received with a reason moves the order to status 10.
        until(() -> server.orderStatus(502) == 10);
    }

    // ---- pay an order

    @Test
    public void payWithZeroBalanceGoesStraightToPaid() {
        signedIn(CUSTOMER);
        OrderDetailsActivity details = start(OrderDetailsActivity.class, new Intent().putExtra("ref_id", 502));
        until(() -> details.findViewById(R.id.btn_payed).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.btn_payed).performClick();
        // No card is chosen: accepting alone takes order 502 to paid, status 5.
        dialog().findViewById(R.id.accept_dialog).performClick();
        until(() -> server.orderStatus(502) == 5);
    }

    @Test
    public void payByCheckoutUnpaidLeavesOrderAccepted() {
        signedIn(CUSTOMER);
        OrderDetailsActivity details = start(OrderDetailsActivity.class, new Intent().putExtra("ref_id", 503));
        // Order 503 is to be paid by card for 700.00.
        ShadowActivity.IntentForResult checkout = checkout(details, "700.00");

        // The HyperPay stand-in answers unpaid.
        Activity gateway = Host.next();
        assertEquals(CheckoutActivity.class, gateway.getClass());
        // The gateway activity's own result code and intent are handed back to the details screen
        // unchanged.
        shadowOf(details).receiveResult(checkout.intent, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        Host.run(1000);
        // An unpaid answer leaves the order at status 2.
        assertEquals(2, server.orderStatus(503));
    }

    @Test
    public void paidSyncCheckoutChecksPaymentAndMarksPaid() {
        signedIn(CUSTOMER);
        OrderDetailsActivity details = start(OrderDetailsActivity.class, new Intent().putExtra("ref_id", 503));
        ShadowActivity.IntentForResult checkout = checkout(details, "700.00");
        String checkoutId = checkout.intent.getStringExtra(CheckoutActivity.EXTRA_CHECKOUT_ID);
        // The server records this checkout as paid before the app asks about it.
        assertTrue(Gateway.markPaid(server, checkoutId));
        // A SYNC transaction with the payment's resource path makes the screen check the payment
        // at once.
        shadowOf(details).receiveResult(checkout.intent, CheckoutActivity.RESULT_OK, new Intent()
                .putExtra(CheckoutActivity.CHECKOUT_RESULT_TRANSACTION, new Transaction(TransactionType.SYNC))
                .putExtra(CheckoutActivity.CHECKOUT_RESULT_RESOURCE_PATH, "/v1/checkouts/" + checkoutId + "/payment"));
        until(() -> server.orderStatus(503) == 5);
    }

    @Test
    public void paidCheckoutIsCheckedAfterTheScreenIsRecreatedMeanwhile() {
        signedIn(CUSTOMER);
        ActivityController<OrderDetailsActivity> controller = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(app, OrderDetailsActivity.class).putExtra("ref_id", 503)).setup();
        String checkoutId = checkout(controller.get(), "700.00").intent.getStringExtra(CheckoutActivity.EXTRA_CHECKOUT_ID);
        assertTrue(Gateway.markPaid(server, checkoutId));
        // Recreated between the checkout start and its result.
        controller.recreate();
        // The recorded start belongs to the destroyed instance, so the result goes straight to the
        // new one under request code 242.
        shadowOf(controller.get()).callOnActivityResult(242, CheckoutActivity.RESULT_OK, new Intent()
                .putExtra(CheckoutActivity.CHECKOUT_RESULT_TRANSACTION, new Transaction(TransactionType.SYNC))
                .putExtra(CheckoutActivity.CHECKOUT_RESULT_RESOURCE_PATH, "/v1/checkouts/" + checkoutId + "/payment"));
        until(() -> server.orderStatus(503) == 5);
    }

    @Test
    public void paidAsyncReturnThroughCallbackSchemeMarksPaid() {
        signedIn(CUSTOMER);
        String scheme = app.getString(R.string.checkout_order_callback_scheme);
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://callback?id=x"));
        ResolveInfo target = app.getPackageManager().resolveActivity(back, 0);
        // The callback scheme resolves to the details screen in singleTop, so the return reaches
        // the running instance as a new intent.
        assertEquals(OrderDetailsActivity.class.getName(), target.activityInfo.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, target.activityInfo.launchMode);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(new Intent(
                "com.oppwa.mobile.connect.checkout.dialog.action.ACTION_ON_BEFORE_SUBMIT").setPackage(app.getPackageName()), 0);
        // The receiver for the checkout's before-submit action must be registered in this package.
        assertEquals(CheckoutBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);

        ActivityController<OrderDetailsActivity> controller = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(app, OrderDetailsActivity.class).putExtra("ref_id", 503)).setup();
        ShadowActivity.IntentForResult checkout = checkout(controller.get(), "700.00");
        // An ASYNC transaction is not final when the checkout returns.
        shadowOf(controller.get()).receiveResult(checkout.intent, CheckoutActivity.RESULT_OK, new Intent()
                .putExtra(CheckoutActivity.CHECKOUT_RESULT_TRANSACTION, new Transaction(TransactionType.ASYNC))
                .putExtra(CheckoutActivity.CHECKOUT_RESULT_RESOURCE_PATH, "/v1/checkouts/x/payment"));
        Host.run(500);
        // So the order stays at 2 until the callback comes back.
        assertEquals(2, server.orderStatus(503));

        assertTrue(Gateway.markPaid(server, checkout.intent.getStringExtra(CheckoutActivity.EXTRA_CHECKOUT_ID)));
        // The callback intent arrives as a new intent on the same instance; only then is the
        // payment checked and 503 moved to 5.
        controller.newIntent(back);
        until(() -> server.orderStatus(503) == 5);
    }

    // ---- wallet

    @Test
    public void walletShowsBalanceAndPagesHistory() throws IOException {
        signedIn(CUSTOMER);
        // Eleven pending deposits on top of the seed's three: two pages of ten.
        for (int i = 0; i < 11; i++) RetrofitWebService.getService(app).CreateTransaction("" + (10 + i), "1").execute();
        HomeCustomerActivity home = (HomeCustomerActivity) launch(null);
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_wallet));
        Activity wallet = Host.next();
        assertEquals(TransactionsActivity.class, wallet.getClass());
        until(() -> text(wallet, R.id.text_available_balance).equals("500.00 SAR"));
        assertEquals("150.00 SAR", text(wallet, R.id.text_held_balance));
        // Available plus held: 500 + 150 = 650.
        assertEquals("650.00 SAR", text(wallet, R.id.text_total_balance));

        RecyclerView history = wallet.findViewById(R.id.recycler_view);
        until(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 10);
        // Scrolling to the tenth row asks for the next page: 10 + 4 = 14.
        history.scrollToPosition(9);
        until(() -> history.getAdapter().getItemCount() == 14);
    }

    @Test
    public void walletDepositThroughCheckoutStaysUnpaid() {
        signedIn(CUSTOMER);
        TransactionsActivity wallet = start(TransactionsActivity.class, new Intent());
        until(() -> text(wallet, R.id.text_available_balance).equals("500.00 SAR"));
        wallet.findViewById(R.id.btn_deposit).performClick();
        ((EditText) dialog().findViewById(R.id.edit_dialog_amount)).setText("100");
        // The first close submits the amount; the card type dialog follows.
        dialog().findViewById(R.id.close_dialog).performClick();
        dialog().findViewById(R.id.img_mada).performClick();
        dialog().findViewById(R.id.close_dialog).performClick();
        ShadowActivity.IntentForResult[] checkout = new ShadowActivity.IntentForResult[1];
        // The array lets the lambda keep the started intent for the checks below.
        until(() -> (checkout[0] = shadowOf(wallet).getNextStartedActivityForResult()) != null);
        assertEquals(server.lastCheckoutId(SARA), checkout[0].intent.getStringExtra(CheckoutActivity.EXTRA_CHECKOUT_ID));
        // Deposits return through the wallet's own callback scheme, not the order one.
        assertEquals(app.getString(R.string.scr_checkout_wallet_callback_scheme) + "://callback",
                checkout[0].intent.getStringExtra(CheckoutActivity.EXTRA_SHOPPER_RESULT_URL));

        Activity gateway = Host.next();
        // The gateway's result is handed back as it stands, and the deposit is not paid.
        shadowOf(wallet).receiveResult(checkout[0].intent, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        // A pull to refresh: the deposit is listed, pending, and the balance is as it was.
        wallet.onRefresh();
        // A pending row reads status, amount and a line break, each on its own line.
        until(() -> texts(wallet).contains(app.getString(R.string.TransactionStatusesPending) + "\n100.00 SAR\n"));
        // A pending deposit does not add to the available balance.
        assertEquals("500.00 SAR", text(wallet, R.id.text_available_balance));
    }

    @Test
    public void walletWithdrawRefusedPastBalanceThenWithdrawAndRefund() {
        signedIn(CUSTOMER);
        TransactionsActivity wallet = start(TransactionsActivity.class, new Intent());
        until(() -> text(wallet, R.id.text_available_balance).equals("500.00 SAR"));

        withdraw(wallet, "500.00", "900");
        // 900 is more than the 500 available, so the request is refused.
        until(() -> dialogText().contains("The amount is more than your available balance"));
        dialog().findViewById(R.id.close_dialog).performClick();

        withdraw(wallet, "500.00", "100");
        until(() -> dialogText().contains("Your request has been sent"));
        dialog().findViewById(R.id.close_dialog).performClick();
        // 500 − 100 = 400 once the withdrawal is accepted.
        until(() -> text(wallet, R.id.text_available_balance).equals("400.00 SAR"));

        wallet.findViewById(R.id.btn_refund).performClick();
        dialog().findViewById(R.id.accept_dialog).performClick();
        until(() -> dialogText().contains("Your request has been sent"));
        dialog().findViewById(R.id.close_dialog).performClick();
        // After the refund nothing is left available.
        until(() -> text(wallet, R.id.text_available_balance).equals("0.00 SAR"));
    }

    // ---- helpers

    /** Product details of the wedding session (partner 10, home service), then its order button. */
    private UserActionActivity openOrderForm() throws IOException {
        signedIn(CUSTOMER);
        String product = null;
        // Fetches the partner's product list and keeps product 101 as JSON; if 101 is absent
        // product stays null.
        for (Product p : RetrofitWebService.getService(app).GetProductsList(10, 1, 1, 50).execute().body().getProducts()) {
            if (p.getId() == 101) product = new Gson().toJson(p, Product.class);
        }
        ProductDetailsActivity details = start(ProductDetailsActivity.class, new Intent().putExtra("str_product", product));
        details.findViewById(R.id.btn_action).performClick();
        // The form is built from the intent the product screen started, through a controller, so
        // orderForm can recreate it later.
        orderForm = Robolectric.buildActivity(UserActionActivity.class, shadowOf((android.app.Application) app).getNextStartedActivity()).setup();
        UserActionActivity form = orderForm.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The delivery date starts at today.
        assertEquals(day(0), text(form, R.id.deliveryDateTxt));
        return form;
    }

    /** Sara's orders from the drawer, loaded, with the screen's controller. */
    private ActivityController<UserActionLightActivity> ordersList() {
        signedIn(CUSTOMER);
        HomeCustomerActivity home = (HomeCustomerActivity) launch(null);
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_orders));
        // Built from the started intent through its own controller so tests can drive the list's
        // lifecycle.
        ActivityController<UserActionLightActivity> list = Robolectric.buildActivity(UserActionLightActivity.class,
                shadowOf((android.app.Application) app).getNextStartedActivity()).setup();
        // The wait for 4 rows makes sure the first load is done before a test acts.
        until(() -> count(list.get().findViewById(R.id.recyclerView)) == 4);
        return list;
    }

    /**
     * Today first: a time 30 minutes ahead is not taken (at least 60). The date picker starts at
     * today; tomorrow at 10:00 is taken.
     */
    private void pickTomorrowAtTen(AppCompatActivity form) {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 30);
        form.findViewById(R.id.deliveryTimeTxt).performClick();
        NewTimePickerFragment time = (NewTimePickerFragment) shown(form, "timePicker");
        // Today plus 30 minutes is refused, and the tag holds "0".
        time.onTimeSet(null, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
        time.dismiss();
        assertEquals("0", form.findViewById(R.id.deliveryTimeTxt).getTag());

        form.findViewById(R.id.deliveryDateTxt).performClick();
        DatePickerFragment date = (DatePickerFragment) shown(form, "datePicker");
        // The date picker refuses past days: its minimum is today.
        long min = ((DatePickerDialog) date.getDialog()).getDatePicker().getMinDate();
        assertEquals(day(0), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(min));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar months are zero-based, the same as the listener expects, so the month is passed
        // as read.
        date.onDateSet(null, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.dismiss();
        assertEquals(day(1), text(form, R.id.deliveryDateTxt));

        form.findViewById(R.id.deliveryTimeTxt).performClick();
        time = (NewTimePickerFragment) shown(form, "timePicker");
        time.onTimeSet(null, 10, 0);
        time.dismiss();
        // The accepted time is kept as a tag in the form the server stores, "10:00:00".
        assertEquals("10:00:00", form.findViewById(R.id.deliveryTimeTxt).getTag());
    }

    private static DialogFragment shown(AppCompatActivity a, String tag) {
        // Idling the main looper commits pending fragment transactions, so a just-shown picker can
        // be found; with no fragment under that tag the result is null.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Only fills and taps; the caller waits for the answer.
     */
    private static void applyCode(Activity form, String code) {
        ((EditText) form.findViewById(R.id.editText_promo_code)).setText(code);
        form.findViewById(R.id.btn_apply).performClick();
    }

    /** The pay button, its confirmation and the card type: the checkout intent the app starts. */
    private ShadowActivity.IntentForResult checkout(OrderDetailsActivity details, String amount) {
        until(() -> details.findViewById(R.id.btn_payed).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.btn_payed).performClick();
        // Accept the pay confirmation, choose Visa, then close to go on.
        dialog().findViewById(R.id.accept_dialog).performClick();
        dialog().findViewById(R.id.img_visa).performClick();
        dialog().findViewById(R.id.close_dialog).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The array lets the lambda keep the started intent once it appears.
        until(() -> (started[0] = shadowOf(details).getNextStartedActivityForResult()) != null);
        assertEquals(CheckoutActivity.class.getName(), started[0].intent.getComponent().getClassName());
        // The checkout id must be the newest one the server created for this customer.
        assertEquals(server.lastCheckoutId(SARA), started[0].intent.getStringExtra(CheckoutActivity.EXTRA_CHECKOUT_ID));
        // The amount travels as a string with two decimals, for example "700.00".
        assertEquals(amount, started[0].intent.getStringExtra(CheckoutActivity.EXTRA_AMOUNT));
        assertEquals(app.getString(R.string.checkout_order_callback_scheme) + "://callback",
                started[0].intent.getStringExtra(CheckoutActivity.EXTRA_SHOPPER_RESULT_URL));
        return started[0];
    }

    /** The form starts at the available balance. */
    private static void withdraw(Activity wallet, String available, String amount) {
        wallet.findViewById(R.id.btn_withdraw).performClick();
        // The amount field starts at the available balance, as a string with two decimals.
        assertEquals(available, ((EditText) dialog().findViewById(R.id.edit_dialog_amount)).getText().toString());
        ((EditText) dialog().findViewById(R.id.edit_dialog_amount)).setText(amount);
        ((EditText) dialog().findViewById(R.id.edit_dialog_name)).setText("Sara Ahmed");
        ((EditText) dialog().findViewById(R.id.edit_dialog_swift_code)).setText("RJHISARI");
        ((EditText) dialog().findViewById(R.id.edit_dialog_IBAN)).setText("SA0380000000608010167519");
        ((EditText) dialog().findViewById(R.id.edit_dialog_address1)).setText("Riyadh");
        // The close button submits the form.
        dialog().findViewById(R.id.close_dialog).performClick();
    }

    private Order orderFromServer(int id) throws IOException {
        return RetrofitWebService.getService(app).GetOrderById(id).execute().body().getOrder();
    }

    /** The order as the list hands it on: its JSON under str_order. */
    private String orderJson(int id) throws IOException {
        // Serialised as Order, the same JSON the list puts under str_order.
        return new Gson().toJson(orderFromServer(id), Order.class);
    }

    private static View row(Activity a, int recyclerId, String withText) {
        RecyclerView list = a.findViewById(recyclerId);
        // Only rows attached to the view are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.texts(list.getChildAt(i)).contains(withText)) return list.getChildAt(i);
        }
        // No match fails the test with the text that was searched for.
        throw new AssertionError("no row with " + withText);
    }

    private static int count(RecyclerView list) {
        // Counts 0 before the adapter is set, so until conditions can be polled before the first
        // load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String day(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        // Formatted in Locale.US so the digits stay ASCII whatever the default locale; adding days
        // rolls the month over, so Jan 31 plus 1 gives Feb 1.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }
}
