/*
 * First step of password recovery. initSetUp swaps the host's logo, creates the ConnectionManager
 * and only then wires the button, so a tap always finds the manager ready.
 * ForgetPasswordWebService checks the typed number and sends it in 966 form. On the response it
 * replaces this fragment with ResetPasswrodFragment in the host's container.
 */
package app.renbero.Ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.R;

import retrofit2.Response;

/**
 * The step before ResetPasswrodFragment: the mobile number asks auth/forget_password for a code,
 * then ResetPasswrodFragment opens with the number as its "email" argument.
 */
public class ForgetPasswordFragment extends Fragment {
    private EditText editTextEmail;
    private Button btn_action;
    private ImageView img_logo;
    private ConnectionManager connectionManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password, container, false);
        initSetUp(view);
        return view;
    }

    private void initSetUp(View view) {
        // The logo belongs to the host activity, as in ResetPasswrodFragment.
        img_logo = (ImageView) getActivity().findViewById(R.id.img_logo);
        // The host layout must contain img_logo, otherwise the lookup above returns null and this
        // call fails.
        img_logo.setImageResource(R.drawable.img_forget);
        connectionManager = new ConnectionManager(getActivity());
        editTextEmail = view.findViewById(R.id.editTextEmail);
        btn_action = view.findViewById(R.id.btn_action);
        btn_action.setOnClickListener(v -> ForgetPasswordWebService());
    }

    /**
     * The number is taken as 05XXXXXXXX or as 9 characters, and sent as 966 and its last 9, as
     * ResetPasswrodFragment sends it.
     */
    private void ForgetPasswordWebService() {
        String mobile = editTextEmail.getText().toString().trim();
        // Accepted input is either exactly 9 characters of any kind, or 10 characters starting
        // with 05. So "0500000001" and "500000001" pass, while "966500000001" (12 characters) and
        // "50000000" (8) fail. On failure a dialog and a field error are shown and nothing is
        // sent.
        if (mobile.length() != 9 && !(mobile.length() == 10 && mobile.startsWith("05"))) {
            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.mobilenumberdigits));
            editTextEmail.setError(getResources().getString(R.string.required_field));
            editTextEmail.requestFocus();
            return;
        }
        // Taking the last 9 characters drops a leading 0 when there is one: "0500000001" becomes
        // "966500000001", and so does "500000001".
        connectionManager.ForgetPassword("966" + mobile.substring(mobile.length() - 9), new CallbackConncation() {
            @Override
            public void onResponse(Response response) {
                Bundle bundle = new Bundle();
                // The argument carries the number as typed, not the 966 form that was sent, so the
                // reset step starts from what the user entered.
                bundle.putString("email", mobile);
                Fragment fragment = new ResetPasswrodFragment();
                fragment.setArguments(bundle);
                // replace is not added to the back stack, so back does not return to this step.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .commit();
            }
        });
    }
}
