/*
 * Opening the screen loads the balance card and page 1 of the transactions; the scroll listener's
 * onLoadMore asks for the next page after a one-second pause while IsLodeMore holds, and a pull or
 * a closed success dialog resets page to 1 and reloads both. A deposit runs as a chain: amount
 * dialog, card-type dialog, CreateTransaction, then the checkout started with request code 242 and
 * the new transaction's payment token. The checkout returns through onActivityResult for a
 * synchronous payment or onNewIntent for the wallet callback scheme; whichever comes first calls
 * CheckPayment with the stored ID, and isCheck stops the other. Withdraw and refund are single
 * requests whose success dialog triggers the same reload.
 */
package app.renbero.Ui.Activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.InstallCallback;
import app.renbero.CallBack.InstallTwoStringCallback;
import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.CallBack.WithDrawCallback;
import app.renbero.HyperPay.common.Constants;
import app.renbero.HyperPay.receiver.CheckoutBroadcastReceiver;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Models.Transaction;
import app.renbero.R;
import app.renbero.Ui.Adapters.AdapterTransations;
import app.renbero.Ui.Adapters.AdapterViewScrollListener;
import app.renbero.WebService.model.response.MyBalanceResponse;
import app.renbero.WebService.model.response.RootResponse;
import app.renbero.WebService.model.response.TransactionResponse;
import app.renbero.WebService.model.response.TransactionsResponse;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.oppwa.mobile.connect.checkout.dialog.GooglePayHelper;
import com.oppwa.mobile.connect.checkout.meta.CheckoutSettings;
import com.oppwa.mobile.connect.checkout.meta.CheckoutSkipCVVMode;
import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.provider.Connect;
import com.oppwa.mobile.connect.provider.TransactionType;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Response;

/**
 * The wallet: the balance, the transactions page by page, and the deposit, withdraw and refund
 * requests. A deposit goes through the HyperPay checkout the same way OrderDetailsActivity pays an
 * order.
 */
public class TransactionsActivity extends AppCompatActivity implements View.OnClickListener, RecyclerRefreshLayout.OnRefreshListener {
    /**
     * The key under which onSaveInstanceState stores resourcePath.
     */
    private static String STATE_RESOURCE_PATH = "STATE_RESOURCE_PATH";
    /**
     * Set in onActivityResult from the finished checkout's resource path; being protected, it is
     * visible to subclasses and the package.
     */
    protected String resourcePath;

    private ConnectionManager connectionManager;
    private RecyclerRefreshLayout swipeRefreshLayout;
    private RecyclerView recycler_view;
    private LinearLayout layout_empty;
    private TextView toolbarNameTxt;
    private TextView text_available_balance, text_held_balance, text_total_balance;
    private Button btn_deposit, btn_withdraw, btn_refund;
    private AdapterTransations adapter;
    /**
     * The adapter shares this list object: page 1 assigns a new list and so needs a new adapter,
     * while later pages append to it in place.
     */
    private List<Transaction> transactionList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private AdapterViewScrollListener scrollListener;
    /**
     * Gates the next page: false until a non-empty page answers with fewer items held than the
     * server's paging total, and false again once the list is empty or complete.
     */
    boolean IsLodeMore = false;
    /**
     * The last page asked for; the delayed run in onLoadMore raises it before requesting, and a
     * refresh or a closed success dialog puts it back to 1.
     */
    int page = 1;
    int per_page = 10;
    /**
     * The available balance as last shown, "0.00" until the balance answers. It pre-fills the
     * withdraw amount.
     */
    private String MybalanceString = "0.00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_transactions);
        initView();
    }

    private void initView() {
        // Created before any request below, since both loaders and every dialog callback go
        // through it.
        connectionManager = new ConnectionManager(this);
        recycler_view = findViewById(R.id.recycler_view);
        layout_empty = findViewById(R.id.layout_empty);
        // Stays hidden until a first page answers with no transactions.
        layout_empty.setVisibility(View.GONE);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        ImageView image_toolbar_start = findViewById(R.id.image_toolbar_start);
        image_toolbar_start.setOnClickListener(view -> onBackPressed());
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setText("" + getString(R.string.scr_wallet));

        text_available_balance = findViewById(R.id.text_available_balance);
        text_held_balance = findViewById(R.id.text_held_balance);
        text_total_balance = findViewById(R.id.text_total_balance);
        btn_deposit = findViewById(R.id.btn_deposit);
        btn_withdraw = findViewById(R.id.btn_withdraw);
        btn_refund = findViewById(R.id.btn_refund);
        btn_deposit.setOnClickListener(this);
        btn_withdraw.setOnClickListener(this);
        btn_refund.setOnClickListener(this);

        // Both loads start with page 1 and per_page 10; each callback touches only its own views
        // and fields, so neither relies on the other having answered.
        GetMyBalanceWebSevice();
        TransactionsWebSevice(page, per_page);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_deposit) {
            // The amount first, then the card type; the pair goes to the checkout.
            DialogManager.showAddBalanceDialog(TransactionsActivity.this, new InstallCallback() {
                @Override
                public void onStatusDone(String amount) {
                    // Only pay_type is taken from this dialog; the amount still comes from the
                    // enclosing callback.
                    DialogManager.showSelectTypePayDialog(TransactionsActivity.this, new InstallTwoStringCallback() {
                        @Override
                        public void onStatusDone(String zero, String pay_type) {
                            AddTransactionsDeposit(amount, pay_type);
                        }
                    });
                }
            });
        } else if (id == R.id.btn_withdraw) {
            // The available balance pre-fills the amount; the server refuses more than that.
            DialogManager.showRequestWithdraweDialog(TransactionsActivity.this, MybalanceString, null, new WithDrawCallback() {
                @Override
                public void onStatusDone(String amount, String name, String swift_code, String IBAN,
                                         String address1, String address2, String address3) {
                    // The seven dialog values go to the request unchanged, in the order the dialog
                    // gives them.
                    CreateRequestWithdrawWebService(amount, name, swift_code, IBAN, address1, address2, address3);
                }
            });
        } else if (id == R.id.btn_refund) {
            // RequestRefundWebService runs only from this dialog's callback; the request itself
            // carries no amount.
            DialogManager.showTwoActionDialog(TransactionsActivity.this, getString(R.string.info),
                    getString(R.string.scr_refund_message), getString(R.string.scr_request_refund), new InstallCallback() {
                        @Override
                        public void onStatusDone(String callback) {
                            RequestRefundWebService();
                        }
                    });
        }
    }

    private void GetMyBalanceWebSevice() {
        connectionManager.GetMyBalance(new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                // The body is cast to MyBalanceResponse only after a 200; the constant-first
                // equals makes a null status string count as failure rather than throw.
                if (res.code() == 200 && "success".equals(((MyBalanceResponse) res.body()).getStatus().getStatus())) {
                    MyBalanceResponse.Balance balance = ((MyBalanceResponse) res.body()).getBalance();
                    // A missing balance leaves the three texts and MybalanceString as they were,
                    // so withdraw keeps the last shown amount.
                    if (balance != null) {
                        MybalanceString = balance.getAvailableBalanceString();
                        // Each amount is shown with one space and the SAR string after it.
                        String SAR = " " + getString(R.string.SAR);
                        text_available_balance.setText(balance.getAvailableBalanceString() + SAR);
                        text_held_balance.setText(balance.getHeldBalanceString() + SAR);
                        text_total_balance.setText(balance.getTotalBalanceString() + SAR);
                    }
                }
            }
        });
    }

    /**
     * Page 1 replaces the list and builds a new adapter; later pages append to it. Paging goes on
     * while fewer transactions are held than the server's total.
     */
    private void TransactionsWebSevice(int page, int per_page) {
        connectionManager.GetTransactions(page, per_page, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                // Any other code, or a status other than success, changes neither the list nor
                // IsLodeMore.
                if (res.code() == 200) {
                    TransactionsResponse response = (TransactionsResponse) res.body();
                    if ("success".equals(response.getStatus().getStatus())) {
                        // A null list counts as empty, so a first page without transactions still
                        // shows layout_empty.
                        List<Transaction> list = response.getTransactions() != null ? response.getTransactions() : new ArrayList<>();
                        // This page is the method parameter captured by the callback, not the
                        // field, so the branch follows the page this request asked for.
                        if (page == 1) {
                            // Copied into a new list this activity owns; setupRecycler then builds
                            // a fresh adapter on it, because the old adapter still holds the
                            // previous list.
                            transactionList = new ArrayList<>(list);
                            setupRecycler();
                        } else {
                            transactionList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }

                        if (transactionList.size() == 0) {
                            recycler_view.setVisibility(View.GONE);
                            layout_empty.setVisibility(View.VISIBLE);
                            IsLodeMore = false;
                        } else {
                            recycler_view.setVisibility(View.VISIBLE);
                            layout_empty.setVisibility(View.GONE);
                            // Example with a total of 23 and 10 items a page: after page 1 the
                            // list holds 10, and 10 < 23 keeps paging on; after page 3 it holds 23
                            // and IsLodeMore turns false. A missing paging block also stops
                            // paging.
                            IsLodeMore = response.getPaging() != null
                                    && transactionList.size() < response.getPaging().getTotal();
                        }
                    }
                }
            }
        });
    }

    private void setupRecycler() {
        // The click looks the row up in transactionList by position, which is the same list object
        // this adapter was built on.
        adapter = new AdapterTransations(TransactionsActivity.this, transactionList, R.layout.row_item_transaction, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View v, int position, String tag) throws JSONException, FileNotFoundException {
                // A transaction tied to an order opens that order; the details screen loads it by id.
                Transaction transaction = transactionList.get(position);
                // A transaction with no order ignores the click.
                if (transaction.getOrder() != null) {
                    Intent intent = new Intent(getApplicationContext(), OrderDetailsActivity.class);
                    intent.putExtra("ref_id", transaction.getOrder().getId());
                    startActivity(intent);
                }
            }
        });
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.setAdapter(adapter);
        // Called for every new adapter, so the scroll listener always uses the layout manager just
        // set.
        SetLodeMore();
    }

    /**
     * A new listener replaces the old one, so one scroll never asks for two pages.
     */
    private void SetLodeMore() {
        if (scrollListener != null) {
            recycler_view.removeOnScrollListener(scrollListener);
        }
        // This screen counts pages with the page field, not with the currentPage the listener
        // passes.
        scrollListener = new AdapterViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // IsLodeMore is read when the one-second delay ends, so a page that
                        // answered meanwhile and closed paging stops the request.
                        if (IsLodeMore) {
                            // page is raised before the request, so the callback's page == 1 test
                            // sends every later page to the append branch.
                            page++;
                            TransactionsWebSevice(page, per_page);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onReachTop(boolean IsTop) {
            }
        };
        recycler_view.addOnScrollListener(scrollListener);
    }

    private void CreateRequestWithdrawWebService(String amount, String name, String swift_code, String IBAN,
                                                 String address1, String address2, String address3) {
        connectionManager.CreateRequestWithdraw(amount, name, swift_code, IBAN, address1, address2, address3, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                // The answer's message list becomes the dialog text; ShowSuccessAndReload falls
                // back to a stock text when it is empty.
                ShowSuccessAndReload(((TransactionResponse) res.body()).getStatus().getMessageList());
            }
        });
    }

    private void RequestRefundWebService() {
        connectionManager.RequestRefund(new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                // Same as a withdraw: the message or the stock text, then a full reload.
                ShowSuccessAndReload(((RootResponse) res.body()).getStatus().getMessageList());
            }
        });
    }

    /**
     * Only successful answers reach here (ConnectionManager shows the refusals). Closing the
     * dialog reloads the balance and the first page.
     */
    private void ShowSuccessAndReload(String message) {
        // TextUtils.isEmpty treats null and "" alike, so either shows R.string.create_success.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.create_success);
        }
        DialogManager.showWalletSuccessDialogNotCancel(TransactionsActivity.this, getString(R.string.congratulations), message, new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                // page goes back to 1 so the reload takes the replace branch and rebuilds the
                // adapter, and the next load-more asks for page 2.
                page = 1;
                GetMyBalanceWebSevice();
                TransactionsWebSevice(page, per_page);
            }
        });
    }

    /**
     * Writes Constants.Config.AMOUNT before configCheckout reads it for Google Pay. The new
     * transaction's id is kept for the payment check, and its payment token is the checkout id.
     */
    private void AddTransactionsDeposit(String amount, String pay_type) {
        Constants.Config.AMOUNT = amount;
        connectionManager.CreateTransaction(amount, pay_type, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                // A non-200 answer or a null transaction opens no checkout and leaves ID and
                // isCheck unchanged.
                if (res.code() == 200) {
                    Transaction transaction = ((TransactionResponse) res.body()).getTransactions();
                    if (transaction != null) {
                        // Overwrites the ID of any earlier deposit, so a check always targets the
                        // latest one.
                        ID = transaction.getId();
                        // Cleared for each new checkout, so at most one of the two return paths
                        // checks it.
                        isCheck = false;
                        configCheckout(transaction.getPayment_token() + "");
                    }
                }
            }
        });
    }

    /**
     * ID stays -1 until a deposit is created. isCheck keeps onActivityResult and onNewIntent from
     * both checking the same checkout.
     */
    private int ID = -1;
    private boolean isCheck = false;

    private void CheckPayment(int ID) {
        // Set before the request goes out, so a second return path arriving meanwhile sends no
        // second check. It stays true after a failed check, so this deposit is not checked again
        // until a new deposit resets it.
        isCheck = true;
        connectionManager.CheckPayment(ID, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                // The success dialog, and with it the reload, follows only a 200 that carries a
                // transaction; otherwise nothing is shown here.
                if (res.code() == 200 && ((TransactionResponse) res.body()).getTransactions() != null) {
                    ShowSuccessAndReload(((TransactionResponse) res.body()).getStatus().getMessageList());
                }
            }
        });
    }

    /**
     * As OrderDetailsActivity, but the shopper comes back through the wallet's own scheme, so the
     * return reaches this screen's onNewIntent.
     */
    protected CheckoutSettings createCheckoutSettings(String checkoutId, String scheme) {
        return new CheckoutSettings(checkoutId, Constants.Config.PAYMENT_BRANDS, Connect.ProviderMode.LIVE)
                .setSkipCVVMode(CheckoutSkipCVVMode.FOR_STORED_CARDS)
                .setShopperResultUrl(scheme + "://callback")
                .setGooglePayPaymentDataRequest(getGooglePayRequest());
    }

    private PaymentDataRequest getGooglePayRequest() {
        // The amount is the string last written to Constants.Config.AMOUNT, with SAR as currency;
        // the integer arrays are passed to GooglePayHelper as they stand.
        PaymentDataRequest.Builder paymentDataRequestBuilder = GooglePayHelper.preparePaymentDataRequestBuilder(
                Constants.Config.AMOUNT,
                "SAR",
                "YOUR_MERCHANT_ID",
                new Integer[]{1, 2},
                new Integer[]{5, 4, 1}
        );
        return paymentDataRequestBuilder.build();
    }

    private void configCheckout(String checkoutId) {
        // The scheme comes from the same string resource onNewIntent compares against, which is
        // how the return is recognized.
        CheckoutSettings checkoutSettings = createCheckoutSettings(checkoutId, getString(R.string.scr_checkout_wallet_callback_scheme));
        // Must equal the value onActivityResult tests for.
        int requestCode = 242;
        // The checkout intent is given the app's CheckoutBroadcastReceiver as its component.
        ComponentName componentName = new ComponentName(getPackageName(), CheckoutBroadcastReceiver.class.getName());
        Intent intent = checkoutSettings.createCheckoutActivityIntent(this, componentName);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_RESOURCE_PATH, resourcePath);
    }

    /**
     * Result 100 is a finished checkout: a synchronous transaction is checked at once. Result 102
     * is a checkout error and a cancel leaves the deposit pending; both change nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("transaction", "resultCode" + " " + resultCode);
        // Results for any other request code are ignored here.
        if (requestCode == 242) {
            switch (resultCode) {
                case 100:
                    com.oppwa.mobile.connect.provider.Transaction transaction = data.getParcelableExtra("com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_TRANSACTION");
                    this.resourcePath = data.getStringExtra("com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_RESOURCE_PATH");
                    // Only a synchronous transaction is checked here; an asynchronous one is left
                    // to the callback scheme handled by onNewIntent.
                    if (transaction.getTransactionType() == TransactionType.SYNC) {
                        // Skipped when onNewIntent has already checked this deposit.
                        if (!isCheck)
                            CheckPayment(ID);
                    }
                    break;
                case 102:
                    PaymentError error = data.getParcelableExtra("com.oppwa.mobile.connect.checkout.dialog.CHECKOUT_RESULT_ERROR");
                    break;
            }
        }
    }

    /**
     * The asynchronous return through the wallet's callback scheme checks the payment, unless
     * onActivityResult already did.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with any other scheme leaves the payment unchecked.
        if (getString(R.string.scr_checkout_wallet_callback_scheme).equals(intent.getScheme())) {
            if (!isCheck)
                CheckPayment(ID);
        }
    }

    /**
     * The spinner stops after 2 seconds, then the balance and the first page reload.
     */
    @Override
    public void onRefresh() {
        // During the two-second wait the spinner stays on; the reset page makes the reload replace
        // the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                page = 1;
                GetMyBalanceWebSevice();
                TransactionsWebSevice(page, per_page);
            }
        }, 2000);
    }
}
