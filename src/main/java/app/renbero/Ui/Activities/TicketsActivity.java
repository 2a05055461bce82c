/*
 * Shows the signed-in user's support tickets as a paged list, lets the user create a ticket
 * through a dialog, and reacts to local push-message broadcasts. Loading starts in onCreate, which
 * calls initView, which requests page 1. Each page-1 response replaces ticketList and rebuilds the
 * adapter and scroll listener through setupRecycler and SetLodeMore. Scrolling then asks for the
 * next page while IsLodeMore is true. Pull-to-refresh, a new ticket and a push message all reset
 * page to 1 and reload. Creating a ticket sets Isupdate, so that leaving the screen returns a
 * result to the caller.
 */
package app.renbero.Ui.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import app.renbero.CallBack.InstallTwoStringCallback;
import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Manager.SoundNotificationManager;
import app.renbero.Models.Install.User;
import app.renbero.Models.Ticket;
import app.renbero.R;
import app.renbero.Ui.Adapters.AdapterTicket;
import app.renbero.Ui.Adapters.AdapterViewScrollListener;
import app.renbero.WebService.model.response.RootResponse;
import app.renbero.WebService.model.response.TicketsResponse;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Response;

public class TicketsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{


    RecyclerView recycler_view;
    LinearLayout layout_empty;
    RecyclerRefreshLayout swipeRefreshLayout;

    AdapterTicket adapter;

    private AdapterViewScrollListener scrollListener;
    LinearLayoutManager linearLayoutManager;


    private FloatingActionButton fab;
    private ConnectionManager connectionManager;
    private FrameLayout layout_loading;
    ImageView image_toolbar_start;
    TextView toolbarNameTxt;
    private SoundNotificationManager soundNotificationManager;



    /**
     * Holds the loaded tickets. A page-1 response replaces it and later pages are appended to it;
     * row clicks index into it by position.
     */
    List<Ticket> ticketList = new ArrayList<>();

    /**
     * True only when the server's paging total is larger than the number of tickets loaded so far.
     * The delayed scroll callback reads it to decide whether to fetch another page.
     */
    boolean IsLodeMore=false;
    /**
     * page is the last page requested; 1 means the response replaces the list instead of extending
     * it. per_page is always 10.
     */
    int page=1,per_page=10;

    User user=new User();

    /**
     * Set after a ticket is created so that onBackPressed reports the change to the calling
     * screen.
     */
    boolean Isupdate=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for the app's local push-message broadcast. It is removed in onStop and
        // registered again in onRestart.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander,
                new IntentFilter("app.renbero_FCM-MESSAGE"));

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_ticket);



        user = PreferenceUser.User(this);
        connectionManager = new ConnectionManager(this);
        initView();
    }


    private void initView() {


        recycler_view = findViewById(R.id.recycler_view);

        layout_empty = findViewById(R.id.layout_empty);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(v -> {

          OpenDialogCreateNewTicket();

        });

        image_toolbar_start=findViewById(R.id.image_toolbar_start);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        image_toolbar_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

        toolbarNameTxt=findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setText(""+getString(R.string.Tickets));


        layout_loading=findViewById(R.id.layout_loading);

        // A clickable view takes the touches itself, so while the loading overlay is shown, taps
        // do not reach the views beneath it.
        layout_loading.setOnClickListener(view -> {
            //do nothing
        });

        // The first fetch; the list, adapter and scroll listener only exist after this response
        // arrives.
        TicketsWebSevice(page,per_page);

    }

    /**
     * Runs from setupRecycler after every page-1 load, so the listener is always tied to the
     * current layout manager.
     */
    private void SetLodeMore() {


        // An earlier page-1 load's listener goes first, so one scroll asks for one page.
        recycler_view.removeOnScrollListener(scrollListener);
        // The page argument given to onLoadMore is not used; the activity's own page field is
        // advanced instead. The one-second delay means IsLodeMore is read when the Runnable runs,
        // not when the scroll happened. Example with a total of 23: page 1 gives 10 (more), page 2
        // gives 20 (more), page 3 gives 23 and loading stops.
        scrollListener = new AdapterViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        if (IsLodeMore) {
                            TicketsActivity.this.page++;
                            TicketsWebSevice(TicketsActivity.this.page, per_page);
                        }
                    }
                }, 1000);

            }


            @Override
            public void onReachTop(boolean first) {
                new Handler().postDelayed(new Runnable() {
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

        // Works on a new drawable from the constant state and mutates it, so the color filter
        // stays off other users of the same resource.
        Drawable mDrawable = getResources().getDrawable(R.drawable.ic_baseline_add_24).getConstantState().newDrawable();
        mDrawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        fab.setImageDrawable(mDrawable);




    }


    /**
     * The parameters shadow the fields of the same names, and the callback reads the parameter
     * page. A null response or a non-OK code shows nothing here.
     */
    private void TicketsWebSevice(int page,int per_page) {



        connectionManager.GetListTickets(page, per_page,new CallbackConncation(){

            @Override
            public void onResponse(retrofit2.Response  resp) {

                  if(resp!=null) {
                    if (resp.code() == RootManager.RESPONSE_CODE_OK) {



                        // Read before the status check so that the error and fail branches can
                        // show the server's message.
                        String messageList=((TicketsResponse)  resp.body()).getStatus().getMessageList();

                        if ("success".equals(((TicketsResponse)  resp.body()).getStatus().getStatus())) {

                            // Page 1 replaces the whole list and builds a new adapter. Any other
                            // page is added to the existing list.
                            if (page==1) {


                                ticketList=((TicketsResponse)  resp.body()).getTickets();
                                if (ticketList!=null) {

                                    setupRecycler();

                                }else{
                                    // A null first page shows the empty view; the check below then
                                    // also hides the recycler and stops paging.
                                    layout_empty.setVisibility(View.VISIBLE);

                                }



                            }else if (((TicketsResponse)  resp.body()).getTickets()!=null){

                                // Relies on adapter having been built by an earlier page-1 load,
                                // because only page 1 creates it.
                                ticketList.addAll(((TicketsResponse)  resp.body()).getTickets());

                                adapter.notifyDataSetChanged();

                            }



                            // A null list and an empty list are handled the same way: the empty
                            // view is shown and paging stops.
                            if (ticketList==null || ticketList.size()==0){

                                recycler_view.setVisibility(View.GONE);

                                layout_empty.setVisibility(View.VISIBLE);
                                IsLodeMore=false;

                            }else{
                                recycler_view.setVisibility(View.VISIBLE);

                                layout_empty.setVisibility(View.GONE);
                                // Without paging data there is no total to compare against, so no
                                // further pages are requested.
                                if (((TicketsResponse)  resp.body()).getPaging()!=null) {
                                    if (ticketList.size() >= ((TicketsResponse)  resp.body()).getPaging().getTotal()) {
                                        IsLodeMore = false;
                                    } else {
                                        IsLodeMore = true;
                                    }
                                }else{
                                    IsLodeMore = false;

                                }

                            }



                        } else if ("error".equals(((TicketsResponse)  resp.body()).getStatus().getStatus())) {
                            // The error and fail statuses show the same dialog; any other status
                            // string shows nothing.
                            DialogManager.showCustomErrorDialog(TicketsActivity.this,
                                    getResources().getString(R.string.error),messageList);
                        }else if ("fail".equals(((TicketsResponse)  resp.body()).getStatus().getStatus())) {
                            DialogManager.showCustomErrorDialog(TicketsActivity.this,
                                    getResources().getString(R.string.error),messageList);
                        }

                    }
                }

            }

         });



    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button acts like the toolbar's back icon, so both go through the
        // Isupdate check.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {

        // Result code 999 with the "update" extra tells the caller that a ticket was created
        // during this visit. Otherwise the default back handling closes the screen with no result
        // set here.
        if (Isupdate){
            Intent data=new Intent();
            data.putExtra("update","update");
            setResult(999,data);
            finish();

        }else {

            super.onBackPressed();

        }
    }


    public void setupRecycler() {

        // A tap opens the detail screen with the ticket's id and the whole ticket as Gson JSON.
        // pos refers to the list as it is at the moment of the tap.
        adapter = new AdapterTicket(TicketsActivity.this,ticketList ,R.layout.row_ticket, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, int pos, String tag) throws JSONException, FileNotFoundException {



                String strticket = new Gson().toJson(ticketList.get(pos));

                Intent intent = new Intent(getApplicationContext(), TicketDetialsActivity.class);
                intent.putExtra("ref_id", ticketList.get(pos).getId());
                intent.putExtra("str_ticket", strticket);

                startActivity(intent);

            }
        });

        // A new layout manager is made on each page-1 load. It must be set before SetLodeMore,
        // because the scroll listener is built around it.
        linearLayoutManager  = new LinearLayoutManager(getApplicationContext());
        recycler_view.setLayoutManager(linearLayoutManager);

        recycler_view.setAdapter(adapter);

        SetLodeMore();


    }

    @Override
    public void onRefresh() {

        // After two seconds the spinner is hidden and page 1 is requested again. IsLodeMore keeps
        // its old value until that response arrives.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                swipeRefreshLayout.setRefreshing(false);

                page=1;
                TicketsWebSevice(page,per_page);


            }
        }, 2000);
    }







    /**
     * Each message creates a new sound manager. After one second it shows a top dialog with the
     * title and body and plays the bell sound. When the dialog reports done, page 1 is reloaded,
     * and if a stored user exists, the notification type and the received intent are passed on for
     * navigation.
     */
    private BroadcastReceiver mHander = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            final String title = intent.getStringExtra("title");
            final String body = intent.getStringExtra("body");
             soundNotificationManager     = new SoundNotificationManager(TicketsActivity.this);


            new Handler().postDelayed(new Runnable() {
                public void run() {




                    DialogManager.showCustomErrorDialogTop(TicketsActivity.this, title, body, new InstallCallback() {
                        @Override
                        public void onStatusDone(String fcm_type) {


                            page=1;
                            TicketsWebSevice(page,per_page);

                            User user = PreferenceUser.User(TicketsActivity.this);
                            if (user!=null){

                                RootManager.GotoNotificationClick(fcm_type,TicketsActivity.this,intent);


                            }

                        }
                    });



                    soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);



                }
            }, 1000);





        }
    };


    @Override
    protected void onRestart() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander,
                new IntentFilter("app.renbero_FCM-MESSAGE"));
        super.onRestart();
    }

    @Override
    protected void onStop() {

        // Local broadcasts sent while the activity is stopped are missed; they are not queued for
        // onRestart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHander);

        super.onStop();
    }






    private void OpenDialogCreateNewTicket() {
        DialogManager.showAddTicketDialog(TicketsActivity.this, new InstallTwoStringCallback() {
            @Override
            public void onStatusDone(String subject, String title_desc) {

                // A ticket needs both a subject and a description. If either is empty, the dialog
                // result is dropped and no request is sent.
                if (! TextUtils.isEmpty(subject) && ! TextUtils.isEmpty(title_desc)){

                    CreateNewTicketWebService(subject,title_desc);

                }

            }
        });
    }


    /**
     * A success shows a dialog that cannot be cancelled, and closing it reloads page 1 so the new
     * ticket appears. Unlike the list request, a non-OK HTTP code here shows the response's status
     * message.
     */
    private void CreateNewTicketWebService(String subject, String title_desc) {


        connectionManager.AddTickets(subject, title_desc, new CallbackConncation(){
            @Override
            public void onResponse(retrofit2.Response  resp) {
                if(resp!=null) {
                if(resp.code()==RootManager.RESPONSE_CODE_OK){

                    String messageList=( ((RootResponse)  resp.body()).getStatus().getMessageList());
                    if ("success".equals( ((RootResponse)  resp.body()).getStatus().getStatus())) {

                        // Set before the dialog opens, so backing out right after a successful
                        // create still returns the update result.
                        Isupdate=true;

                        DialogManager.showCustomErrorDialogNotCancel(TicketsActivity.this,
                                getResources().getString( R.string.info),messageList, new InstallCallback() {
                                    @Override
                                    public void onStatusDone(String status) {

                                       page=1;

                                       TicketsWebSevice(page,per_page);


                                    }
                                });



                    }else if ("error".equals(((RootResponse)  resp.body()).getStatus().getStatus())) {
                        DialogManager.showCustomErrorDialog(TicketsActivity.this,
                                getResources().getString(R.string. error),messageList);

                    } else if ("fail".equals(((RootResponse)  resp.body()).getStatus().getStatus())) {
                        DialogManager.showCustomErrorDialog(TicketsActivity.this,
                                getResources().getString(R.string. error),messageList);

                    }

                }else{

                    DialogManager.showCustomErrorDialog(TicketsActivity.this,
                            getResources().getString( R.string.error),""+resp.message());
                }
              }
            }
        });

    }


}
