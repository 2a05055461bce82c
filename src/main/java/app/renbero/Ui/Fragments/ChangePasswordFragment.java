/*
 * Lets the user change their password by sending the old password, the new one and its repetition
 * to the server through ConnectionManager. The fragment borrows the toolbar title, loading overlay
 * and pull-to-refresh layout from its host activity, which it casts to UserActionActivity. The
 * fields are first checked for emptiness. For a reply whose body carries a status, a
 * non-cancellable dialog shows the server message, and its callback restarts the app at
 * SplashActivity in a cleared task. Pulling to refresh clears the fields after a delay.
 */
package app.renbero.Ui.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.InstallCallback;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.R;
import app.renbero.Ui.Activities.SplashActivity;
import app.renbero.Ui.Activities.UserActionActivity;
import app.renbero.WebService.model.response.RootResponse;

import com.dinuscxj.refresh.RecyclerRefreshLayout;

import retrofit2.Response;

public class ChangePasswordFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener {

    private EditText edittext_old_password, edittext_new_password, edittext_re_password;
    private TextView toolbarNameTxt;
    private Button btn_action;
    private FrameLayout layout_loading;
    private RecyclerRefreshLayout swipeRefreshLayout;


    //Get connection Requset from Server.
    private ConnectionManager connectionManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);

        initSetUp(view);
        return view;
    }

    private void initSetUp(View view) {
        // Requests go through this manager, which is built with the host activity.
        connectionManager = new ConnectionManager(getActivity());

        // The toolbar, loading overlay and refresh layout are in the activity's layout, not the
        // fragment's, so they are looked up through getActivity().
        toolbarNameTxt=(TextView)getActivity().findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setText(""+getResources().getString(R.string.ChangePassword));
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setTextColor(getResources().getColor(R.color.colorBlack));
        ((UserActionActivity)(getActivity())).SetStyleWhite(false);

        layout_loading = (FrameLayout) getActivity().findViewById(R.id.layout_loading);

        btn_action = view.findViewById(R.id.btn_action);
        edittext_new_password = view.findViewById(R.id.edittext_new_password);
        edittext_re_password=view.findViewById(R.id.edittext_re_password);
        edittext_old_password=view.findViewById(R.id.edittext_old_password);

        // The empty click listener makes the loading overlay clickable, so it takes taps instead
        // of letting them reach the form beneath.
        layout_loading.setOnClickListener((v -> {

        }));
        btn_action.setOnClickListener((v -> {
            ChangePasswordWebService();
        }));

        swipeRefreshLayout = (RecyclerRefreshLayout) getActivity().findViewById(R.id.swipeRefreshLayout);
        // Registers this fragment to handle the activity's pull-to-refresh gesture.
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);


    }



    private void ChangePasswordWebService() {
        // Inputs are trimmed, so a field holding only spaces counts as empty.
        String old_password=edittext_old_password.getText().toString().trim();
        String new_password=edittext_new_password.getText().toString().trim();
        String re_password=edittext_re_password.getText().toString().trim();

        //Reset errors.
        edittext_old_password.clearFocus();
        edittext_old_password.setError(null);
        edittext_new_password.clearFocus();
        edittext_new_password.setError(null);
        edittext_re_password.clearFocus();
        edittext_re_password.setError(null);


        // Only the first empty field, checked in the order old, new, repeat, gets an error and
        // focus. The request is sent only when all three are filled.
        if (TextUtils.isEmpty(old_password)) {
            edittext_old_password.setError(getString(R.string.required_field));
            edittext_old_password.requestFocus();
        }else if (TextUtils.isEmpty(new_password)) {
            edittext_new_password.setError(getString(R.string.required_field));
            edittext_new_password.requestFocus();
        }else if (TextUtils.isEmpty(re_password)) {
            edittext_re_password.setError(getString(R.string.required_field));
            edittext_re_password.requestFocus();
        }else
        {
            connectionManager.UpdateUserPassword( old_password,  new_password,  re_password,new CallbackConncation() {
                @Override
                public void onResponse(Response response) {
                    // An answer that comes after the user left the screen is dropped.
                    if(response==null||!isAdded()){
                        return;
                    }
                    if (response!=null) {
                        if (response.body() != null) {
                            if (((RootResponse) response.body()).getStatus()!=null){
                                // The server's message is shown as given. An empty one falls back
                                // to the Update_successfully text.
                                String Message =((RootResponse)response.body()).getStatus().getMessageList();
                                if(TextUtils.isEmpty(Message)){
                                    Message=getResources().getString(R.string.Update_successfully);
                                }

                                // Any reply whose body has a status leads to this dialog. Because
                                // it cannot be cancelled, the user moves on only through its
                                // callback.
                                DialogManager.showCustomErrorDialogNotCancel(getActivity(),
                                        getResources().getString(R.string.info),
                                        Message ,new InstallCallback() {
                                            @Override
                                            public void onStatusDone(String status) {
                                                Intent mStartActivity = new Intent(getActivity(), SplashActivity.class);
                                                // NEW_TASK with CLEAR_TASK discards the current
                                                // task, so the app restarts at the splash screen
                                                // with nothing to go back to. Finishing the activity
                                                // then ends this screen at once.
                                                mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(mStartActivity);
                                                getActivity().finish();
                                            }
                                        });
                            }

                        }
                    }
                }
            });
        }
    }


    @Override
    public void onRefresh() {
        // After a fixed 2000 ms delay, the spinner stops and all three fields and their errors are
        // cleared. The Handler runs this on the thread that created it.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {

                swipeRefreshLayout.setRefreshing(false);
                edittext_new_password.setText(null);
                edittext_old_password.setText(null);
                edittext_re_password.setText(null);
                //Reset errors.
                edittext_old_password.clearFocus();
                edittext_old_password.setError(null);
                edittext_new_password.clearFocus();
                edittext_new_password.setError(null);
                edittext_re_password.clearFocus();
                edittext_re_password.setError(null);
            } },2000);

    }


}
