/*
 * Lists chat rooms ten per page. initView requests page 1. GetListRoomsChatsWebSevice replaces the
 * list on page 1 and appends on later pages, and sets IsLodeMore by comparing the loaded count
 * with the server's paging total. setupRecycler builds the adapter and a scroll listener, and that
 * listener asks for the next page only while IsLodeMore is true. Pull-to-refresh, a notification
 * dialog action and an IsUpdate result from ChatActivity each reset page to 1 and reload. The FCM
 * receiver is active from onCreate or onRestart until onStop.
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
import app.renbero.Models.Chat.ChatRoom;
import app.renbero.Models.Install.User;
import app.renbero.R;
import app.renbero.Ui.Adapters.AdapterRoomChat;
import app.renbero.Ui.Adapters.AdapterViewScrollListener;
import app.renbero.WebService.model.response.RoomChatsResponse;

import com.dinuscxj.refresh.RecyclerRefreshLayout;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Response;

public class RoomChatActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recycler_view;
    AdapterRoomChat adapter;
    RecyclerRefreshLayout swipeRefreshLayout;
    ImageView image_toolbar_start;
    List<ChatRoom> chatRoomList = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    /**
     * True only after a successful response whose loaded count is still below the server's paging
     * total.
     */
    boolean IsLodeMore = false;
    /**
     * The last page number requested; it is incremented before each further request and reset to 1
     * on every reload.
     */
    int page = 1;
    int per_page = 10;
    LinearLayout layout_empty;
    private FrameLayout layout_loading;
    private ConnectionManager connectionManager;
    TextView toolbarNameTxt;
    User user = null;
    boolean Isupdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
        // Paired with unregister in onStop and re-register in onRestart.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander,
                new IntentFilter("app.renbero_FCM-MESSAGE"));
        setContentView(R.layout.activity_room_chat);
        findViewById(R.id.layout);
        user = PreferenceUser.User(this);
        initView();
    }

    /**
     * Kept in a field so the next setupRecycler can detach the old listener before attaching a new
     * one.
     */
    private AdapterViewScrollListener scrollListener;

    private void SetLodeMore() {
        // An earlier page-1 load's listener goes first, so one scroll asks for one page.
        recycler_view.removeOnScrollListener(scrollListener);
        scrollListener = new AdapterViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int lastPage, int totalItemsCount) {
                // IsLodeMore is checked when the one-second delay ends, not when the scroll
                // happens, so a response that arrives during the delay can still stop the request.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (IsLodeMore) {
                            page++;
                            GetListRoomsChatsWebSevice(page, per_page);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onReachTop(boolean IsTop) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {


                    }
                }, 1000);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
        recycler_view.addOnScrollListener(scrollListener);
    }

    private void GetListRoomsChatsWebSevice(final int current_page, int per_page) {
        // The loading overlay is shown before each request, for any page.
        layout_loading.setVisibility(View.VISIBLE);
        connectionManager.GetListRoomsChats(current_page, per_page, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                // A list change needs both the OK HTTP code and a "success" status; any other
                // response leaves the list, page and IsLodeMore as they were.
                if (res.code() == RootManager.RESPONSE_CODE_OK) {
                    ((RoomChatsResponse) res.body()).getStatus().getMessageList();
                    if ("success".equals(((RoomChatsResponse) res.body()).getStatus().getStatus())) {
                        if (current_page == 1) {
                            // Page 1 swaps in the response's own list object, and setupRecycler
                            // builds a fresh adapter on it, so earlier pages are dropped on
                            // refresh.
                            chatRoomList = ((RoomChatsResponse) res.body()).getChatRooms();
                            if (chatRoomList != null) {
                                setupRecycler();
                            } else {
                                // With null rooms on page 1, the check below also sets IsLodeMore
                                // to false, so no further page is requested.
                                layout_empty.setVisibility(View.VISIBLE);
                                recycler_view.setVisibility(View.GONE);
                            }
                        } else if (((RoomChatsResponse) res.body()).getChatRooms() != null) {
                            // Appending assumes an adapter already exists from an earlier page 1
                            // load.
                            chatRoomList.addAll(((RoomChatsResponse) res.body()).getChatRooms());
                            adapter.notifyDataSetChanged();
                        }

                        // Also covers page 1 returning an empty list: the empty view is shown and
                        // paging stops.
                        if (chatRoomList == null || chatRoomList.size() == 0) {
                            recycler_view.setVisibility(View.GONE);
                            layout_empty.setVisibility(View.VISIBLE);
                            IsLodeMore = false;
                        } else {
                            recycler_view.setVisibility(View.VISIBLE);
                            layout_empty.setVisibility(View.GONE);
                            // Without paging data, nothing tells the code that more exists, so
                            // paging stops.
                            if (((RoomChatsResponse) res.body()).getPaging() != null) {
                                // With a total of 25: page 1 loads 10 (10 < 25, keep paging), page
                                // 2 gives 20 (still below 25), page 3 gives 25 (25 >= 25, stop).
                                if (chatRoomList.size() >= ((RoomChatsResponse) res.body()).getPaging().getTotal()) {
                                    IsLodeMore = false;
                                } else {
                                    IsLodeMore = true;
                                }
                            } else {
                                IsLodeMore = false;
                            }
                        }
                    }
                }
            }
        });
    }

    private void initView() {
        connectionManager = new ConnectionManager(this);
        recycler_view = findViewById(R.id.recycler_view);
        layout_empty = findViewById(R.id.layout_empty);
        layout_loading = findViewById(R.id.layout_loading);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh goes through onRefresh, which restarts from page 1.
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        image_toolbar_start = findViewById(R.id.image_toolbar_start);
        image_toolbar_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setText("" + getString(R.string.ChatsRoom));
        // The first load always uses page 1 and a page size of 10, which leads to setupRecycler on
        // success.
        GetListRoomsChatsWebSevice(page, per_page);

    }

    /*
     * handle the toolbar home button as back
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home item behaves like back and is reported as handled; every other item
        // goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // When Isupdate is true, the caller receives result code 999 with an "update" extra
        // instead of the default back behaviour.
        if (Isupdate) {
            final Intent data = new Intent();
            data.putExtra("update", "update");
            setResult(999, data);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs again on every successful page-1 load, so the adapter, the layout manager and the
     * scroll listener are all rebuilt around the current chatRoomList.
     */
    public void setupRecycler() {
        layout_empty.setVisibility(View.GONE);
        recycler_view.setVisibility(View.VISIBLE);
        adapter = new AdapterRoomChat(this, chatRoomList, R.layout.row_room_chat, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View v, int position, String tag) throws JSONException, FileNotFoundException {
                if (TextUtils.equals("view", tag)) {
                    // Opens ChatActivity with the id of the room's user as ref_id, using request
                    // code 202, which onActivityResult listens for.
                    int ref_id = chatRoomList.get(position).getUser().getId();

                    Intent intent = new Intent(RoomChatActivity.this, ChatActivity.class);
                    intent.putExtra("ref_id", ref_id);
                    RoomChatActivity.this.startActivityForResult(intent, 202);


                }

            }
        });
        // Created before SetLodeMore because the new scroll listener is built on this layout
        // manager.
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.setAdapter(adapter);
        SetLodeMore();

    }


    @Override
    public void onRefresh() {
        // The spinner is stopped after two seconds, and only then does the reload from page 1
        // start; onActivityResult also goes through this path.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                page = 1;
                GetListRoomsChatsWebSevice(page, per_page);
            }
        }, 2000);
    }

    private SoundNotificationManager soundNotificationManager;
    private BroadcastReceiver mHander = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String title = intent.getStringExtra("title");
            final String body = intent.getStringExtra("body");

            // Rebuilt on every broadcast; the delayed runnable reads it one second later.
            soundNotificationManager = new SoundNotificationManager(RoomChatActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showCustomErrorDialogTop(RoomChatActivity.this, title, body, new InstallCallback() {
                        @Override
                        public void onStatusDone(String status) {
                            // The room list reloads from page 1 on any dialog action, even when no
                            // user is stored and no routing follows.
                            page = 1;
                            GetListRoomsChatsWebSevice(page, per_page);
                            User user = PreferenceUser.User(RoomChatActivity.this);
                            if (user != null) {
                                RootManager.GotoNotificationClick(status, RoomChatActivity.this, intent);
                            }
                        }
                    });
                    soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);
                }
            }, 1000);

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted; only a true IsUpdate extra in the returned data triggers a
        // refresh.
        if (requestCode == 202) {
            if (requestCode == 202) {
                if (data != null && data.getBooleanExtra("IsUpdate", false)) {
                    onRefresh();
                }
            }
        }
    }


    @Override
    protected void onRestart() {
        // Only a restart after onStop reaches here, so this restores the registration onStop
        // removed; a first launch goes through onCreate and never registers twice.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander,
                new IntentFilter("app.renbero_FCM-MESSAGE"));
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Unregistered on every stop, so while the activity is stopped broadcasts do not reach it
        // and no dialog is shown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHander);
        super.onStop();
    }
}
