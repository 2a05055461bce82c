package app.renbero.Ui.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.RootManager;
import app.renbero.R;
import app.renbero.Ui.Fragments.ChangePasswordFragment;
import app.renbero.Ui.Fragments.CreateOrderFragment;
import app.renbero.Ui.Fragments.EditProfileFragment;
import app.renbero.Ui.Fragments.ForgetPasswordFragment;
import app.renbero.Ui.Fragments.InfoFragment;
import app.renbero.Ui.Fragments.ListUserSettingFragment;
import app.renbero.Ui.Fragments.ShowProfileParnterFragment;
import app.renbero.Ui.Fragments.VerifyFragment;

import com.dinuscxj.refresh.RecyclerRefreshLayout;

/**
 * Hosts one account or profile screen, picked by the "actionIntent" extra. Callers pass either a
 * fixed word ("forget_password", "VerifyMobile") or a string resource text in the current
 * language (R.string.AboutApp and the like). Every extra of the intent, "actionIntent" included,
 * becomes the fragment's arguments.
 * The hosted fragments look up toolbarNameTxt, img_logo, layout_loading and swipeRefreshLayout in
 * this activity's layout.
 */
public class UserActionActivity extends AppCompatActivity {
    private View toolbar_layout;
    private ImageView image_toolbar_start;
    private ImageView img_logo;
    private TextView toolbarNameTxt;
    private RecyclerRefreshLayout swipeRefreshLayout;
    /**
     * Set by a fragment that changed the stored user; Back then returns result 208 with IsUpdate.
     */
    private boolean IsUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_user_action);
        initSetUp(savedInstanceState);
    }

    private void initSetUp(Bundle savedInstanceState) {
        toolbar_layout = findViewById(R.id.toolbar_layout);
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        img_logo = findViewById(R.id.img_logo);
        image_toolbar_start = findViewById(R.id.image_toolbar_start);
        // Goes through onBackPressed so the arrow also returns the IsUpdate result.
        image_toolbar_start.setOnClickListener(v -> onBackPressed());

        // Fragments that refresh set their own listener; for the others a pull only hides the
        // spinner again.
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        FrameLayout container = findViewById(R.id.container);
        swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshLayout.setRefreshing(false));
        // The pull starts only when the fragment's own scroll view is at its top.
        swipeRefreshLayout.setOnChildScrollUpCallback((parent, child) ->
                container.getChildCount() > 0 && container.getChildAt(0).canScrollVertically(-1));

        // After a recreation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState != null) {
            return;
        }
        Bundle bundle = new Bundle();
        if (getIntent().getExtras() != null) {
            bundle.putAll(getIntent().getExtras());
        }
        String actionIntent = getIntent().getStringExtra("actionIntent");

        Fragment fragment = null;
        // The logo header is only shown for the code screens, which set its image themselves.
        img_logo.setVisibility(View.GONE);
        if (TextUtils.equals("forget_password", actionIntent)) {
            img_logo.setVisibility(View.VISIBLE);
            fragment = new ForgetPasswordFragment();
        } else if (TextUtils.equals("VerifyMobile", actionIntent)) {
            img_logo.setVisibility(View.VISIBLE);
            bundle.putInt("TypeVerify", RootManager.VerificationTypeMobile);
            fragment = new VerifyFragment();
        } else if (TextUtils.equals(getString(R.string.PrivacyPolicy), actionIntent)
                || TextUtils.equals(getString(R.string.Termsofuse), actionIntent)
                || TextUtils.equals(getString(R.string.AboutApp), actionIntent)) {
            fragment = new InfoFragment();
        } else if (TextUtils.equals(getString(R.string.ChangePassword), actionIntent)) {
            fragment = new ChangePasswordFragment();
        } else if (TextUtils.equals(getString(R.string.EditProfile), actionIntent)
                || TextUtils.equals(getString(R.string.EditProfile_partner), actionIntent)) {
            fragment = new EditProfileFragment();
        } else if (TextUtils.equals(getString(R.string.ProfileListSetting), actionIntent)) {
            fragment = new ListUserSettingFragment();
        } else if (TextUtils.equals(getString(R.string.ShowProfilePartner), actionIntent)) {
            fragment = new ShowProfileParnterFragment();
        } else if (TextUtils.equals(getString(R.string.CreateNewOrder), actionIntent)) {
            fragment = new CreateOrderFragment();
        }

        // An unknown action leaves the screen empty under the toolbar.
        if (fragment != null) {
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * true: white title and arrow on the primary colour; false: black title and arrow on white.
     */
    public void SetStyleWhite(boolean IsWhite) {
        if (IsWhite) {
            toolbar_layout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            toolbarNameTxt.setTextColor(getResources().getColor(R.color.colorWhite));
            image_toolbar_start.setColorFilter(getResources().getColor(R.color.colorWhite));
        } else {
            toolbar_layout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            toolbarNameTxt.setTextColor(getResources().getColor(R.color.colorBlack));
            image_toolbar_start.setColorFilter(getResources().getColor(R.color.colorBlack));
        }
    }

    public void SetTitleToolbar(String title) {
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setText("" + title);
    }

    public void setUpdate(boolean update) {
        IsUpdate = update;
    }

    /**
     * Result 208, the request code the callers use, with IsUpdate when the stored user changed.
     * Otherwise the default back handling applies.
     */
    @Override
    public void onBackPressed() {
        if (IsUpdate) {
            Intent intent = new Intent();
            intent.putExtra("IsUpdate", true);
            setResult(208, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
