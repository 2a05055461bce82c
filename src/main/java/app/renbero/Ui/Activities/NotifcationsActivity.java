/*
 * Shows the user's notifications in a paged list with an empty state and pull-to-refresh, fetched
 * from ConnectionManager ten at a time. Every successful first-page load rebuilds the adapter,
 * marks all notifications read and installs a fresh scroll listener that asks for the next page
 * while IsLodeMore is set. Once the read call answers, Isupdate is set and back returns result 999
 * with an "update" extra. While the screen is between create or restart and stop, local broadcasts
 * show an in-app dialog with a sound and reload the first page. A logged-in user can also follow
 * the dialog to its target.
 */
package app.renbero.Ui.Activities;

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
import app.renbero.Models.Notification;
import app.renbero.R;
import app.renbero.Ui.Adapters.AdapterNotifcation;
import app.renbero.Ui.Adapters.AdapterViewScrollListener;
import app.renbero.WebService.model.response.NotificationsResponse;

import com.dinuscxj.refresh.RecyclerRefreshLayout;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Response;

public class NotifcationsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    AdapterNotifcation adapterNotifcation;
    RecyclerView recycler_view;
    List<Notification> notifications=new ArrayList<>();
    private ConnectionManager connectionManager;
    LinearLayoutManager linearLayoutManager;
    LinearLayout  layout_empty;
    RecyclerRefreshLayout swipeRefreshLayout;
    ImageView image_toolbar_start;
    TextView toolbarNameTxt;
    /**
     * Set after each successful response by comparing the list size with the paging total; the
     * scroll listener checks it before loading another page.
     */
    boolean IsLodeMore=false;
    /**
     * Index of the last page requested. It resets to 1 on refresh or a broadcast and is
     * incremented before each further page.
     */
    int page=1;
    int per_page=10;
    private FrameLayout layout_loading;
    User user=null;
    /**
     * Becomes true once the mark-all-read call has answered, and decides what onBackPressed
     * returns.
     */
    boolean Isupdate=false;
    private AdapterViewScrollListener scrollListener;
    private SoundNotificationManager soundNotificationManager;

    /**
     * Handles local broadcasts carrying "title" and "body" extras. After a one-second delay it
     * shows them in a dialog at the top of the screen and plays the bell sound.
     */
    private BroadcastReceiver mHander = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context,final Intent intent) {
            final String title = intent.getStringExtra("title");
            final String body = intent.getStringExtra("body");
            // A new player is created for every broadcast.
            soundNotificationManager=new SoundNotificationManager(NotifcationsActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    DialogManager.showCustomErrorDialogTop(NotifcationsActivity.this, title, body, new InstallCallback() {
                        @Override
                        public void onStatusDone(String status) {
                            // The dialog's callback restarts paging from the first page so the new
                            // notification appears at the top.
                            page=1;
                            NotifactionsWebSevice(page,per_page);
                            // The stored user is read at this moment, and navigation through
                            // RootManager happens only when one is stored.
                            user= PreferenceUser.User(NotifcationsActivity.this);
                            if (user!=null) {
                                RootManager.GotoNotificationClick(status, NotifcationsActivity.this, intent);
                            }
                        }
                    });
                    soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);

                }
            },1000);


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(NotifcationsActivity.this);
        // Registered here and again in onRestart, and removed in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander,
                new IntentFilter("app.renbero_FCM-MESSAGE"));


        setContentView(R.layout.activity_notification);
        findViewById(R.id.layout);
         user= PreferenceUser.User(this);
        initView();
    }

    private void SetLodeMore() {

        // Waits one second, then fetches the next page only if the last response said more items
        // exist; page is advanced before the request.
        // An earlier page-1 load's listener goes first, so one scroll asks for one page.
        recycler_view.removeOnScrollListener(scrollListener);
        // Built against the layout manager created just before in setupRecyclerNotifcations, so it
        // tracks the manager now attached to the list.
        scrollListener = new AdapterViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // The flag is read after the delay, so a response arriving in that second decides
                // whether another page is fetched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (IsLodeMore) {
                            page++;
                            NotifactionsWebSevice(page, per_page);

                        }
                    }
                }, 1000);


            }

            @Override
            public void onReachTop(boolean IsTop) {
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
        recycler_view.addOnScrollListener(scrollListener);
    }

    /**
     * Shows the loading view and requests one page. The page parameter shadows the field, so the
     * page==1 test inside the callback uses the value passed to this request. Only an OK response
     * code with status "success" changes the list; anything else leaves it as it was.
     */
    private void NotifactionsWebSevice(int page, int per_page) {
        layout_loading.setVisibility(View.VISIBLE);
        connectionManager.GetNotifications(page,per_page, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                if (res.code()==RootManager.RESPONSE_CODE_OK) {
                    ((NotificationsResponse)res.body()).getStatus().getMessageList();
                    if ("success".equals(((NotificationsResponse)res.body()).getStatus().getStatus())) {

                        // A first page replaces the whole list and rebuilds the adapter around it,
                        // while a null list shows the empty layout instead.
                        if (page==1) {
                            notifications = ((NotificationsResponse)res.body()).getNotifications();
                            if (notifications!=null) {
                                setupRecyclerNotifcations();
                            }else{
                                layout_empty.setVisibility(View.VISIBLE);

                            }
                        }else if (((NotificationsResponse)res.body()).getNotifications()!=null){
                            // Later pages are appended to the list handed to the adapter at the
                            // last first-page load, then the adapter is told to redraw.
                            notifications.addAll(((NotificationsResponse)res.body()).getNotifications());
                            adapterNotifcation.notifyDataSetChanged();
                        }

                        // An empty or null result hides the list and stops further paging.
                        if (notifications == null || notifications.size()==0) {
                            recycler_view.setVisibility(View.GONE);
                            layout_empty.setVisibility(View.VISIBLE);
                            IsLodeMore = false;
                        } else {
                            recycler_view.setVisibility(View.VISIBLE);
                            layout_empty.setVisibility(View.GONE);

                            if (((NotificationsResponse)res.body()).getPaging() != null) {
                                // For example, with a total of 25 and 10 per page, sizes 10 and 20
                                // keep IsLodeMore true, and size 25 after the third page sets it
                                // false.
                                if (notifications.size() >= ((NotificationsResponse)res.body()).getPaging().getTotal()) {
                                    IsLodeMore = false;
                                }else{
                                    IsLodeMore = true;
                                }

                            }else{
                                // Without paging data the list is treated as complete.
                                IsLodeMore = false;
                            }
                        }

                    }

                }
            }
        });


    }

    /**
     * Wires the views and starts the first-page request, so connectionManager must be created
     * before that call.
     */
    private void initView() {
        connectionManager=new ConnectionManager(this);
        recycler_view = findViewById(R.id.recycler_view);
        layout_empty = findViewById(R.id.layout_empty);
        layout_loading = findViewById(R.id.layout_loading);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // A pull shows the spinner, and onRefresh reloads after a delay.
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        image_toolbar_start=findViewById(R.id.image_toolbar_start);
        image_toolbar_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        toolbarNameTxt=findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setText(""+getString(R.string.notifications));

        NotifactionsWebSevice(page,per_page);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handles the toolbar home item the same way as the back arrow.
            case android.R.id.home:
                // back button
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onBackPressed() {
        // After the read call has answered, the activity finishes with result 999 and an "update"
        // extra instead of a plain back. Otherwise it uses the default behaviour.
        if (Isupdate) {

            Intent intent=new Intent();
            intent.putExtra("update","update");
            setResult(999,intent);
            finish();

        }else
            super.onBackPressed();

    }

    /**
     * Runs on every successful page-1 load: it rebuilds the adapter over the current list, marks
     * everything read and replaces the scroll listener.
     */
    public void setupRecyclerNotifcations() {
        adapterNotifcation = new AdapterNotifcation(NotifcationsActivity.this, notifications, R.layout.row_notifcation, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {
                // Only taps reported with the "view" tag open anything.
                if (TextUtils.equals("view",tag)) {

                    String ref_id =notifications.get(position).getRef_id();
                    String type =notifications.get(position).getType();
                    int parsedRefId=0;
                    // An empty ref_id opens nothing. Otherwise the type chosen through
                    // RootManager's ticket, order and message constants selects the detail screen,
                    // which receives the numeric id as "ref_id", and any other type is ignored.
                    if (!TextUtils.isEmpty(ref_id)) {
                        /*
                         notification type 2 => ticket
                         notification type 3 => order
                         notification type 4 => chat
                         */
                        if (TextUtils.equals(RootManager.NotificationTypeTicket,type)) {
                            if (!TextUtils.isEmpty(ref_id)) {
                               parsedRefId= Integer.parseInt(ref_id);
                                Intent intent =new Intent(NotifcationsActivity.this, TicketDetialsActivity.class);
                                intent.putExtra("ref_id",parsedRefId);
                                startActivity(intent);
                            }
                        }else if(TextUtils.equals(RootManager.NotificationTypeOrder,type)) {
                            if (!TextUtils.isEmpty(ref_id)) {
                                parsedRefId = Integer.parseInt(ref_id);
                                Intent intent = new Intent(NotifcationsActivity.this, OrderDetailsActivity.class);
                                intent.putExtra("ref_id", parsedRefId);
                                startActivity(intent);
                            }
                        }else if(TextUtils.equals(RootManager.NotificationTypeMessage,type)) {
                            if (!TextUtils.isEmpty(ref_id)) {
                                parsedRefId = Integer.parseInt(ref_id);
                                Intent intent = new Intent(NotifcationsActivity.this, ChatActivity.class);
                                intent.putExtra("ref_id", parsedRefId);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
        // A new layout manager is created before SetLodeMore, whose scroll listener is built on
        // it.
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.setAdapter(adapterNotifcation);

        SetAllNotifcationRead();
        SetLodeMore();
    }
    /**
     * Asks the server to mark every notification read. Any response sets Isupdate, whatever its
     * code.
     */
    private void SetAllNotifcationRead() {
        AppLanguage.getLanguage(getApplicationContext());
        connectionManager.ReadAllNotifications(new CallbackConncation() {
            @Override
            public void onResponse(Response response) {
                Isupdate=true;

            }
        });
    }
    @Override
    public void onRefresh() {
        // Waits two seconds, hides the spinner and reloads from the first page, which also
        // recomputes IsLodeMore.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                page=1;
                NotifactionsWebSevice(page,per_page);


            }
        }, 2000);

    }


    @Override
    protected void onRestart() {
        // Registers the receiver again because onStop removed it, so broadcasts are handled only
        // while the screen is between create or restart and stop.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander,
                new IntentFilter("app.renbero_FCM-MESSAGE"));
        super.onRestart();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHander);
        super.onStop();
    }



}
