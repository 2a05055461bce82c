/*
 * Shows a paged list of FAQ entries and lets the user expand one at a time. onCreate applies the
 * language, inflates the layout and loads the stored user, then initView runs the first fetch.
 * Each response either replaces the list and builds a new adapter (page 1) or appends to it. The
 * response also decides IsLodeMore, which the scroll listener checks before asking for the next
 * page. Pull-to-refresh resets page to 1 and fetches again. A local broadcast receiver, registered
 * while the activity is visible, turns push broadcasts into a top dialog with a sound.
 */
package app.renbero.Ui.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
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
import app.renbero.Models.Faq;
import app.renbero.Models.Install.User;
import app.renbero.R;
import app.renbero.Ui.Adapters.AdapterFaqs;
import app.renbero.Ui.Adapters.AdapterViewScrollListener;
import app.renbero.WebService.model.response.FaqsResponse;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Response;

public class FaqsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recycler_view;
    LinearLayout layout_empty;
    FrameLayout layout_back;
    AdapterFaqs adapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Replaced outright by the page 1 result and handed to the adapter in setupRecycler; results
     * for later pages are added to this same list.
     */
    List<Faq> faqList = new ArrayList<>();
    private FrameLayout layout_loading;
    /**
     * Stays false until a response reports that the server total exceeds the rows held, so no next
     * page is requested before the first response arrives.
     */
    boolean IsLodeMore = false;
    /**
     * One-based page counter. The scroll listener increments it and onRefresh sets it back to 1.
     */
    int page = 1;
    int per_page = 10;
    private AdapterViewScrollListener scrollListener;
    private TextView text_empty;
    private FloatingActionButton fab;
    private ImageView image_toolbar_start;
    private ConnectionManager connectionManager;
    RecyclerRefreshLayout swipeRefreshLayout;
    TextView toolbarNameTxt;
    User user = new User();
    private SoundNotificationManager soundNotificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks for dark status bar icons so they stay readable on a light toolbar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The receiver is unregistered in onStop and registered again in onRestart, so the
        // register and unregister calls stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander, new IntentFilter("app.renbero_FCM-MESSAGE"));

        // Runs before setContentView, so the layout is inflated after the language setting has
        // been applied.
        AppLanguage.setContentLang(FaqsActivity.this);
        setContentView(R.layout.activity_ticket);
        user = PreferenceUser.User(this);
        connectionManager = new ConnectionManager(this);
        // initView ends by calling FaqsWebSevice, so the first page is requested as soon as the
        // views exist.
        initView();
    }

    /**
     * Once the list nears its end, the next page is requested one second later, but only while
     * IsLodeMore says more rows exist.
     */
    private void SetLodeMore() {
        // The page value the listener passes in is ignored; the activity's own page field is the
        // one incremented and sent.
        scrollListener = new AdapterViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount) {
                // IsLodeMore is read when the delayed runnable runs, one second after the scroll
                // event, so a response that arrives within that second is already taken into
                // account.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (IsLodeMore) {
                            FaqsActivity.this.page++;
                            FaqsWebSevice();
                        }

                    }
                }, 1000);

            }

            @Override
            public void onReachTop(boolean is_first) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1000);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };
        // Adds the scroll listener to RecyclerView
        recycler_view.addOnScrollListener(scrollListener);
    }

    private void FaqsWebSevice() {
        // Makes the list and the loading layout visible before the request starts; the response
        // handler then picks between the list and the empty layout.
        recycler_view.setVisibility(View.VISIBLE);
        layout_loading.setVisibility(View.VISIBLE);
        connectionManager.GetMyFaqs(page, per_page, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                // Only a non-null response with the OK code is handled. Any other response leaves
                // the list, page and IsLodeMore unchanged.
                if (res != null && res.code() == RootManager.RESPONSE_CODE_OK) {
                    // The server message is read before the status branch so that the "error" and
                    // "fail" branches can both show it.
                    String message = ((FaqsResponse) res.body()).getStatus().getMessageList();
                    if ("success".equals(((FaqsResponse) res.body()).getStatus().getStatus())) {
                        // Page 1 rebuilds the whole screen through setupRecycler. An empty or null
                        // result shows the empty layout instead of the list.
                        if (page == 1) {
                            faqList = ((FaqsResponse) res.body()).getFaqs();
                            if (faqList != null) {
                                if (faqList.size() > 0) {
                                    setupRecycler();

                                } else {
                                    recycler_view.setVisibility(View.GONE);
                                    layout_empty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                recycler_view.setVisibility(View.GONE);
                                layout_empty.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Later pages are appended to faqList, and the adapter is told to
                            // redraw.
                            faqList.addAll(((FaqsResponse) res.body()).getFaqs());
                            adapter.notifyDataSetChanged();
                        }

                        // Decides whether more pages exist. An empty list or missing paging data
                        // stops further loading.
                        if (faqList == null || faqList.size() == 0) {
                            recycler_view.setVisibility(View.GONE);
                            layout_empty.setVisibility(View.VISIBLE);
                            IsLodeMore = false;
                        } else {
                            recycler_view.setVisibility(View.VISIBLE);
                            layout_empty.setVisibility(View.GONE);
                            if (((FaqsResponse) res.body()).getPaging() != null) {
                                // Worked example with per_page 10 and a total of 23: after page 1
                                // there are 10 rows (less than 23, more to load), after page 2
                                // there are 20 (more to load), and after page 3 there are 23, so
                                // IsLodeMore becomes false.
                                if (faqList.size() >= ((FaqsResponse) res.body()).getPaging().getTotal()) {
                                    IsLodeMore = false;
                                } else {
                                    IsLodeMore = true;
                                }

                            } else {
                                IsLodeMore = false;
                            }

                        }

                    } else if ("error".equals(((FaqsResponse) res.body()).getStatus().getStatus())) {
                        DialogManager.showCustomErrorDialog(FaqsActivity.this, getResources().getString(R.string.error), message);
                    } else if ("fail".equals(((FaqsResponse) res.body()).getStatus().getStatus())) {
                        DialogManager.showCustomErrorDialog(FaqsActivity.this, getResources().getString(R.string.error), message);
                    }

                }
            }
        });

    }


    private void initView() {
        recycler_view = findViewById(R.id.recycler_view);
        layout_empty = findViewById(R.id.layout_empty);
        layout_loading = findViewById(R.id.layout_loading);
        // An empty click listener makes the loading overlay clickable, so it consumes taps and the
        // views beneath it don't receive them.
        layout_loading.setOnClickListener(v -> {

        });
        text_empty = findViewById(R.id.text_empty);
        text_empty.setText(getResources().getString(R.string.NotHaveData));

        fab = findViewById(R.id.fab);
        // The layout contains a floating action button that this screen hides.
        fab.setVisibility(View.GONE);
        image_toolbar_start = findViewById(R.id.image_toolbar_start);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is routed to this activity's own onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        image_toolbar_start.setOnClickListener(view -> {
            onBackPressed();
        });
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setText("" + getString(R.string.common_questions));
        FaqsWebSevice();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setupRecycler() {
        // Acts as an accordion: tapping an open entry closes it, and tapping a closed one opens it
        // and closes every other open entry whose id differs. Entries sharing the tapped id are
        // left alone.
        adapter = new AdapterFaqs(this, faqList, R.layout.row_item_faq, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View v, int position, String tag) throws JSONException, FileNotFoundException {
                if (faqList.get(position).isSelect()) {
                    faqList.get(position).setSelect(false);
                } else {
                    faqList.get(position).setSelect(true);

                    for (int i = 0; i < faqList.size(); i++) {
                        if (faqList.get(position).getId() != faqList.get(i).getId()) {
                            if (faqList.get(i).isSelect()) {
                                faqList.get(i).setSelect(false);
                            }

                        }
                    }

                }

                // Redraws the whole list, because opening one entry may have closed another
                // anywhere in it.
                adapter.notifyDataSetChanged();
            }
        });

        // The layout manager has to exist before SetLodeMore, because the scroll listener is built
        // on it.
        linearLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.setAdapter(adapter);

        // Runs on each successful page 1 result, because setupRecycler is called from there each
        // time.
        SetLodeMore();


    }


    @Override
    public void onRefresh() {
        // After a two-second delay it stops the refresh spinner and reloads from page 1. That
        // response then replaces the list and recomputes IsLodeMore.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                page = 1;
                FaqsWebSevice();
            }
        }, 2000);

    }

    /**
     * Reads the "title" and "body" extras and shows them one second later in a top dialog with a
     * bell sound. When the dialog reports a status, the user is reloaded from preferences and
     * RootManager.GotoNotificationClick runs only if a user is stored, receiving that status and
     * the original intent.
     */
    private BroadcastReceiver mHander = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("body");
            // A new sound manager is created for each broadcast and kept in the field for the
            // delayed runnable.
            soundNotificationManager = new SoundNotificationManager(FaqsActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showCustomErrorDialogTop(FaqsActivity.this, title, message, new InstallCallback() {
                        @Override
                        public void onStatusDone(String status) {
                            user = PreferenceUser.User(FaqsActivity.this);
                            if (user != null) {
                                RootManager.GotoNotificationClick(status, FaqsActivity.this, intent);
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
        // Registers again because onStop unregistered the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander, new IntentFilter("app.renbero_FCM-MESSAGE"));
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Unregistering here pairs with the registration in onCreate and onRestart, so broadcasts
        // are only handled while the activity is visible.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHander);
        super.onStop();
    }
}
