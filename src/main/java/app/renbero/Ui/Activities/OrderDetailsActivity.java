/*
 * Shows one order's details and lets the signed-in customer or partner move it through its status
 * workflow, from accepting and paying to delivering, receiving and rating. The order arrives
 * either as JSON in the launching intent, which is drawn at once and then refreshed, or as a
 * ref_id that is fetched from the server. Every fetch or update result goes through
 * SetValueToView, which first hides every action control and then shows only those that fit the
 * user type and current status. Action buttons open confirmation dialogs that end in
 * UpdateOrderStatusById. Payment runs through AddTransactionsDeposit, the checkout activity and
 * CheckPayment, sharing ID and isCheck, which survive recreation through the saved state. A local
 * broadcast receiver shows incoming push messages and reloads the order, and IsUpdate tells the
 * caller on back whether anything changed.
 */
package app.renbero.Ui.Activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.InstallCallback;
import app.renbero.CallBack.InstallTwoStringCallback;
import app.renbero.CallBack.InstallTwoValueCallback;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.HyperPay.common.Constants;
import app.renbero.HyperPay.receiver.CheckoutBroadcastReceiver;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Manager.SoundNotificationManager;
import app.renbero.Models.Install.User;
import app.renbero.Models.Order;
import app.renbero.Models.OrderStatus;
import app.renbero.Models.Transaction;
import app.renbero.R;
import app.renbero.Ui.Adapters.AdapterStatus;
import app.renbero.WebService.model.response.MyBalanceResponse;
import app.renbero.WebService.model.response.OrderResponse;
import app.renbero.WebService.model.response.TransactionResponse;

import com.bumptech.glide.Glide;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.gson.Gson;
import com.oppwa.mobile.connect.checkout.dialog.GooglePayHelper;
import com.oppwa.mobile.connect.checkout.meta.CheckoutSettings;
import com.oppwa.mobile.connect.checkout.meta.CheckoutSkipCVVMode;
import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.provider.Connect;
import com.oppwa.mobile.connect.provider.TransactionType;

import java.util.List;

import retrofit2.Response;

/**
 * The activity is its own click listener and refresh listener. Every action button, the chat text
 * and the partner avatar route into onClick, which dispatches on the view id.
 */
public class OrderDetailsActivity extends AppCompatActivity implements View.OnClickListener, RecyclerRefreshLayout.OnRefreshListener {
    /**
     * The key under which onSaveInstanceState stores resourcePath; it also stores ID and isCheck,
     * which onCreate restores for a checkout that outlives this instance.
     */
    private static String STATE_RESOURCE_PATH = "STATE_RESOURCE_PATH";
    /**
     * Filled from the checkout result in onActivityResult. It is written to the saved state, but
     * only logged otherwise.
     */
    protected String resourcePath;

    /**
     * Stays null until the intent JSON is parsed or the first fetch returns. Most handlers test it
     * before using its id.
     */
    private Order order = null;
    /**
     * Read once from preferences in initSetUp. Its type decides whether SetValueToView shows the
     * customer or the partner controls.
     */
    private User user = null;
    /**
     * The order id taken from the intent when no JSON order was passed. A value of -1 means
     * neither extra was supplied, and then nothing is loaded.
     */
    private int ref_id = -1;
    private ConnectionManager connectionManager;
    private Button btn_accept;
    private Button btn_reject;
    private Button btn_cancel;
    private Button btn_delivered;
    private Button btn_notDelivered;
    private Button btn_received;
    private Button btn_notReceived;
    private Button btn_chat;
    private ImageView row_img;
    private ImageView row_avatar;
    private RatingBar ratingBar;
    private TextView text_notes;
    private TextView toolbarNameTxt;
    private TextView text_date;
    private TextView text_time;
    private TextView row_name;
    private TextView text_category;
    private TextView text_price;
    private TextView text_total;
    private TextView row_description;
    private TextView text_reason;
    private TextView text_table_reason;
    private TextView text_user_name;
    private TextView text_table_detials_user;
    private LinearLayout layout_rason;
    private RecyclerRefreshLayout swipeRefreshLayout;
    private View layout;
    private FrameLayout layout_loading_white;
    private AdapterStatus adapterStatus;
    private RecyclerView recyclerView;
    private SoundNotificationManager soundNotificationManager;
    /**
     * Turns true when a push message arrives or when a status update returns a status object.
     * onBackPressed then reports a result so the caller can reload.
     */
    private boolean IsUpdate = false;
    /**
     * Receives push messages relayed as local broadcasts. It waits 1000 ms, then shows the title
     * and body in a top dialog and plays the bell sound. When that dialog reports back, it reloads
     * the current order and, for a signed-in user, passes the callback and original intent on to
     * RootManager.GotoNotificationClick.
     */
    private BroadcastReceiver mHander = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String title = intent.getStringExtra("title");
            final String body = intent.getStringExtra("body");
            // A fresh sound manager is created for each message, just before the delayed runnable
            // uses it.
            soundNotificationManager = new SoundNotificationManager(OrderDetailsActivity.this);
            // The no-argument Handler binds to the current thread's looper. LocalBroadcastManager
            // delivers on the main thread, so the dialog is shown on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Set as soon as the message is shown, before the user acts on the dialog.
                    IsUpdate = true;
                    DialogManager.showCustomErrorDialogTop(OrderDetailsActivity.this, title, body, new InstallCallback() {
                        @Override
                        public void onStatusDone(String callback) {
                            // In the ref_id flow the order is still null until the first fetch
                            // returns, so no reload is possible yet.
                            if (order != null) {
                                GetOrderById(order.getId());
                            }
                            if (PreferenceUser.User(OrderDetailsActivity.this) != null) {
                                RootManager.GotoNotificationClick(callback, OrderDetailsActivity.this, intent);
                            }
                        }
                    });
                    soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);

                }
            }, 1000);

        }
    };
    private TextView text_user_chat;
    private LinearLayout layout_home_service;
    private LinearLayout layout_discount;
    private TextView text_discount;
    private TextView text_price_total;
    private Button btn_payed;
    private Button btn_inProgress;
    /**
     * Filled by GetMyBalanceWebSevice from the server's available balance and compared with the
     * order total.
     */
    private double Mybalance = 0.0;
    /**
     * Refreshed from order.getBalanceString() on every render. PayedOrder compares it as text with
     * "0.00", so "0" or "0.0" would take the payment path. It is also the amount sent to
     * AddTransactionsDeposit.
     */
    private String MybalanceString = "0.00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending transaction id and the check flag. If the activity is recreated
        // while the checkout screen is open, the returning result or callback still checks the
        // right transaction, and checks it only once.
        if (savedInstanceState != null) {
            ID = savedInstanceState.getInt("ID", -1);
            isCheck = savedInstanceState.getBoolean("isCheck");
        }

        // Applies the app language before the layout is inflated, so inflated strings already use
        // it.
        AppLanguage.setContentLang(this);
        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander,
                new IntentFilter("app.renbero_FCM-MESSAGE"));

        // The layout must be set before initSetUp, because initSetUp resolves every view with
        // findViewById.
        setContentView(R.layout.activity_detials_order);

        initSetUp();
    }

    /**
     * Binds views, wires listeners, and then starts loading the order. It must run after
     * setContentView and before any render, since SetValueToView uses the view fields without null
     * checks.
     */
    private void initSetUp() {
        connectionManager = new ConnectionManager(OrderDetailsActivity.this);
        user = PreferenceUser.User(OrderDetailsActivity.this);
        // find all view by ID
        {
            layout = findViewById(R.id.layout);
            layout.setOnClickListener(this);
            swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
            // The refresh callback is this activity's own onRefresh, which delays and then
            // re-fetches the order.
            swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
            toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
            toolbarNameTxt.setVisibility(View.VISIBLE);
            layout_loading_white = findViewById(R.id.layout_loading_white);
            // The white loading overlay starts hidden. Only the ref_id path shows it, and
            // GetOrderById hides it again when the response arrives.
            layout_loading_white.setVisibility(View.GONE);
            text_date = findViewById(R.id.text_date);
            text_time = findViewById(R.id.text_time);
            row_name = findViewById(R.id.row_name);
            text_category = findViewById(R.id.text_category);
            text_price = findViewById(R.id.text_price);
            text_total = findViewById(R.id.text_total);
            recyclerView = findViewById(R.id.recyclerView);
            row_img = findViewById(R.id.row_img);
            row_description = findViewById(R.id.row_description);
            text_notes = findViewById(R.id.text_notes);
            ratingBar = findViewById(R.id.ratingBar);
            btn_accept = findViewById(R.id.btn_accept);
            btn_reject = findViewById(R.id.btn_reject);
            btn_cancel = findViewById(R.id.btn_cancel);
            btn_payed = findViewById(R.id.btn_payed);
            btn_inProgress = findViewById(R.id.btn_inProgress);
            layout_home_service = findViewById(R.id.layout_home_service);
            // Hidden until SetValueToView sees a non-zero home service flag.
            layout_home_service.setVisibility(View.GONE);
            layout_discount = findViewById(R.id.layout_discount);
            text_discount = findViewById(R.id.text_discount);
            text_price_total = findViewById(R.id.text_price_total);
            // Hidden until SetValueToView finds a non-zero discount.
            layout_discount.setVisibility(View.GONE);
            btn_delivered = findViewById(R.id.btn_delivered);
            btn_received = findViewById(R.id.btn_received);
            btn_notDelivered = findViewById(R.id.btn_notDelivered);
            btn_notReceived = findViewById(R.id.btn_notReceived);
            btn_chat = findViewById(R.id.btn_chat);
            text_reason = findViewById(R.id.text_reason);
            text_table_reason = findViewById(R.id.text_table_reason);
            layout_rason = findViewById(R.id.layout_rason);
            ImageView image_toolbar_start = findViewById(R.id.image_toolbar_start);
            // The toolbar back icon goes through onBackPressed, so the IsUpdate result is
            // delivered here too.
            image_toolbar_start.setOnClickListener(view -> onBackPressed());
            text_table_detials_user = findViewById(R.id.text_table_detials_user);
            text_user_name = findViewById(R.id.text_user_name);
            text_user_chat = findViewById(R.id.text_user_chat);
            row_avatar = findViewById(R.id.row_avatar);

        }
        // button on Click
        {
            // All buttons share onClick. The partner avatar is wired separately, and only for
            // customers, in SetBottomShowToUser.
            btn_accept.setOnClickListener(this::onClick);
            btn_reject.setOnClickListener(this::onClick);
            btn_cancel.setOnClickListener(this::onClick);
            btn_delivered.setOnClickListener(this::onClick);
            btn_received.setOnClickListener(this::onClick);
            btn_notDelivered.setOnClickListener(this::onClick);
            btn_notReceived.setOnClickListener(this::onClick);
            btn_payed.setOnClickListener(this::onClick);
            btn_inProgress.setOnClickListener(this::onClick);
            btn_chat.setOnClickListener(this::onClick);
            text_user_chat.setOnClickListener(this::onClick);
        }
        // get values
        {
            // The JSON path draws the cached copy immediately so the screen is not empty, then
            // fetches the current version by the same id.
            String str_order = getIntent().getStringExtra("str_order");
            if (!TextUtils.isEmpty(str_order)) {
                order = new Gson().fromJson(str_order, Order.class);
                SetValueToView(order);
                GetOrderById(order.getId());
            } else {
                ref_id = getIntent().getIntExtra("ref_id", -1);
                // With no JSON and no ref_id, no request is made and the screen keeps its empty
                // layout.
                if (ref_id != -1) {
                    layout_loading_white.setVisibility(View.VISIBLE);
                    GetOrderById(ref_id);
                }
            }
        }
    }

    /**
     * Builds the status timeline from the order's status entries, then appends one placeholder
     * step with id 0 that names what the order waits for next. The placeholder reuses the first
     * entry's created_at date. For example, an Order_InProgress order with three entries gets a
     * fourth entry reading Awaiting_Delivered. Statuses not matched below get no placeholder.
     */
    private void setupRecycler(Order order) {
        List<OrderStatus> orderStatuses = order.getOrderStatuses();
        // The single-entry test comes before any status test. A one-entry list therefore always
        // gets Awaiting_acceptance, whatever the status says.
        if (orderStatuses.size() == 1) {
            // set order status Awaiting acceptance
            orderStatuses.add(new OrderStatus(0, orderStatuses.get(0).getCreated_at(), getResources().getString(R.string.Awaiting_acceptance)));
        } else {
            if (order.getStatus() == RootManager.Order_Accept) {
                // set order status Awaiting payed
                orderStatuses.add(new OrderStatus(0, orderStatuses.get(0).getCreated_at(), getResources().getString(R.string.Awaiting_Payed)));
            } else {
                if (order.getStatus() == RootManager.Order_Payed) {
                    orderStatuses.add(new OrderStatus(0, orderStatuses.get(0).getCreated_at(), getResources().getString(R.string.Awaiting_Start_Progress)));
                } else {
                    if (order.getStatus() == RootManager.Order_InProgress) {
                        orderStatuses.add(new OrderStatus(0, orderStatuses.get(0).getCreated_at(), getResources().getString(R.string.Awaiting_Delivered)));
                    } else {
                        if (order.getStatus() == RootManager.Order_Delivered) {
                            orderStatuses.add(new OrderStatus(0, orderStatuses.get(0).getCreated_at(), getResources().getString(R.string.Awaiting_Received)));
                        } else {
                            if (order.getStatus() == RootManager.Order_NotReceived) {
                                orderStatuses.add(new OrderStatus(0, orderStatuses.get(0).getCreated_at(), getResources().getString(R.string.Awaiting_Reply_admin)));
                            }
                        }
                    }
                }
            }
        }
        // A new adapter is built on every render and replaces the previous one, so repeated
        // refreshes do not stack rows in the view.
        adapterStatus = new AdapterStatus(OrderDetailsActivity.this, orderStatuses, R.layout.row_item_status);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(OrderDetailsActivity.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapterStatus);

    }

    /**
     * Redraws the whole screen from the given order. It is called after the intent parse, every
     * fetch, a successful rating and a successful status update. It starts by hiding every action
     * control because the SetBottomShow methods below only make controls visible, never hide them.
     */
    private void SetValueToView(Order order) {
        SetBottomHidden();
        // Captured here so the pay flow later uses the balance of the most recently drawn order.
        MybalanceString = order.getBalanceString();
        toolbarNameTxt.setText("" + getResources().getString(R.string.Details));
        text_time.setText("" + order.getDelivered_time());
        text_date.setText("" + order.getDelivered_date());
        // Builds one line from quantity, the quantity label, unit price and currency label, in
        // that order.
        text_price.setText(order.getQuantity() + " " + getResources().getString(R.string.Quantity)
                + order.getPrice() + " " + getResources().getString(R.string.SAR));
        text_total.setText(order.getTotalString() + " " + getResources().getString(R.string.SAR));
        if (TextUtils.isEmpty(order.getNote())) {
            text_notes.setText("" + getResources().getString(R.string.note_not_have));
        } else {
            text_notes.setText("" + order.getNote());
        }
        if (order.getProduct() != null) {
            row_description.setText("" + order.getProduct().getDescription());
            row_name.setText("" + order.getProduct().getName());
            text_category.setText("" + order.getProduct().getCategory_name());
            // Only the first media file is shown. A failed image load falls back to the no_image
            // drawable.
            if (order.getProduct().getMedia() != null && order.getProduct().getMedia().size() > 0) {
                Glide.with(this).load("" + order.getProduct().getMedia().get(0).getFile()).error(R.drawable.no_image).into(row_img);
            }
        }
        if (order.getHome_service() != 0) {
            layout_home_service.setVisibility(View.VISIBLE);
        } else {
            layout_home_service.setVisibility(View.GONE);
        }
        setupRecycler(order);
        // The discount row appears only for a non-null, non-zero amount. For example, 0.0 passes
        // both string checks, because its text is "0.0", but fails the numeric check and stays
        // hidden. With amount 100 and discount 12.5, the row shows "12.50" and "100.00", each
        // followed by the currency label.
        if (order.getDiscount_amount() != null && !TextUtils.isEmpty("" + order.getDiscount_amount())
                && !TextUtils.equals("0", "" + order.getDiscount_amount()) && order.getDiscount_amount() != 0) {
            layout_discount.setVisibility(View.VISIBLE);
            // String.format uses the device's default locale, so the decimal separator follows it.
            String s_amount = String.format("%.2f", order.getAmount());
            String s_discount_amount = String.format("%.2f", order.getDiscount_amount());
            text_discount.setText(s_discount_amount + " " + getResources().getString(R.string.SAR));
            text_price_total.setText(s_amount + " " + getResources().getString(R.string.SAR));
        }
        // Customers get the customer controls. Any other user type gets the partner controls.
        if (user.getType() == RootManager.UserTypesCustomer) {
            SetBottomShowToUser(order);
        } else {
            SetBottomShowToPartner(order);
        }
        // Chat is offered only once the order has moved past new, rejected, cancelled, accepted
        // and paid.
        if (order.getStatus() != RootManager.Order_New && order.getStatus() != RootManager.Order_Rejected && order.getStatus() != RootManager.Order_Cancelled && order.getStatus() != RootManager.Order_Payed && order.getStatus() != RootManager.Order_Accept)
            btn_chat.setVisibility(View.VISIBLE);
        // Reject and cancel reasons share one view. Because the cancel block runs second, it wins
        // when both reasons are present.
        if (!TextUtils.isEmpty(order.getReject_reason())) {
            text_reason.setVisibility(View.VISIBLE);
            text_table_reason.setText("" + getResources().getString(R.string.reject_reason));
            layout_rason.setVisibility(View.VISIBLE);
            text_reason.setText("" + order.getReject_reason());
        }
        if (!TextUtils.isEmpty(order.getCancel_reason())) {
            text_reason.setVisibility(View.VISIBLE);
            text_table_reason.setText("" + getResources().getString(R.string.cancel_reason));
            layout_rason.setVisibility(View.VISIBLE);
            text_reason.setText("" + order.getCancel_reason());
        }
        // A positive rating is shown as stars. A zero rating makes a customer viewing a Received
        // order see the rate dialog, and it reappears on each render while the rating stays zero.
        if (order.getRate() != null) {
            if (order.getRate() != null) {
                // Parsing through toString accepts whatever numeric type the model uses for the
                // rate.
                float rate = Float.parseFloat(order.getRate().toString());
                if (rate > 0) {
                    ratingBar.setRating(rate);
                    ratingBar.setVisibility(View.VISIBLE);
                } else {
                    if (user.getType() == RootManager.UserTypesCustomer) {
                        if (order.getStatus() == RootManager.Order_Received) {
                            DialogManager.showRateDialogBottom(OrderDetailsActivity.this, new InstallTwoValueCallback() {
                                @Override
                                public void onStatusDone(int rate, String review) {
                                    // An empty review sends nothing, so the order stays unrated.
                                    if (!TextUtils.isEmpty(review)) {
                                        RateOrderByCustomerWebService(rate, review);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the partner-side controls for the current status: New gives accept and reject, Payed
     * gives start work, and InProgress gives delivered and not delivered. It also fills the
     * counterpart panel with the customer's name and avatar.
     */
    private void SetBottomShowToPartner(Order order) {
        if (order.getStatus() == RootManager.Order_New) {
            btn_accept.setVisibility(View.VISIBLE);
            btn_reject.setVisibility(View.VISIBLE);
        } else {
            if (order.getStatus() == RootManager.Order_Payed) {
                btn_inProgress.setVisibility(View.VISIBLE);
            } else {
                if (order.getStatus() == RootManager.Order_InProgress) {
                    btn_delivered.setVisibility(View.VISIBLE);
                    btn_notDelivered.setVisibility(View.VISIBLE);
                }
            }
        }
        // The avatar is loaded only when present. On a load error it falls back to the default
        // profile icon.
        if (order.getUser().getAvatar() != null) {
            Glide.with(this).load("" + order.getUser().getAvatar()).error(R.drawable.ic_user_profile_svg).into(row_avatar);
        }
        text_table_detials_user.setText("" + getResources().getString(R.string.UserDetails));
        text_user_name.setText("" + order.getUser().getName());


    }

    /**
     * Shows the customer-side controls: New gives cancel, Accept gives pay, and Delivered gives
     * received and not received. The counterpart panel shows the partner, and tapping the avatar
     * opens the partner's profile.
     */
    private void SetBottomShowToUser(Order order) {
        if (order.getStatus() == RootManager.Order_New) {
            btn_cancel.setVisibility(View.VISIBLE);
        } else {
            if (order.getStatus() == RootManager.Order_Accept) {
                btn_payed.setVisibility(View.VISIBLE);
            } else {
                if (order.getStatus() == RootManager.Order_Delivered) {
                    btn_received.setVisibility(View.VISIBLE);
                    btn_notReceived.setVisibility(View.VISIBLE);
                }
            }
        }
        text_table_detials_user.setText("" + getResources().getString(R.string.PartnerDetails));
        text_user_name.setText("" + order.getFreelancer().getName());
        if (order.getFreelancer().getAvatar() != null) {
            Glide.with(this).load("" + order.getFreelancer().getAvatar()).error(R.drawable.ic_user_profile_svg).into(row_avatar);
        }
        row_avatar.setOnClickListener(this::onClick);
    }

    /**
     * Resets every status-dependent control to GONE. It must run before the SetBottomShow methods,
     * because they only switch controls on, and a control left visible from an earlier status
     * would otherwise stay on screen.
     */
    private void SetBottomHidden() {
        btn_accept.setVisibility(View.GONE);
        btn_reject.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
        btn_delivered.setVisibility(View.GONE);
        btn_received.setVisibility(View.GONE);
        btn_notDelivered.setVisibility(View.GONE);
        btn_notReceived.setVisibility(View.GONE);
        btn_chat.setVisibility(View.GONE);
        text_reason.setVisibility(View.GONE);
        layout_rason.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
        btn_payed.setVisibility(View.GONE);
        btn_inProgress.setVisibility(View.GONE);
    }

    /**
     * Sends the customer's rating and review for the current order. Only a 200 response with
     * status "success" shows the thanks dialog, with a default message when the server gives none.
     * When an order comes back, it replaces the field and is redrawn, so the stars appear and the
     * rate prompt stops.
     */
    private void RateOrderByCustomerWebService(double rate, String review) {
        connectionManager.CreateNewRateOrder(order.getId(), rate, review, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                if (res.code() == RootManager.RESPONSE_CODE_OK) {
                    String status = ((OrderResponse) res.body()).getStatus().getStatus();
                    if ("success".equals(status)) {
                        String message = ((OrderResponse) res.body()).getStatus().getMessageList();
                        if (TextUtils.isEmpty(message)) {
                            message = getResources().getString(R.string.thanks_for_rate);
                        }
                        DialogManager.showThanksRateDialog(OrderDetailsActivity.this, getResources().getString(R.string.info), message);
                        if (((OrderResponse) res.body()).getOrder() != null) {
                            order = ((OrderResponse) res.body()).getOrder();
                            SetValueToView(order);
                        }
                    }
                }
            }
        });
    }

    /**
     * btn_chat and text_user_chat both open the chat. row_avatar only receives clicks when the
     * customer controls wired it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_accept:
                AcceptOrder();
                break;
            case R.id.btn_reject:
                RejectOrder();
                break;
            case R.id.btn_cancel:
                CancelOrder();
                break;
            case R.id.btn_delivered:
                DeliveredOrder();
                break;
            case R.id.btn_notDelivered:
                NotDeliveredOrder();
                break;
            case R.id.btn_received:
                ReceivedOrder();
                break;
            case R.id.btn_notReceived:
                NotReceivedOrder();
                break;
            case R.id.btn_chat:
                OpenChatOrder();
                break;
            case R.id.row_avatar:
                GoToProfilePartner();
                break;
            case R.id.text_user_chat:
                OpenChatOrder();
                break;
            case R.id.btn_payed:
                PayedOrder();
                break;
            case R.id.btn_inProgress:
                InProgressOrder();
                break;
        }
    }

    /**
     * Opens the partner profile, passing the partner id and the whole partner serialised with
     * Gson. Nothing happens while the order or its freelancer is missing.
     */
    private void GoToProfilePartner() {
        if (order != null && order.getFreelancer() != null) {
            User partner = order.getFreelancer();
            String partnerString = new Gson().toJson(partner, User.class);
            Intent intent = new Intent(getApplicationContext(), UserActionActivity.class);
            intent.putExtra("actionIntent", getResources().getString(R.string.ShowProfilePartner));
            intent.putExtra("partner_id", partner.getId());
            intent.putExtra("str_partner", partnerString);
            startActivity(intent);
        }
    }

    /**
     * The customer's not-received flow asks for a reason. Any non-empty text is sent in the
     * cancel_reason slot, and an empty reply sends nothing.
     */
    private void NotReceivedOrder() {
        DialogManager.showRejectCancelOrderDialog(OrderDetailsActivity.this,
                getResources().getString(R.string.NotReceivedOrder),
                getResources().getString(R.string.Msg_Order_NotReceived),
                getResources().getString(R.string.yes),
                new InstallCallback() {
                    @Override
                    public void onStatusDone(String callback) {
                        if (!TextUtils.isEmpty(callback)) {
                            // The argument order is status, cancel_reason, reject_reason, so this
                            // text travels as the cancel reason.
                            UpdateOrderStatusById(RootManager.Order_NotReceived, callback, "");
                        }
                    }
                });
    }

    /**
     * The partner's not-delivered flow also asks for a reason, but sends it in the reject_reason
     * slot.
     */
    private void NotDeliveredOrder() {
        DialogManager.showRejectCancelOrderDialog(OrderDetailsActivity.this,
                getResources().getString(R.string.NotDeliveredOrder),
                getResources().getString(R.string.Msg_Order_NotDelivered),
                getResources().getString(R.string.yes),
                new InstallCallback() {
                    @Override
                    public void onStatusDone(String callback) {
                        if (!TextUtils.isEmpty(callback)) {
                            UpdateOrderStatusById(RootManager.Order_NotDelivered, "", callback);
                        }
                    }
                });
    }

    /**
     * Two-action dialogs report "yes" on confirm. Any other value, including a dismiss, leaves the
     * order unchanged.
     */
    private void InProgressOrder() {
        DialogManager.showTwoActionDialog(OrderDetailsActivity.this,
                getResources().getString(R.string.InProgressOrder),
                getResources().getString(R.string.Msg_Order_InProgress),
                getResources().getString(R.string.yes),
                new InstallCallback() {
                    @Override
                    public void onStatusDone(String callback) {
                        if (TextUtils.equals("yes", callback)) {
                            UpdateOrderStatusById(RootManager.Order_InProgress, "", "");
                        }
                    }
                });
    }

    /**
     * On confirm, a balance string of exactly "0.00" sends status 5 straight away. Any other value
     * opens the payment type dialog and starts a deposit through the checkout.
     */
    private void PayedOrder() {
        DialogManager.showTwoActionDialog(OrderDetailsActivity.this,
                getResources().getString(R.string.PayedOrder),
                getResources().getString(R.string.Msg_Order_Payed),
                getResources().getString(R.string.yes),
                new InstallCallback() {
                    @Override
                    public void onStatusDone(String callback) {
                        if (TextUtils.equals("yes", callback)) {
                            // Logs the balance string that decides which branch runs.
                            Log.e("MybalanceString", MybalanceString);
                            if (TextUtils.equals("0.00", MybalanceString)) {
                                UpdateOrderStatusById(5, "", "");
                            } else {
                                DialogManager.showSelectTypePayDialog(OrderDetailsActivity.this, new InstallTwoStringCallback() {
                                    @Override
                                    public void onStatusDone(String amount, String pay_type) {
                                        // The deposit amount is the order's balance string, not
                                        // the amount reported by the dialog. Only pay_type is
                                        // taken from it.
                                        AddTransactionsDeposit("" + MybalanceString, pay_type);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * The partner accepts a new order after confirming. No reason is sent.
     */
    private void AcceptOrder() {
        DialogManager.showTwoActionDialog(OrderDetailsActivity.this,
                getResources().getString(R.string.AcceptOrder),
                getResources().getString(R.string.Msg_Order_Accept),
                getResources().getString(R.string.yes),
                new InstallCallback() {
                    @Override
                    public void onStatusDone(String callback) {
                        if (TextUtils.equals("yes", callback)) {
                            UpdateOrderStatusById(RootManager.Order_Accept, "", "");
                        }
                    }
                });
    }

    /**
     * The partner's reject flow sends its non-empty reason in the reject_reason slot.
     */
    private void RejectOrder() {
        DialogManager.showRejectCancelOrderDialog(OrderDetailsActivity.this,
                getResources().getString(R.string.RejectOrder),
                getResources().getString(R.string.Msg_Order_Rejected),
                getResources().getString(R.string.yes),
                new InstallCallback() {
                    @Override
                    public void onStatusDone(String callback) {
                        if (!TextUtils.isEmpty(callback)) {
                            UpdateOrderStatusById(RootManager.Order_Rejected, "", callback);
                        }
                    }
                });
    }

    /**
     * The customer's cancel flow sends its non-empty reason in the cancel_reason slot.
     */
    private void CancelOrder() {
        DialogManager.showRejectCancelOrderDialog(OrderDetailsActivity.this,
                getResources().getString(R.string.CancelOrder),
                getResources().getString(R.string.Msg_Order_Cancelled),
                getResources().getString(R.string.yes),
                new InstallCallback() {
                    @Override
                    public void onStatusDone(String callback) {
                        if (!TextUtils.isEmpty(callback)) {
                            UpdateOrderStatusById(RootManager.Order_Cancelled, callback, "");
                        }
                    }
                });
    }

    private void DeliveredOrder() {
        DialogManager.showTwoActionDialog(OrderDetailsActivity.this,
                getResources().getString(R.string.DeliveredOrder),
                getResources().getString(R.string.Msg_Order_Delivered),
                getResources().getString(R.string.yes),
                new InstallCallback() {
                    @Override
                    public void onStatusDone(String callback) {
                        if (TextUtils.equals("yes", callback)) {
                            UpdateOrderStatusById(RootManager.Order_Delivered, "", "");
                        }
                    }
                });
    }

    private void ReceivedOrder() {
        DialogManager.showTwoActionDialog(OrderDetailsActivity.this,
                getResources().getString(R.string.ReceivedOrder),
                getResources().getString(R.string.Msg_Order_Received),
                getResources().getString(R.string.yes),
                new InstallCallback() {
                    @Override
                    public void onStatusDone(String callback) {
                        if (TextUtils.equals("yes", callback)) {
                            UpdateOrderStatusById(RootManager.Order_Received, "", "");
                        }
                    }
                });
    }

    /**
     * Opens the chat with the other side of the order. A customer passes the freelancer id and a
     * partner passes the customer id. Any other user type opens the chat with no ref_id extra.
     */
    private void OpenChatOrder() {
        if (user != null && order != null) {
            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
            if (user.getType() == RootManager.UserTypesCustomer) {
                intent.putExtra("ref_id", order.getFreelancer_id());
            } else if (user.getType() == RootManager.UserTypesPartner) {
                intent.putExtra("ref_id", order.getUser_id());
            }
            startActivity(intent);
        }
    }

    /**
     * Posts a status change for the current order. Any response carrying a status object marks
     * IsUpdate, even if it is not a success. Only "success" shows the info dialog, and the screen
     * is redrawn from the returned order once that dialog is closed. A null order sends nothing.
     */
    private void UpdateOrderStatusById(int status, String cancel_reason, String reject_reason) {
        if (order != null) {
            connectionManager.UpdateOrderStatusById(order.getId(), status, cancel_reason, reject_reason, new CallbackConncation() {
                @Override
                public void onResponse(Response res) {
                    if (res != null) {
                        if (res != null) {
                            if (res.body() != null && ((OrderResponse) res.body()).getStatus() != null) {
                                String message = (((OrderResponse) res.body()).getStatus().getMessageList());
                                if (TextUtils.isEmpty(message)) {
                                    message = getResources().getString(R.string.Update_successfully);
                                }
                                IsUpdate = true;
                                String status = ((OrderResponse) res.body()).getStatus().getStatus();
                                if (TextUtils.equals("success", status)) {
                                    DialogManager.showCustomErrorDialogNotCancel(OrderDetailsActivity.this, getResources().getString(R.string.info),
                                            message, new InstallCallback() {
                                                @Override
                                                public void onStatusDone(String callback) {
                                                    if (((OrderResponse) res.body()).getOrder() != null) {
                                                        SetValueToView(((OrderResponse) res.body()).getOrder());
                                                    }
                                                }
                                            });
                                }
                            }
                        }

                    }
                }

            });
        }
    }

    /**
     * Fetches the order by id. Its parameter shadows the ref_id field. A response with an order
     * replaces the field and redraws the screen. The loading overlay is hidden after any response,
     * whether or not it held an order.
     */
    private void GetOrderById(int ref_id) {
        connectionManager.GetOrderById(ref_id, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                if (res != null) {
                    if (res != null) {
                        if (res.body() != null && ((OrderResponse) res.body()).getOrder() != null) {
                            order = ((OrderResponse) res.body()).getOrder();
                            SetValueToView(order);
                        }
                    }
                }
                layout_loading_white.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Waits 2000 ms, stops the spinner and then starts the fetch. The refreshed data therefore
     * arrives after the spinner is gone.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                if (order != null)
                    GetOrderById(order.getId());
            }
        }, 2000);
    }

    /**
     * After any update it returns result code 202 with IsUpdate set, so the calling screen can
     * reload. Otherwise the normal back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (IsUpdate) {
            Intent intent = new Intent();
            intent.putExtra("IsUpdate", true);
            setResult(202, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Loads the wallet balance and chooses how to pay. For example, with a total of 150, a balance
     * of 200 sends status 5 directly. A balance of 0 opens the payment type dialog. A balance of
     * 50 offers a dialog that leads to the wallet screen.
     */
    private void GetMyBalanceWebSevice() {
        connectionManager.GetMyBalance(new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                // Only a 200 response is handled. The status text then selects success, or an
                // error dialog that shows the server message.
                if (res.code() == 200) {
                    String message = ((MyBalanceResponse) res.body()).getStatus().getMessageList();
                    String status = ((MyBalanceResponse) res.body()).getStatus().getStatus();
                    if ("success".equals(status)) {
                        Mybalance = ((MyBalanceResponse) res.body()).getBalance().getAvailableBalanceDouble();
                        if (order != null) {
                            if (order.getTotal() <= Mybalance) {
                                UpdateOrderStatusById(5, "", "");
                            } else {
                                if (Mybalance == 0) {
                                    DialogManager.showSelectTypePayDialog(OrderDetailsActivity.this, new InstallTwoStringCallback() {
                                        @Override
                                        public void onStatusDone(String amount, String pay_type) {
                                            AddTransactionsDeposit("" + MybalanceString, pay_type);
                                        }
                                    });

                                } else {
                                    DialogManager.showTwoActionDialog(OrderDetailsActivity.this, getResources().getString(R.string.info),
                                            getResources().getString(R.string.msg_enough_balance), getResources().getString(R.string.GoToWallet), new InstallCallback() {
                                                @Override
                                                public void onStatusDone(String callback) {
                                                    if (TextUtils.equals("yes", callback)) {
                                                        Intent intent = new Intent(getApplicationContext(), TransactionsActivity.class);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });


                                }
                            }
                        }
                    } else if ("error".equals(status)) {
                        DialogManager.showCustomErrorDialog(OrderDetailsActivity.this, getResources().getString(R.string.error), message);
                    } else if ("fail".equals(status)) {
                        DialogManager.showCustomErrorDialog(OrderDetailsActivity.this, getResources().getString(R.string.error), message);
                    }
                }
            }
        });
    }
    /**
     * onStop unregisters the receiver, so it is registered again here. The first registration
     * happens in onCreate, keeping each registration paired with one unregister.
     */
    @Override
    protected void onRestart() {
        // Register to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander,
                new IntentFilter("app.renbero_FCM-MESSAGE"));
        super.onRestart();
    }

    /**
     * The receiver is removed while the activity is hidden, so push messages do not open dialogs
     * on an invisible screen.
     */
    @Override
    protected void onStop() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHander);
        super.onStop();
    }
    protected CheckoutSettings createCheckoutSettings(String checkoutId, String scheme) {
        return new CheckoutSettings(checkoutId, Constants.Config.PAYMENT_BRANDS, Connect.ProviderMode.LIVE)
                .setSkipCVVMode(CheckoutSkipCVVMode.FOR_STORED_CARDS)
                .setShopperResultUrl(scheme + "://callback")
                // Set Google Pay Request
                .setGooglePayPaymentDataRequest(getGooglePayRequest());
    }
    /**
     * Reads the amount from Constants.Config.AMOUNT. AddTransactionsDeposit sets it before
     * configCheckout runs, so that order of calls matters.
     */
    private PaymentDataRequest getGooglePayRequest() {
        //  Use GooglePayHelper to prepare PaymentDataRequest.
        PaymentDataRequest.Builder paymentDataRequestBuilder = GooglePayHelper.preparePaymentDataRequestBuilder(
                Constants.Config.AMOUNT,  // Define Amount for Google Pay
                "SAR",  // Define Currency for Google Pay
                "YOUR_MERCHANT_ID",  // It is necessary to set the merchant id that is provided upon registration
                getPaymentMethodsForGooglePay(),
                getDefaultCardNetworksForGooglePay()
        );
        return paymentDataRequestBuilder.build();
    }
    /**
     * The integers are handed unchanged to GooglePayHelper as the allowed payment methods.
     */
    private Integer[] getPaymentMethodsForGooglePay(){
        // Define the supported payment card types for Google Pay
        return new Integer[] {
                1,
                2
        };
    }
    /**
     * The integers are handed unchanged to GooglePayHelper as the default card networks.
     */
    private Integer[] getDefaultCardNetworksForGooglePay(){
        return new Integer[] {
                5,
                4,
                1
        };
    }
    /**
     * Starts the checkout activity with request code 242, which onActivityResult matches. The
     * broadcast receiver component is passed to the checkout intent.
     */
    private void configCheckout(String checkoutId) {

        CheckoutSettings checkoutSettings = createCheckoutSettings(checkoutId, getString(R.string.checkout_order_callback_scheme));

        int requestCode = 242;

        ComponentName componentName = new ComponentName(getPackageName(), CheckoutBroadcastReceiver.class.getName());

        Intent intent = checkoutSettings.createCheckoutActivityIntent(this, componentName);

        startActivityForResult(intent, requestCode);

    }
    /**
     * Saves the resource path, the pending transaction ID and isCheck. onCreate restores ID and
     * isCheck, so a recreated activity can still check the payment once.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_RESOURCE_PATH, resourcePath);
        outState.putInt("ID", ID);
        outState.putBoolean("isCheck", isCheck);
    }

    /**
     * Stores the amount for the Google Pay request, then asks the server to create a transaction.
     * On success it remembers the transaction id and resets isCheck, so this new transaction gets
     * exactly one check, and then opens the checkout with the payment token as the checkout id.
     */
    private void AddTransactionsDeposit(String amount, String pay_type) {
        Constants.Config.AMOUNT = amount;
        connectionManager.CreateTransaction(amount, pay_type, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                if (res.code() == 200) {
                    String message = ((TransactionResponse) res.body()).getStatus().getMessageList();
                    String status = ((TransactionResponse) res.body()).getStatus().getStatus();
                    if ("success".equals(status)) {
                        Transaction transaction = ((TransactionResponse) res.body()).getTransactions();
                        if (transaction != null) {
                            ID = transaction.getId();
                            isCheck = false;
                            configCheckout(transaction.getPayment_token() + "");
                        }
                    } else if ("error".equals(status)) {
                        DialogManager.showCustomErrorDialog(OrderDetailsActivity.this, getResources().getString(R.string.error), message);
                    } else if ("fail".equals(status)) {
                        DialogManager.showCustomErrorDialog(OrderDetailsActivity.this, getResources().getString(R.string.error), message);
                    }
                }
            }
        });
    }

    /**
     * The server transaction id from CreateTransaction. CheckPayment uses it, and -1 means no
     * transaction has been created.
     */
    private int ID = -1;
    /**
     * Guards the payment check. Both the checkout result and the shopper-result callback can
     * trigger it, but the first one sets this flag to true. A new transaction resets it to false.
     */
    private boolean isCheck = false;
    private int typeClick = 1;

    /**
     * Sets isCheck before the request, so a second trigger while the first is pending is skipped.
     * A 200 "success" response carrying a transaction sends status 5 for the order. "error" and
     * "fail" show the server message.
     */
    private void CheckPayment(int ID) {
        isCheck = true;
        connectionManager.CheckPayment(ID, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                if (res.code() == 200) {
                    String message = ((TransactionResponse) res.body()).getStatus().getMessageList();
                    String status = ((TransactionResponse) res.body()).getStatus().getStatus();
                    if ("success".equals(status)) {
                        Transaction transaction = ((TransactionResponse) res.body()).getTransactions();
                        if (transaction != null) {
                            UpdateOrderStatusById(5, "", "");
                    }} else if ("error".equals(status)) {
                    DialogManager.showCustomErrorDialog(OrderDetailsActivity.this, getResources().getString(R.string.error), message);
                    } else if ("fail".equals(status)) {
                    DialogManager.showCustomErrorDialog(OrderDetailsActivity.this, getResources().getString(R.string.error), message);
                }
            }}
        });
    }

    /**
     * Handles only request 242. Result 100 reads the transaction and resource path, and a
     * synchronous transaction is checked at once unless already checked. Asynchronous results are
     * left to the shopper-result callback handled in onNewIntent. Result 102 only reads the error
     * extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("transaction", "resultCode" + " " + resultCode);
        if (requestCode == 242) {
            switch (resultCode) {
                case 100:
                    // The extras are read with the checkout dialog's result keys, spelled out in
                    // full.
                    com.oppwa.mobile.connect.provider.Transaction transaction = data.getParcelableExtra("com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_TRANSACTION");
                    this.resourcePath = data.getStringExtra("com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_RESOURCE_PATH");
                    Log.e("resourcePath", this.resourcePath);
                    if (transaction.getTransactionType() == TransactionType.SYNC) {
                        // check the status of synchronous transaction
                        if (!isCheck)
                            CheckPayment(ID);
                    }

                    break;
                case 102:
                    // checkout ended with an error
                    PaymentError error = data.getParcelableExtra("com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_ERROR");
                    break;
            }
        }
    }
    /**
     * Runs when the shopper-result URL reopens this activity. Only an intent whose scheme matches
     * the checkout callback scheme triggers the payment check, and only if no check has run for
     * the current transaction.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (getResources().getString(R.string.checkout_order_callback_scheme).equals(intent.getScheme())) {

            // this data is requesting the resource id
            intent.getData().getQueryParameter("id");
            if (!isCheck)
                CheckPayment(ID);


        }
    }

}
