/*
 * Shows one support ticket's title, message, status and replies, and lets the user post a reply
 * while the ticket is open. The ticket comes either as JSON in the "str_ticket" extra or as an id
 * in "ref_id", which is fetched through ConnectionManager.GetShowTicket; both paths end in
 * setValueToView, which fills the card and sets TicketID. Posting a reply calls
 * AddResponseTickets, fetches the ticket again and sets Isupdate, so going back returns result 999
 * with an "update" extra. Pull-to-refresh and local FCM broadcasts both fetch TicketID again after
 * a delay.
 */
package app.renbero.Ui.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.InstallCallback;
import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Manager.SoundNotificationManager;
import app.renbero.Models.Install.User;
import app.renbero.Models.Ticket;
import app.renbero.Models.TicketResponses;
import app.renbero.R;
import app.renbero.Ui.Adapters.AdapterTicketResponse;
import app.renbero.WebService.model.response.TicketResponse;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Response;

/**
 * The refresh widget actually used is RecyclerRefreshLayout; initView connects it to onRefresh
 * through a method reference.
 */
public class TicketDetialsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private FrameLayout layout_loading;
    TextView toolbarNameTxt;
    ImageView image_toolbar_start;
    private ConnectionManager connectionManager;
    TextView text_title, text_body, text_status;
    private LinearLayout layout_card, layout_reply;
    List<TicketResponses> ticketResponses = new ArrayList<>();
    TextView text_reply;
    AdapterTicketResponse adapter;
    RecyclerView recycler_view;
    User user = new User();
    /**
     * Minus one means the intent carried no "ref_id" extra.
     */
    int ref_id = -1;
    RecyclerRefreshLayout swipeRefreshLayout;
    private EditText edit_body_msg;
    /**
     * Stays null until it is parsed from the intent extra or set from a successful fetch.
     */
    private Ticket ticket = null;
    /**
     * Set to true after a reply is posted, and read by onBackPressed to decide whether to return a
     * result.
     */
    boolean Isupdate = false;
    /**
     * Minus one marks that no ticket id is known yet. initView, onRefresh and the broadcast
     * receiver all check it before fetching.
     */
    int TicketID = -1;
    /**
     * Created inside the broadcast receiver on each message, just before it is used.
     */
    private SoundNotificationManager soundNotificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for local broadcasts with this action while the screen is active. It is
        // unregistered in onStop and registered again in onRestart.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander, new IntentFilter("app.renbero_FCM-MESSAGE"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        AppLanguage.setContentLang(TicketDetialsActivity.this);
        setContentView(R.layout.activity_ticket_details);
        user = PreferenceUser.User(TicketDetialsActivity.this);
        connectionManager = new ConnectionManager(TicketDetialsActivity.this);
        ref_id = getIntent().getIntExtra("ref_id", -1);
        String ticketStr = getIntent().getStringExtra("str_ticket");
        // TextUtils.isEmpty is true for both null and "", so a missing extra leaves ticket null.
        if (!TextUtils.isEmpty(ticketStr)) {
            ticket = new Gson().fromJson(ticketStr, Ticket.class);
        }
        // ref_id only seeds TicketID. When a JSON ticket was passed, setValueToView later
        // overwrites TicketID with that ticket's own id.
        if (ref_id != -1) {
            TicketID = ref_id;
        }
        initView();
    }

    /**
     * Initializes the views
     */
    private void initView() {
        layout_loading = findViewById(R.id.layout_loading);
        // The empty listener makes the loading overlay take all taps, so the views under it cannot
        // be touched while it is shown.
        layout_loading.setOnClickListener(v -> {
        });
        image_toolbar_start = findViewById(R.id.image_toolbar_start);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        layout_card = findViewById(R.id.layout_card);
        // The card stays hidden until setValueToView has a ticket to show.
        layout_card.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        image_toolbar_start.setOnClickListener(v -> onBackPressed());
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setText("" + getString(R.string.TicketsDetails));

        text_title = findViewById(R.id.text_title);
        text_body = findViewById(R.id.text_body);
        text_status = findViewById(R.id.text_status);
        text_reply = findViewById(R.id.text_reply);
        layout_reply = findViewById(R.id.layout_reply);
        TextView close_dialog = findViewById(R.id.close_dialog);
        edit_body_msg = findViewById(R.id.edit_dialog_body);
        recycler_view = findViewById(R.id.recycler_view);
        // close_dialog works as the send button. The text is trimmed first, so a message of only
        // spaces gets the required-field error and is not sent.
        close_dialog.setOnClickListener(view -> {
            if (TextUtils.isEmpty(edit_body_msg.getText().toString().trim())) {
                edit_body_msg.setError(getResources().getString(R.string.required_field));
                edit_body_msg.requestFocus();
            } else {
                CreateReplyTicketWebService(edit_body_msg.getText().toString().trim());
            }
        });
        // A ticket passed in the intent is shown without any network call. Otherwise the ticket is
        // fetched by id. With neither, the card stays hidden.
        if (ticket != null) {
            setValueToView(ticket);
        } else {
            if (TicketID != -1) {
                TicketsWebSevice(TicketID);
            }
        }
    }

    /**
     * @param ticket the ticket to show
     */
    private void setValueToView(Ticket ticket) {
        if (ticket != null) {
            // Taking the id from the shown ticket makes later refreshes and replies target this
            // ticket.
            TicketID = ticket.getId();
            layout_card.setVisibility(View.VISIBLE);
            text_title.setText("" + ticket.getTitle());
            text_body.setText("" + ticket.getMessage());
            // The status is turned into a string before comparing, so only a value that prints as
            // "1" counts as open. For example, 2 or null (which prints as "null") takes the closed
            // branch and hides the reply area.
            if (TextUtils.equals("1", "" + ticket.getStatus())) {
                text_status.setEnabled(true);
                text_status.setTextColor(getResources().getColor(R.color.white));
                text_status.setText("" + getResources().getString(R.string.Opened));
                text_status.setBackgroundResource(R.drawable.shape_btn_primary);
                layout_reply.setVisibility(View.VISIBLE);
            } else {
                text_status.setEnabled(false);
                text_status.setText("" + getResources().getString(R.string.Closed));
                text_status.setTextColor(getResources().getColor(R.color.colorRed));
                text_status.setBackgroundResource(R.drawable.shape_btn_primary);
                // The closed state reuses the primary button shape, and the MULTIPLY filter tints
                // it red.
                text_status.getBackground().setColorFilter(getResources().getColor(R.color.colorRed), PorterDuff.Mode.MULTIPLY);
                layout_reply.setVisibility(View.GONE);
            }
            //بيانات الرد
            if (ticket.getTicketResponses() != null)
                if (ticket.getTicketResponses().size() > 0) {
                    // The list from the ticket replaces the field, and setupRecycler builds a new
                    // adapter over it each time the view is refreshed.
                    ticketResponses = ticket.getTicketResponses();
                    text_reply.setVisibility(View.GONE);
                    setupRecycler();
                } else {
                    recycler_view.setVisibility(View.GONE);
                    text_reply.setVisibility(View.VISIBLE);
                    text_reply.setText("" + getResources().getString(R.string.Not_yet_answered));
                }
            else {
                text_reply.setVisibility(View.VISIBLE);
                text_reply.setText("" + getResources().getString(R.string.Not_yet_answered));
            }
        }
    }

    /**
     * @param TicketID : ----> Ticket ID
     */
    private void TicketsWebSevice(int TicketID) {
        {
            layout_loading.setVisibility(View.VISIBLE);
            connectionManager.GetShowTicket(TicketID, new CallbackConncation() {
                @Override
                public void onResponse(Response resp) {
                    // Only a response whose code equals RootManager.RESPONSE_CODE_OK is handled. A
                    // null response or any other code does nothing here.
                    if (resp != null && resp.code() == RootManager.RESPONSE_CODE_OK) {
                        TicketResponse ticketResponse = (TicketResponse) resp.body();
                        // The server message is read before the branch so that both the "error"
                        // and the "fail" paths can show it.
                        String msg = ticketResponse.getStatus().getMessageList();
                        // "success" redraws the screen with the returned ticket. "error" and
                        // "fail" show the same dialog. Any other status string has no effect.
                        if ("success".equals(ticketResponse.getStatus().getStatus())) {
                            ticket = ((TicketResponse) resp.body()).getTicket();
                            setValueToView(ticket);
                        } else if ("error".equals(ticketResponse.getStatus().getStatus())) {
                            DialogManager.showCustomErrorDialog(TicketDetialsActivity.this, TicketDetialsActivity.this.getResources().getString(R.string.error), msg);
                        } else if ("fail".equals(ticketResponse.getStatus().getStatus())) {
                            DialogManager.showCustomErrorDialog(TicketDetialsActivity.this, TicketDetialsActivity.this.getResources().getString(R.string.error), msg);
                        }
                    }
                }
            });
        }
    }

    /***
     * Sets up the recycler view
     */
    public void setupRecycler() {
        recycler_view.setVisibility(View.VISIBLE);
        // A new adapter is created on each call. Its item click only asks the adapter to redraw.
        adapter = new AdapterTicketResponse(TicketDetialsActivity.this, ticketResponses, R.layout.row_item_res_ticket, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View v, int position, String Tag) throws JSONException, FileNotFoundException {
                adapter.notifyDataSetChanged();
            }
        });
        // The layout manager is built from the application context rather than the activity.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(adapter);
    }

    /**
     * @param body_msg TicketID , body_msg(Replay text)
     * @Method CreateReplyTicketWebService
     */
    private void CreateReplyTicketWebService(String body_msg) {
        layout_loading.setVisibility(View.VISIBLE);
        // TicketID is the id last set by setValueToView or taken from ref_id.
        connectionManager.AddResponseTickets(TicketID, body_msg, new CallbackConncation() {
            @Override
            public void onResponse(Response response) {
                // Any non-null body counts as success; the status inside the body is not checked.
                // On success the input is cleared and the ticket is fetched again by
                // ticket.getId().
                if (response != null && response.body() != null) {
                    edit_body_msg.setText("");
                    TicketsWebSevice(ticket.getId());
                    // Marks the screen as changed, so going back reports result 999 to the caller.
                    Isupdate = true;
                }
            }
        });
    }

    /**
     * When click on back btn
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * @Method onBackPressed
     */
    @Override
    public void onBackPressed() {
        // After a reply, the caller gets result code 999 with the extra "update"="update" and the
        // activity finishes. Otherwise the normal back behaviour runs.
        if (Isupdate) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("update", "update");
            setResult(999, returnIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        // After 2000 ms the spinner is stopped first and then the fetch is started, so the spinner
        // does not wait for the network result.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                if (TicketID != -1) {
                    TicketsWebSevice(TicketID);
                }
            }
        }, 2000);
    }

    /**
     * Receives "app.renbero_FCM-MESSAGE" broadcasts and reads their "title" and "body" extras.
     */
    private BroadcastReceiver mHander = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            soundNotificationManager = new SoundNotificationManager(TicketDetialsActivity.this);
            // After 1000 ms it fetches the ticket again, shows the message in a top dialog and
            // plays the bell sound.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TicketID != -1) {
                        TicketsWebSevice(TicketID);
                    }
                    // The dialog's callback passes the chosen status and the original broadcast
                    // intent to RootManager.GotoNotificationClick, but only when preferences still
                    // hold a user.
                    DialogManager.showCustomErrorDialogTop(TicketDetialsActivity.this, title, body, new InstallCallback() {
                        @Override
                        public void onStatusDone(String status) {
                            if (PreferenceUser.User(TicketDetialsActivity.this) != null)
                                RootManager.GotoNotificationClick(status, TicketDetialsActivity.this, intent);
                        }
                    });
                    soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);
                }
            }, 1000);
        }
    };

    @Override
    protected void onRestart() {
        // onStop unregistered the receiver, so coming back to the screen must register it again.
        // Each onCreate or onRestart registration is matched by the next onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander, new IntentFilter("app.renbero_FCM-MESSAGE"));
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Unregistering here keeps broadcasts from refetching the ticket or showing dialogs while
        // the screen is not visible.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHander);
        super.onStop();
    }
}
