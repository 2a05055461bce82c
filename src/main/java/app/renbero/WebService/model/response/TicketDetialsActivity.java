/*
 * Shows one support ticket with its title, message, open or closed status and replies, and lets
 * the user post a reply while the ticket is open. The ticket either arrives as a JSON string in
 * the launching intent and is drawn at once, or is fetched by id through ConnectionManager. Both
 * paths end in setValueToView, which also records the ticket id used by later fetches and replies.
 * A posted reply triggers a fresh fetch and sets Isupdate, so leaving the screen returns result
 * code 999 with an "update" extra. A local broadcast on the "app.renbero_FCM-MESSAGE" action, or a
 * swipe refresh, fetches the ticket again after a short delay.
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
import android.widget.EditText;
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
import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Manager.SoundNotificationManager;
import app.renbero.Models.Install.User;
import app.renbero.Models.Ticket;
import app.renbero.Models.TicketResponses;
import app.renbero.R;
import app.renbero.Ui.Adapters.AdapterTicketResponse;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Response;

public class TicketDetialsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ConnectionManager connectionManager;
    private LinearLayout layout_card;
    private EditText edit_body_msg;
    private FrameLayout layout_loading;
    private LinearLayout layout_reply;
    private SoundNotificationManager soundNotificationManager;

    FrameLayout layout_back;
    RecyclerRefreshLayout swipeRefreshLayout;
    TextView toolbarNameTxt;
    TextView text_title, text_body, text_status, text_reply;
    RecyclerView recycler_view;
    AdapterTicketResponse adapter;
    /**
     * -1 means no ticket id is known yet. The broadcast handler, initView and onRefresh skip the
     * fetch while it holds this value.
     */
    int TicketID = -1;
    /**
     * Replies shown in the list. setValueToView replaces this reference with the ticket's own list
     * when that list is non-empty, and setupRecycler then hands the same reference to a new
     * adapter.
     */
    List<TicketResponses> ticketResponses = new ArrayList<>();
    User user = new User();
    /**
     * Ticket id from the "ref_id" intent extra, or -1 when the extra is absent. It is copied to
     * TicketID only when present.
     */
    int ref_id = -1;
    /**
     * Stays null until it is parsed from the intent or loaded by TicketsWebSevice.
     * CreateReplyTicketWebService reads its id to fetch the ticket again.
     */
    private Ticket ticket = null;
    /**
     * Set once a reply request returns a body. onBackPressed reads it to decide whether to report
     * a change to the caller.
     */
    boolean Isupdate = false;

    /**
     * For each broadcast it waits 1000 ms on a Handler, then fetches the ticket again if its id is
     * known, shows the broadcast title and body in a dialog at the top, and plays the bell sound.
     * The dialog's callback does nothing.
     */
    private BroadcastReceiver mHander = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            // A new SoundNotificationManager is made for each broadcast. The delayed runnable
            // reads the field, so it uses whichever one was stored last.
            soundNotificationManager = new SoundNotificationManager(TicketDetialsActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TicketID != -1) {
                        TicketsWebSevice(TicketID);
                    }
                    DialogManager.showCustomErrorDialogTop(TicketDetialsActivity.this, title, body, new InstallCallback() {
                        @Override
                        public void onStatusDone(String code) {

                        }
                    });
                    soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);
                }
            }, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterReceiver in onStop. onRestart registers it again after the screen
        // comes back from being stopped.
        LocalBroadcastManager.getInstance(TicketDetialsActivity.this).registerReceiver(mHander, new IntentFilter("app.renbero_FCM-MESSAGE"));

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_ticket_details);
        user = PreferenceUser.User(this);
        connectionManager = new ConnectionManager(this);

        // Both extras are optional. TicketsActivity sends both the id and the JSON form of the
        // tapped ticket.
        ref_id = getIntent().getIntExtra("ref_id", -1);
        String str_ticket = getIntent().getStringExtra("str_ticket");
        // TextUtils.isEmpty is true for both null and "", so a missing extra leaves ticket null.
        if (!TextUtils.isEmpty(str_ticket)) {
            ticket = new Gson().fromJson(str_ticket, Ticket.class);
        }

        // For example, ref_id 42 makes TicketID 42. If a ticket JSON was also given,
        // setValueToView later overwrites TicketID with that ticket's id.
        if (ref_id != -1) {
            TicketID = ref_id;
        }

        // Must run after ticket and TicketID are set, because initView uses them to choose between
        // drawing the ticket and fetching it.
        initView();
    }

    private void initView() {

        layout_loading = findViewById(R.id.layout_loading);
        // The empty listener makes the overlay consume taps, so views under it do not react while
        // it is visible.
        layout_loading.setOnClickListener(view -> {
        });
        layout_back = findViewById(R.id.layout_toolbar_menu);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        layout_card = findViewById(R.id.layout_card);
        // Hidden until setValueToView has a ticket to show.
        layout_card.setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        layout_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setText("" + getString(R.string.TicketsDetails));

        text_title = findViewById(R.id.text_title);
        text_body = findViewById(R.id.text_body);

        text_status = findViewById(R.id.text_status);
        text_reply = findViewById(R.id.text_reply);
        layout_reply = findViewById(R.id.layout_reply);


        TextView send_reply = findViewById(R.id.close_dialog);
        edit_body_msg = findViewById(R.id.edit_dialog_body);


        recycler_view = findViewById(R.id.recycler_view);

        send_reply.setOnClickListener(view -> {
            // The text is trimmed, so input made only of spaces counts as empty and gets the
            // required-field error. Otherwise the trimmed text is what gets sent.
            if (TextUtils.isEmpty(edit_body_msg.getText().toString().trim())) {
                edit_body_msg.setError(getResources().getString(R.string.required_field));
                edit_body_msg.requestFocus();
            } else {
                CreateReplyTicketWebService(edit_body_msg.getText().toString().trim());
            }

        });
        // A ticket passed in the intent is drawn without a network call. With no ticket and an id
        // of -1, nothing is fetched and the card stays hidden.
        if (ticket != null) {
            setValueToView(ticket);
        } else {
            if (TicketID != -1) {
                TicketsWebSevice(TicketID);
            }
        }


    }

    /**
     * Fills the card from a ticket and takes the ticket's id as TicketID. A null ticket changes
     * nothing.
     */
    private void setValueToView(Ticket ticket) {
        if (ticket != null) {
            TicketID = ticket.getId();
            layout_card.setVisibility(View.VISIBLE);
            text_title.setText("" + ticket.getTitle());
            text_body.setText("" + ticket.getMessage());

            // The status is compared as a string, so only a value printing as "1" counts as open.
            // Any other value, including null (which prints as "null"), takes the closed branch.
            if (TextUtils.equals("1", "" + ticket.getStatus())) {
                text_status.setEnabled(true);
                text_status.setTextColor(getResources().getColor(R.color.white));
                text_status.setText("" + getResources().getString(R.string.Opened));
                text_status.setBackgroundResource(R.drawable.shape_btn_primary);
                text_status.setEnabled(false);
                // The reply box is shown only for open tickets and hidden for closed ones.
                layout_reply.setVisibility(View.VISIBLE);
            } else {
                text_status.setEnabled(false);
                text_status.setText("" + getResources().getString(R.string.Closed));
                text_status.setTextColor(getResources().getColor(R.color.colorRed));
                text_status.setBackgroundResource(R.drawable.shape_btn_primary);
                text_status.setEnabled(true);
                layout_reply.setVisibility(View.GONE);
            }
            // Three cases: a non-empty reply list fills the recycler; an empty list hides the
            // recycler and shows "not yet answered"; a null list shows the same text but leaves
            // the recycler's visibility unchanged.
            if (ticket.getTicketResponses() != null) {
                if (ticket.getTicketResponses().size() > 0) {
                    ticketResponses = ticket.getTicketResponses();
                    text_reply.setVisibility(View.GONE);
                    setupRecycler();
                } else {
                    recycler_view.setVisibility(View.GONE);
                    text_reply.setVisibility(View.VISIBLE);
                    text_reply.setText("" + getResources().getString(R.string.Not_yet_answered));
                }
            } else {
                text_reply.setVisibility(View.VISIBLE);
                text_reply.setText("" + getResources().getString(R.string.Not_yet_answered));
            }

        }
    }

    /**
     * Shows the loading overlay and asks for the ticket by id. The body is read as a
     * TicketResponse only when the response is non-null with RESPONSE_CODE_OK.
     */
    private void TicketsWebSevice(final int TicketID) {
        layout_loading.setVisibility(View.VISIBLE);
        connectionManager.GetShowTicket(TicketID, new CallbackConncation() {
            @Override
            public void onResponse(Response resp) {
                if (resp != null && resp.code() == RootManager.RESPONSE_CODE_OK) {


                    // The message list is read before the status check so that the "error" and
                    // "fail" branches can show it. Any other status, or any other response code,
                    // produces no dialog.
                    String messageList = ((TicketResponse) resp.body()).getStatus().getMessageList();
                    if ("success".equals(((TicketResponse) resp.body()).getStatus().getStatus())) {

                        // Stored before drawing, so a later reply uses this ticket's id.
                        ticket = ((TicketResponse) resp.body()).getTicket();
                        setValueToView(ticket);


                    } else if ("error".equals(((TicketResponse) resp.body()).getStatus().getStatus())) {
                        DialogManager.showCustomErrorDialog(TicketDetialsActivity.this, getResources().getString(R.string.error), messageList);
                    } else if ("fail".equals(((TicketResponse) resp.body()).getStatus().getStatus())) {
                        DialogManager.showCustomErrorDialog(TicketDetialsActivity.this, getResources().getString(R.string.error), messageList);

                    }
                }
            }

        });
    }

    /**
     * Builds a new adapter over the current ticketResponses each time it is called. A tap on a row
     * only redraws the list.
     */
    public void setupRecycler() {
        recycler_view.setVisibility(View.VISIBLE);
        adapter = new AdapterTicketResponse(TicketDetialsActivity.this, ticketResponses, R.layout.row_item_res_ticket, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View v, int position, String tag) throws JSONException, FileNotFoundException {
                adapter.notifyDataSetChanged();
            }
        });




        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recycler_view.setLayoutManager(mLayoutManager);

        recycler_view.setAdapter(adapter);


    }

    /**
     * Sends the reply with the current TicketID. Any non-null response with a body counts as done:
     * the input is cleared, the ticket is fetched again, and Isupdate is set. The status inside
     * the body is not checked.
     */
    private void CreateReplyTicketWebService(String BodyMsg) {
        layout_loading.setVisibility(View.VISIBLE);
        connectionManager.AddResponseTickets(TicketID, BodyMsg, new CallbackConncation() {
            @Override
            public void onResponse(Response resp) {
                if (resp != null && resp.body() != null) {
                    edit_body_msg.setText("");
                    TicketsWebSevice(ticket.getId());
                    Isupdate = true;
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
     * After a reply, it returns result code 999 with the extra "update" set to "update" and
     * finishes. Otherwise it uses the default back behaviour.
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
     * Waits 2000 ms, stops the refresh spinner, then fetches the ticket only if its id is known.
     */
    @Override
    public void onRefresh() {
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

    @Override
    protected void onRestart() {
        // Restores the receiver that onStop removed.
        LocalBroadcastManager.getInstance(TicketDetialsActivity.this).
                registerReceiver(mHander,
                        new IntentFilter("app.renbero_FCM-MESSAGE"));
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Broadcasts are not received while this screen is stopped.
        LocalBroadcastManager.getInstance(TicketDetialsActivity.this).unregisterReceiver(mHander);
        super.onStop();
    }
}
