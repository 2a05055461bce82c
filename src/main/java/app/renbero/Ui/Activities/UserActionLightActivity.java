package app.renbero.Ui.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.renbero.CallBack.InstallCallback;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Manager.SoundNotificationManager;
import app.renbero.R;
import app.renbero.Ui.Fragments.OrdersListFragment;

/**
 * A light host for list screens that bring their own pull-to-refresh: R.string.Orders in the
 * "actionIntent" extra shows OrdersListFragment. The extras become the fragment's arguments.
 * OrdersListFragment finds this host by its local class name, "Ui.Activities.UserActionLightActivity",
 * so the class stays in this package.
 */
public class UserActionLightActivity extends AppCompatActivity {
    private View toolbar_layout;
    private ImageView image_toolbar_start;
    private TextView toolbarNameTxt;
    private SoundNotificationManager soundNotificationManager;

    /**
     * Shows pushed messages at the top while this screen is open, as the other screens do.
     */
    private BroadcastReceiver mHander = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String title = intent.getStringExtra("title");
            final String body = intent.getStringExtra("body");
            soundNotificationManager = new SoundNotificationManager(UserActionLightActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showCustomErrorDialogTop(UserActionLightActivity.this, title, body, new InstallCallback() {
                        @Override
                        public void onStatusDone(String status) {
                            if (PreferenceUser.User(UserActionLightActivity.this) != null) {
                                RootManager.GotoNotificationClick(status, UserActionLightActivity.this, intent);
                            }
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
        AppLanguage.setContentLang(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander,
                new IntentFilter("app.renbero_FCM-MESSAGE"));
        setContentView(R.layout.activity_user_action_light);

        toolbar_layout = findViewById(R.id.toolbar_layout);
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        image_toolbar_start = findViewById(R.id.image_toolbar_start);
        image_toolbar_start.setOnClickListener(v -> onBackPressed());

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null
                && TextUtils.equals(getString(R.string.Orders), getIntent().getStringExtra("actionIntent"))) {
            OrdersListFragment fragment = new OrdersListFragment();
            fragment.setArguments(getIntent().getExtras());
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

    @Override
    protected void onRestart() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander,
                new IntentFilter("app.renbero_FCM-MESSAGE"));
        super.onRestart();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHander);
        super.onPause();
    }
}
