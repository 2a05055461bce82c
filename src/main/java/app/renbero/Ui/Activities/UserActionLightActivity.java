package app.renbero.Ui.Activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.renbero.Manager.AppLanguage;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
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
}
