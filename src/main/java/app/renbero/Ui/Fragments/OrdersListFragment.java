/*
 * Shows the signed-in user's orders as a paged list with two tabs, current and previous, and
 * reloads it when orders change. Every load goes through GetOrdersList, which picks the request by
 * the is_completed flag. A first page replaces orderList and rebuilds the adapter and scroll
 * listener through setupRecycler, while later pages are appended. The IsLodeMore flag, set from
 * the server's paging total, decides whether scrolling to the end asks for another page. Pulling
 * to refresh, a local push broadcast and an update from the details screen all reload from page 1
 * through onRefresh.
 */
package app.renbero.Ui.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Models.Install.User;
import app.renbero.Models.Order;
import app.renbero.R;
import app.renbero.Ui.Activities.OrderDetailsActivity;
import app.renbero.Ui.Activities.UserActionLightActivity;
import app.renbero.Ui.Adapters.AdapterOrder;
import app.renbero.Ui.Adapters.AdapterViewScrollListener;
import app.renbero.WebService.model.response.OrdersResponse;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Response;

public class OrdersListFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ConnectionManager connectionManager;
    private RecyclerRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private AdapterOrder adapter;
    private AdapterViewScrollListener scrollListener;
    private LinearLayout layout_empty;
    private TextView text_empty;
    /**
     * The list the adapter is built on. A first-page success swaps in a new list and rebuilds the
     * adapter on it, and later pages append to it before notifying the adapter.
     */
    private List<Order> orderList = new ArrayList<>();
    private User user = null;
    LinearLayoutManager linearLayoutManager;
    /**
     * True only while fewer orders are loaded than the paging total of the last successful
     * response. The delayed load-more task checks it when it runs, not when the scroll happens.
     */
    boolean IsLodeMore = false;
    /**
     * One-based page number shared by both tabs. Tab switches and refreshes set it back to 1, and
     * only the scroll listener raises it.
     */
    private int page = 1;
    private int per_page = 15;
    /**
     * Limits the slide-in layout animation to the first time the recycler is set up.
     */
    private boolean IsFirst = true;
    private TextView text_current_orders, text_previous_orders;
    /**
     * False for the current-orders tab and true for previous orders. GetOrdersList reads it at
     * call time to choose which request to send.
     */
    private boolean is_completed = false;

    /**
     * Any local broadcast with the push action reloads the shown tab from page 1, after
     * onRefresh's two-second delay.
     */
    BroadcastReceiver receiverUpdateNotificaton = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here (false), since the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);

        initSetUp(view);
        return view;
    }

    /**
     * Registered on each start, as onStop unregisters it, so the list still reloads on a push
     * after the user comes back from an order's details.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("app.renbero_FCM-MESSAGE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiverUpdateNotificaton, filter);
    }

    private void initSetUp(View view) {

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        // The toolbar is styled only when the host is UserActionLightActivity, matched by its
        // class name relative to the app package. Both casts below depend on that match.
        if (TextUtils.equals("Ui.Activities.UserActionLightActivity", getActivity().getLocalClassName())) {
            ((UserActionLightActivity) getActivity()).SetTitleToolbar("" + getResources().getString(R.string.Orders));
            ((UserActionLightActivity) getActivity()).SetStyleWhite(false);
        }
        connectionManager = new ConnectionManager(getActivity());
        user = PreferenceUser.User(getActivity());
        text_current_orders = view.findViewById(R.id.text_current_orders);
        text_previous_orders = view.findViewById(R.id.text_previous_orders);
        text_current_orders.setOnClickListener(this);
        text_previous_orders.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        layout_empty = view.findViewById(R.id.layout_empty);
        // Hidden until a response says the list is empty.
        layout_empty.setVisibility(View.GONE);
        text_empty = view.findViewById(R.id.text_empty);
        text_empty.setText(getResources().getString(R.string.NotHaveData));

        // Opens on the current-orders tab. The recycler gets its adapter only when a first page
        // comes back with at least one order.
        GetListCarrantOrder(page, per_page);


    }


    private void setupRecycler() {
        adapter = new AdapterOrder(getActivity(), orderList, -1, R.layout.row_item_order, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {
                if (TextUtils.equals("view", tag)) {
                    // Records the tapped row before the full notify, so the rows redraw with the
                    // new selection.
                    adapter.ItemSelect = position;
                    // Customers and partners both open the details screen. Any other user type
                    // only gets the selection redraw.
                    if (user.getType() == RootManager.UserTypesCustomer) {
                        GoToDetailsOrder(orderList.get(position));
                    } else if (user.getType() == RootManager.UserTypesPartner) {
                        GoToDetailsOrder(orderList.get(position));
                    }
                    adapter.notifyDataSetChanged();

                }
            }
        });

        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Runs on every rebuild, so the scroll listener always uses the layout manager created
        // just above.
        SetLodeMore();
        if (IsFirst) {
            RootManager.runLayoutAnimation(recyclerView, R.anim.layout_animation_slide_left);
        }
        IsFirst = false;


    }

    /**
     * Reaching the end of the list asks for the next page of the tab shown. A new listener
     * replaces the old one, so one scroll never asks for two pages.
     */
    private void SetLodeMore() {
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new AdapterViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // Waits one second before asking for the next page. For example, with 15 of 40
                // orders loaded, page goes from 1 to 2 and a request for page 2 is sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (IsLodeMore) {
                            page++;
                            GetOrdersList(page, per_page);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onReachTop(boolean IsTop) {
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void GoToDetailsOrder(Order order) {
        Gson gson = new Gson();
        // The whole order travels to the details screen as JSON under "str_order". Request code
        // 202 is the one onActivityResult checks for.
        String json = gson.toJson(order, Order.class);
        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
        intent.putExtra("str_order", json);
        startActivityForResult(intent, 202);
    }

    private void GetOrdersList(int page, int page_size) {
        // The flag is read when the call is made, so the tab chosen last decides which list a
        // scroll or refresh loads.
        if (is_completed) {
            connectionManager.GetOrdersList(is_completed, page, page_size, new CallbackConncation() {
                @Override
                public void onResponse(Response response) {
                    // Only HTTP 200 with a body is handled, and only while the fragment is still on
                    // screen. Other codes, and statuses other than success, fail or error, leave
                    // the screen unchanged.
                    if (RootManager.RESPONSE_CODE_OK == response.code() && response.body() != null && isAdded()) {
                        if (TextUtils.equals(((OrdersResponse) response.body()).getStatus().getStatus(), "success")) {
                            // This is the page number passed in, which the callback captures. Only
                            // page 1 rebuilds the adapter. An empty or missing first page clears
                            // the list instead, and the check below then hides the recycler.
                            if (page == 1) {
                                if (((OrdersResponse) response.body()).getOrders() != null) {
                                    if (((OrdersResponse) response.body()).getOrders().size() > 0) {
                                        orderList = new ArrayList<>();
                                        orderList.addAll(((OrdersResponse) response.body()).getOrders());

                                        setupRecycler();
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        orderList = new ArrayList<>();
                                        layout_empty.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    orderList = new ArrayList<>();
                                    layout_empty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // A later page adds to what is already shown, then notifies the
                                // adapter built on the first page.
                                orderList.addAll(((OrdersResponse) response.body()).getOrders());
                                adapter.notifyDataSetChanged();
                            }
                            if (orderList.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                layout_empty.setVisibility(View.VISIBLE);
                                IsLodeMore = false;
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                layout_empty.setVisibility(View.GONE);
                                if (((OrdersResponse) response.body()).getPaging() != null) {
                                    // More pages are allowed until the loaded count reaches the
                                    // server total. With 15 per page and a total of 40, the counts
                                    // 15 and 30 keep it true, and 40 sets it false.
                                    if (orderList.size() >= ((OrdersResponse) response.body()).getPaging().getTotal()) {
                                        IsLodeMore = false;
                                    } else {
                                        IsLodeMore = true;
                                    }
                                } else {
                                    IsLodeMore = false;
                                }
                            }
                        } else if (TextUtils.equals(((OrdersResponse) response.body()).getStatus().getStatus(), "fail")) {
                            // A "fail" or "error" status shows the server's messages in an error
                            // dialog and leaves the list as it was.
                            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.error), ((OrdersResponse) response.body()).getStatus().getMessageList());
                        } else if (TextUtils.equals(((OrdersResponse) response.body()).getStatus().getStatus(), "error")) {
                            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.error), ((OrdersResponse) response.body()).getStatus().getMessageList());
                        }
                    }
                }
            });
        } else {
            // The current-orders request uses the overload without the completed flag. The
            // response handling below matches the previous-orders branch step for step.
            connectionManager.GetOrdersList(page, page_size, new CallbackConncation() {
                @Override
                public void onResponse(Response response) {
                    if (RootManager.RESPONSE_CODE_OK == response.code() && response.body() != null && isAdded()) {
                        if (TextUtils.equals(((OrdersResponse) response.body()).getStatus().getStatus(), "success")) {
                            if (page == 1) {
                                if (((OrdersResponse) response.body()).getOrders() != null) {
                                    if (((OrdersResponse) response.body()).getOrders().size() > 0) {
                                        orderList = new ArrayList<>();
                                        orderList.addAll(((OrdersResponse) response.body()).getOrders());

                                        setupRecycler();
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        orderList = new ArrayList<>();
                                        layout_empty.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    orderList = new ArrayList<>();
                                    layout_empty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                orderList.addAll(((OrdersResponse) response.body()).getOrders());
                                adapter.notifyDataSetChanged();
                            }
                            if (orderList.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                layout_empty.setVisibility(View.VISIBLE);
                                IsLodeMore = false;
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                layout_empty.setVisibility(View.GONE);
                                if (((OrdersResponse) response.body()).getPaging() != null) {
                                    if (orderList.size() >= ((OrdersResponse) response.body()).getPaging().getTotal()) {
                                        IsLodeMore = false;
                                    } else {
                                        IsLodeMore = true;
                                    }
                                } else {
                                    IsLodeMore = false;
                                }
                            }
                        } else if (TextUtils.equals(((OrdersResponse) response.body()).getStatus().getStatus(), "fail")) {
                            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.error), ((OrdersResponse) response.body()).getStatus().getMessageList());
                        } else if (TextUtils.equals(((OrdersResponse) response.body()).getStatus().getStatus(), "error")) {
                            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.error), ((OrdersResponse) response.body()).getStatus().getMessageList());
                        }
                    }
                }
            });
        }


    }

    @Override
    public void onRefresh() {
        // After two seconds the spinner is hidden and page 1 of the tab still shown is requested.
        // Resetting page makes the response replace the list instead of appending to it.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                page = 1;
                GetOrdersList(page, per_page);

            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // Both tabs start again at page 1, so the first response for the newly chosen tab replaces
        // the other tab's orders.
        switch (v.getId()) {
            case R.id.text_current_orders:
                page = 1;
                GetListCarrantOrder(page, per_page);
                break;
            case R.id.text_previous_orders:
                page = 1;
                GetListPreviousOrder(page, per_page);

                break;
        }
    }


    private void GetListPreviousOrder(int page, int page_size) {
        // Set before the request, because GetOrdersList reads the flag to pick the previous-orders
        // call. The styling then marks this tab as selected.
        is_completed = true;
        text_current_orders.setTextColor(getResources().getColor(R.color.colorBlackLight));
        text_previous_orders.setTextColor(getResources().getColor(R.color.colorWhite));

        text_current_orders.setBackground(null);
        text_previous_orders.setBackgroundResource(R.drawable.shape_btn_primary);

        GetOrdersList(page, per_page);
    }

    private void GetListCarrantOrder(int page, int page_size) {
        // Cleared before the request so GetOrdersList asks for current orders. The styling gives
        // this tab the selected look and plain text to the other.
        is_completed = false;
        text_current_orders.setTextColor(getResources().getColor(R.color.colorWhite));
        text_previous_orders.setTextColor(getResources().getColor(R.color.colorBlackLight));
        text_current_orders.setBackgroundResource(R.drawable.shape_btn_primary);
        text_previous_orders.setBackground(null);
        GetOrdersList(page, per_page);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the details screen, opened with code 202, finishes with result code
        // 202 and an "IsUpdate" extra set to true. Any other result keeps the list as it is.
        if (requestCode == 202) {
            if (resultCode == 202) {
                if (data != null) {
                    if (data.getBooleanExtra("IsUpdate", false)) {
                        onRefresh();

                    }
                }

            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (receiverUpdateNotificaton != null) {
            // A failed unregister is only logged, so stopping the fragment goes on without
            // crashing.
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverUpdateNotificaton);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
