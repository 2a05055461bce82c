package app.renbero.Ui.Activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.renbero.Manager.AppLanguage;
import app.renbero.R;
import app.renbero.Ui.Fragments.LoginFragment;

import com.dinuscxj.refresh.RecyclerRefreshLayout;

/**
 * The sign-in screen. It starts on LoginFragment, and openFragment swaps in another form (the
 * register form) on top of it, so Back returns to the sign-in form.
 * Its layout holds the views the forms look up in their host: layout_loading, img_logo and
 * swipeRefreshLayout.
 */
public class LoginRegisterActivity extends AppCompatActivity {
    private RecyclerRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_login_register);

        // A form that sets no listener of its own only gets the spinner hidden again.
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        FrameLayout container = findViewById(R.id.container);
        swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshLayout.setRefreshing(false));
        // The pull starts only when the fragment's own scroll view is at its top.
        swipeRefreshLayout.setOnChildScrollUpCallback((parent, child) ->
                container.getChildCount() > 0 && container.getChildAt(0).canScrollVertically(-1));

        // After a recreation the fragment manager restores the shown form itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LoginFragment())
                    .commit();
        }
    }

    /**
     * Replaces the shown form and keeps the old one on the back stack.
     */
    public void openFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
