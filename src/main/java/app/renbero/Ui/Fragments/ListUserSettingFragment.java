/*
 * Builds the signed-in user's account menu as a RecyclerView list and sends each tapped row to
 * another screen or to logout. initSetUp runs from onCreateView: it loads the stored user into a
 * field, wires the host activity's refresh layout and toolbar, then calls setupRecycler.
 * setupRecycler picks rows from the user's state and gives the adapter a listener that switches on
 * each row's numeric id. Most destinations launch UserActionActivity with an "actionIntent" extra
 * naming the screen. logOut asks for confirmation, calls the server, then resets the stored user
 * and restarts from the splash screen.
 */
package app.renbero.Ui.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.AppPreferences;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Models.Install.User;
import app.renbero.Models.SettingItem;
import app.renbero.R;
import app.renbero.Ui.Activities.FaqsActivity;
import app.renbero.Ui.Activities.SplashActivity;
import app.renbero.Ui.Activities.TicketsActivity;
import app.renbero.Ui.Activities.UserActionActivity;
import app.renbero.Ui.Adapters.AdapterSetting;

import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Response;

public class ListUserSettingFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private RecyclerRefreshLayout swipeRefreshLayout;
    private AdapterSetting adapter;
    private ConnectionManager connectionManager;
    /**
     * Snapshot of the stored user taken in initSetUp; setupRecycler and GoToEditProfile read it,
     * while logOut reads preferences again.
     */
    private User user = null;

    public ListUserSettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list_user_setting, container, false);
        initSetUp(view);
        return view;
    }

    private void initSetUp(View view) {
        connectionManager = new ConnectionManager(getActivity());
        user = PreferenceUser.User(getActivity());
        // The refresh layout is looked up in the host activity's view tree, not in this fragment's
        // inflated view, so the host layout must contain it. The toolbar calls below cast the host
        // to UserActionActivity, so this fragment only works inside that activity.
        swipeRefreshLayout = (RecyclerRefreshLayout) getActivity().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        recyclerView = view.findViewById(R.id.recyclerView);
        ((UserActionActivity) getActivity()).SetStyleWhite(false);
        ((UserActionActivity) getActivity()).SetTitleToolbar(getResources().getString(R.string.MyAccount));

        setupRecycler();
    }

    public void setupRecycler() {
        List<SettingItem> settingItems = new ArrayList<>();
        AppLanguage.getLanguage(getActivity());
        // Row ids, not list positions, drive the click switch below, so a row can be left out
        // without changing the mapping. For example, for a verified user logout sits at position 3
        // but is still dispatched as id 7.
        settingItems.add(new SettingItem(1, getResources().getString(R.string.EditProfile), R.drawable.ic_user_nav));
        settingItems.add(new SettingItem(2, getResources().getString(R.string.ChangePassword), R.drawable.ic_user_nav));
        // The verify-mobile row (id 4) is offered only while mobile_verified_at is null. user must
        // be non-null here because it is dereferenced directly.
        if (user.getMobile_verified_at() == null) {
            settingItems.add(new SettingItem(4, getResources().getString(R.string.VerifyMobile), R.drawable.ic_phone_msg));
        }
        settingItems.add(new SettingItem(9, getResources().getString(R.string.common_questions), R.drawable.ic_info_nav));
        settingItems.add(new SettingItem(7, getResources().getString(R.string.logout), R.drawable.ic_logo));


        adapter = new AdapterSetting(getActivity(), settingItems, -1, "setting", R.layout.row_item_setting, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {
                // position indexes the same settingItems list handed to the adapter, which is how
                // the tapped row's id is found.
                SettingItem item = settingItems.get(position);
                // Only taps tagged "view" select a row and navigate; any other tag goes straight
                // to the rebind below.
                if (TextUtils.equals("view", tag)) {
                    // Records the tapped position as the adapter's selected row before navigating.
                    adapter.ItemSelect = position;
                    switch (item.getId()) {
                        case 1:
                            GoToEditProfile();
                            break;
                        case 2:
                            GoToChangePassword();
                            break;
                        case 3:
                            GoToPrivacyActivity();
                            break;

                        case 4:
                            GoVerifyFragment("VerifyMobile");
                            break;
                        case 6:
                            GoToTicketActivity();
                            break;
                        case 7:
                            logOut();
                            break;
                        case 8:
                            GoToPrivacyActivity();
                            break;

                        case 9:
                            GoFaqsActivity();
                            break;

                        case 10:
                            GoToAboutUs();
                            break;
                        default:

                    }
                }
                // Rebinds all rows after every callback, whatever the tag.
                adapter.notifyDataSetChanged();


            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void GoToAboutUs() {
        Intent intent = new Intent(getActivity(), UserActionActivity.class);
        intent.putExtra("actionIntent", getResources().getString(R.string.AboutApp));
        // Request code 208 is shared by the about, verify and edit-profile launches, so a returned
        // result cannot tell them apart by code alone.
        startActivityForResult(intent, 208);
    }

    private void GoVerifyFragment(String action) {
        Intent intent = new Intent(getActivity(), UserActionActivity.class);
        intent.putExtra("actionIntent", action);
        startActivityForResult(intent, 208);
    }

    private void GoToTicketActivity() {

        Intent intent = new Intent(getActivity(), TicketsActivity.class);
        startActivity(intent);
    }

    private void GoToEditProfile() {

        // Does nothing when no user was loaded. The customer title is the default; only a partner
        // type switches to the partner title, and any other type keeps the default.
        if (user != null) {
            String action = getResources().getString(R.string.EditProfile);
            if (user.getType() == RootManager.UserTypesCustomer) {
                action = getResources().getString(R.string.EditProfile);
            } else if (user.getType() == RootManager.UserTypesPartner) {
                action = getResources().getString(R.string.EditProfile_partner);
            }

            Intent intent = new Intent(getActivity(), UserActionActivity.class);
            intent.putExtra("actionIntent", action);
            startActivityForResult(intent, 208);


        }
    }


    private void GoToPrivacyActivity() {
        Intent intent = new Intent(getActivity(), UserActionActivity.class);
        intent.putExtra("actionIntent", getResources().getString(R.string.PrivacyPolicy));
        startActivity(intent);
    }

    private void GoToinfoActivity() {
        Intent intent = new Intent(getActivity(), UserActionActivity.class);
        intent.putExtra("actionIntent", getResources().getString(R.string.AboutApp));
        startActivity(intent);
    }


    private void GoFaqsActivity() {
        Intent intent = new Intent(getActivity(), FaqsActivity.class);
        intent.putExtra("actionIntent", getResources().getString(R.string.AboutApp));
        startActivity(intent);
    }

    private void GoToChangePassword() {

        Intent intent = new Intent(getActivity(), UserActionActivity.class);
        intent.putExtra("actionIntent", getResources().getString(R.string.ChangePassword));
        startActivity(intent);
    }

    public void logOut() {
        // Rereads the user from preferences instead of using the field, so the choice between the
        // dialog and the splash screen reflects what is stored now.
        User storedUser = PreferenceUser.User(getActivity());
        if (storedUser != null) {
            DialogManager.showSuccessDialog(getActivity(), getString(R.string.logout), getString(R.string.do_you_want_logout), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // The positive button only sends the logout request. Local state changes only
                    // inside onResponse, so nothing is cleared until that callback runs.
                    connectionManager.logout(new CallbackConncation() {
                        @Override
                        public void onResponse(Response response) {
                            Gson gson = new Gson();

                            // Overwrites the stored user JSON with "0", the same value
                            // LoginFragment writes when it turns away a non-customer account.
                            AppPreferences.saveString(getActivity(), "userJson", "0");

                            Intent intent = new Intent(getActivity(), SplashActivity.class);
                            // NEW_TASK together with CLEAR_TASK discards the existing task, so
                            // back navigation cannot return to signed-in screens. finish() also
                            // ends the current activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();

                        }
                    });


                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
        } else {

            // Without a stored user there is no confirmation, no server call and no flags, so the
            // current task stays beneath the splash screen.
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Nothing is reloaded: the spinner is only hidden 2000 ms after the pull, posted through a
        // Handler on the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
