/*
 * Lists the user's support tickets page by page, opens a tapped ticket in TicketDetialsActivity,
 * and lets the user create a new one. TicketsWebSevice fetches a page through ConnectionManager.
 * Page 1 replaces ticketList and, through setupRecycler, rebuilds the adapter, layout manager and
 * scroll listener; later pages are appended to the same list. IsLodeMore is set from the paging
 * total after each successful load and decides whether the scroll listener asks for the next page.
 * A swipe refresh, the dialog for a local "app.renbero_FCM-MESSAGE" broadcast, and a successful
 * ticket creation each reload from page 1.
 */
package app.renbero.WebService.model.response;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.InstallCallback;
import app.renbero.CallBack.InstallTwoStringCallback;
import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Manager.SoundNotificationManager;
import app.renbero.Models.Install.User;
import app.renbero.Models.Ticket;
import app.renbero.R;
import app.renbero.Ui.Adapters.AdapterTicket;
import app.renbero.Ui.Adapters.AdapterViewScrollListener;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Response;

public class TicketsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private FloatingActionButton fab;
    FrameLayout layout_back;
    RecyclerView recycler_view;
    LinearLayout layout_empty;
    private ConnectionManager connectionManager;
    private FrameLayout layout_loading;
    RecyclerRefreshLayout swipeRefreshLayout;
    TextView toolbarNameTxt;
    LinearLayoutManager linearLayoutManager;
    AdapterTicket adapter;
    private AdapterViewScrollListener scrollListener;
    /**
     * Page 1 replaces this reference with the response list. Later pages are appended to it, and
     * the adapter holds the same reference, so addAll followed by notifyDataSetChanged shows the
     * new rows.
     */
    List<Ticket> ticketList = new ArrayList<>();
    /**
     * True while fewer tickets are loaded than the server's paging total. The load-more callback
     * checks it before asking for another page.
     */
    boolean IsLodeMore = false;
    /**
     * Current page number. It is increased before each load-more request and reset to 1 on
     * refresh, on the broadcast dialog callback and after a ticket is created.
     */
    int page = 1;
    /**
     * Page size sent with every list request.
     */
    int per_page = 10;
    User user = new User();
    boolean Isupdate = false;
    private SoundNotificationManager soundNotificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onStop; onRestart registers it again.
        LocalBroadcastManager.getInstance(TicketsActivity.this).registerReceiver(mHander, new IntentFilter("app.renbero_FCM-MESSAGE"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_ticket);
        user = PreferenceUser.User(this);
        connectionManager = new ConnectionManager(this);
        initView();


    }

    private void initView() {
        recycler_view = findViewById(R.id.recycler_view);
        layout_empty = findViewById(R.id.layout_empty);
        fab = findViewById(R.id.fab);
        // The floating button opens the dialog for creating a new ticket.
        fab.setOnClickListener(v -> {
            OpenDialogCreateNewTicket();

        });

        layout_back = findViewById(R.id.layout_toolbar_menu);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        layout_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setText("" + getString(R.string.Tickets));
        layout_loading = findViewById(R.id.layout_loading);
        // The empty listener makes the loading overlay consume taps.
        layout_loading.setOnClickListener(view -> {
        });

        // The first page is requested here. The recycler gets its layout manager and adapter only
        // when that response reaches setupRecycler.
        TicketsWebSevice(page, per_page);


    }

    /**
     * The new listener is tied to the current linearLayoutManager, so it must be built after
     * setupRecycler makes a new manager, which is the order setupRecycler follows.
     */
    private void SetLodeMore() {
        // An earlier page-1 load's listener goes first, so one scroll asks for one page.
        recycler_view.removeOnScrollListener(scrollListener);
        scrollListener = new AdapterViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(final int page_, int totalItemsCount) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (IsLodeMore) {
                            page = page + 1;
                            TicketsWebSevice(page, per_page);
                        }

                    }
                }, 1000);


            }

            @Override
            public void onReachTop(boolean isFirst) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 1000);

            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }
        };
        // Adds the scroll listener to RecyclerView
        recycler_view.addOnScrollListener(scrollListener);
    }

    /**
     * The body is parsed as a TicketsResponse only for a non-null response with RESPONSE_CODE_OK.
     * "success" updates the list, "error" and "fail" show the message list, and any other status
     * is ignored.
     */
    private void TicketsWebSevice(final int page, final int per_page) {
        connectionManager.GetListTickets(page, per_page, new CallbackConncation() {
            @Override
            public void onResponse(Response resp) {
                if (resp != null && resp.code() == RootManager.RESPONSE_CODE_OK) {


                    String messageList = ((TicketsResponse) resp.body()).getStatus().getMessageList();
                    if ("success".equals(((TicketsResponse) resp.body()).getStatus().getStatus())) {


                        // Page 1 rebuilds everything. If the ticket list is null, the empty layout
                        // is shown, and the check below also hides the recycler.
                        if (page == 1) {
                            ticketList = ((TicketsResponse) resp.body()).getTickets();
                            if (ticketList != null) {
                                setupRecycler();
                            } else {
                                layout_empty.setVisibility(View.VISIBLE);
                            }

                        } else if (((TicketsResponse) resp.body()).getTickets() != null) {
                            ticketList.addAll(((TicketsResponse) resp.body()).getTickets());
                            adapter.notifyDataSetChanged();
                        }

                        // Example with a total of 25 and 10 per page: after page 1 the size is 10,
                        // so IsLodeMore is true; after page 3 the size is 25, and 25 >= 25 makes
                        // it false. A missing paging block also makes it false.
                        if (ticketList == null || ticketList.size() == 0) {
                            recycler_view.setVisibility(View.GONE);
                            layout_empty.setVisibility(View.VISIBLE);
                            IsLodeMore = false;
                        } else {
                            recycler_view.setVisibility(View.VISIBLE);
                            layout_empty.setVisibility(View.GONE);

                            if (((TicketsResponse) resp.body()).getPaging() != null) {
                                if (ticketList.size() >= (((TicketsResponse) resp.body()).getPaging().getTotal())) {
                                    IsLodeMore = false;
                                } else {
                                    IsLodeMore = true;
                                }
                            } else {
                                IsLodeMore = false;
                            }
                        }

                    } else if ("error".equals(((TicketsResponse) resp.body()).getStatus().getStatus())) {
                        DialogManager.showCustomErrorDialog(TicketsActivity.this, getResources().getString(R.string.error), messageList);
                    } else if ("fail".equals(((TicketsResponse) resp.body()).getStatus().getStatus())) {
                        DialogManager.showCustomErrorDialog(TicketsActivity.this, getResources().getString(R.string.error), messageList);

                    }
                }
            }

        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When Isupdate is true, it returns result code 999 with the extra "update" set to "update"
     * and finishes. Otherwise it uses the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (Isupdate) {
            Intent intent = new Intent();
            intent.putExtra("update", "update");
            setResult(999, intent);
            finish();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Tapping a row sends the ticket both as an id and as JSON, so the details screen can draw it
     * without waiting for the network. The screen is started with startActivity, so it returns no
     * result here.
     */
    public void setupRecycler() {
        adapter = new AdapterTicket(TicketsActivity.this, ticketList, R.layout.row_ticket, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View v, int position, String tag) throws JSONException, FileNotFoundException {
                String str_ticket = new Gson().toJson(ticketList.get(position));
                Intent intent = new Intent(getApplicationContext(), TicketDetialsActivity.class);
                intent.putExtra("ref_id", ticketList.get(position).getId());
                intent.putExtra("str_ticket", str_ticket);
                startActivity(intent);
            }
        });

        // A new layout manager is made on each rebuild, and SetLodeMore ties the scroll listener
        // to this instance.
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.setAdapter(adapter);
        SetLodeMore();
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms, stops the spinner, and reloads from page 1. IsLodeMore keeps its old
        // value until that response arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                page = 1;
                TicketsWebSevice(page, per_page);
            }
        }, 2000);
    }

    /**
     * For each broadcast it waits 1000 ms, shows the title and body at the top of the screen and
     * plays the bell sound. The list reloads from page 1 only when the dialog's callback fires.
     */
    private BroadcastReceiver mHander = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            soundNotificationManager = new SoundNotificationManager(TicketsActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showCustomErrorDialogTop(TicketsActivity.this, title, body, new InstallCallback() {
                        @Override
                        public void onStatusDone(String code) {
                            page = 1;
                            TicketsWebSevice(page, per_page);
                        }
                    });
                    soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);
                }
            }, 1000);
        }
    };

    @Override
    protected void onRestart() {
        // Restores the receiver that onStop removed.
        LocalBroadcastManager.getInstance(TicketsActivity.this).
                registerReceiver(mHander,
                        new IntentFilter("app.renbero_FCM-MESSAGE"));
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Broadcasts are not received while this screen is stopped.
        LocalBroadcastManager.getInstance(TicketsActivity.this).unregisterReceiver(mHander);
        super.onStop();
    }

    /**
     * If the title or body is empty, nothing is sent and no message is shown.
     */
    private void OpenDialogCreateNewTicket() {
        DialogManager.showAddTicketDialog(this, new InstallTwoStringCallback() {
            @Override
            public void onStatusDone(String titleTicket, String BodyMsgTicket) {
                if (TextUtils.isEmpty(titleTicket) || TextUtils.isEmpty(BodyMsgTicket)) {

                } else {
                    CreateNewTicketWebService(titleTicket, BodyMsgTicket);
                }
            }
        });
    }

    /**
     * On "success", shows an info dialog that cannot be cancelled, and reloads from page 1 when it
     * reports done. A response code other than OK shows the response message. A null response
     * shows nothing.
     */
    private void CreateNewTicketWebService(String titleTicket, String BodyMsgTicket) {

        connectionManager.AddTickets(titleTicket, BodyMsgTicket, new CallbackConncation() {
            @Override
            public void onResponse(Response resp) {
                if (resp != null) {//if not equals null
                    if (resp.code() == RootManager.RESPONSE_CODE_OK) {
                        // Read before the status check so that the error branches can show it.
                        String messageList = ((RootResponse) resp.body()).getStatus().getMessageList();
                        if ("success".equals(((RootResponse) resp.body()).getStatus().getStatus())) {
                            DialogManager.showCustomErrorDialogNotCancel(TicketsActivity.this, getResources().getString(R.string.info), messageList, new InstallCallback() {
                                @Override
                                public void onStatusDone(String code) {
                                    page = 1;
                                    TicketsWebSevice(page, per_page);

                                }
                            });
                        } else if ("error".equals(((RootResponse) resp.body()).getStatus().getStatus())) {
                            DialogManager.showCustomErrorDialog(TicketsActivity.this, getResources().getString(R.string.error), messageList);
                        } else if ("fail".equals(((RootResponse) resp.body()).getStatus().getStatus())) {
                            DialogManager.showCustomErrorDialog(TicketsActivity.this, getResources().getString(R.string.error), messageList);

                        }
                    } else {
                        DialogManager.showCustomErrorDialog(TicketsActivity.this, getResources().getString(R.string.error), "" + resp.message());


                    }
                }
            }
        });
    }
}
