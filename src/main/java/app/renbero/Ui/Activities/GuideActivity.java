/*
 * Runs a two-slide intro driven by a page counter. Each call to GoToNext resets the views to slide
 * one, plays the bounce animations and advances page. Page 1 shows slide one, page 2 switches to
 * slide two with extra animations, and page 3 records the "key_guide" flag and opens the main
 * activity with the stored user or null. initSetUp calls GoToNext once, so the first screen is
 * page 1 and two taps on the next button finish the guide.
 */
package app.renbero.Ui.Activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.AppPreferences;
import app.renbero.Models.Install.User;
import app.renbero.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView btn_next, img_slide;
    private View layoutViewFirst, layoutViewSecondary, layout_dot_1, layout_dot_2;
    private User user = null;
    /**
     * Starts at 0, so the GoToNext call from initSetUp brings it to 1.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent status bar is only set on API 21 and above, where setStatusBarColor
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        AppLanguage.setContentLang(GuideActivity.this);
        setContentView(R.layout.activity_guide);
        initSetUp();
    }

    private void initSetUp() {


        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        layoutViewFirst = findViewById(R.id.layoutViewFirst);
        layoutViewSecondary = findViewById(R.id.layoutViewSecondary);
        layout_dot_1 = findViewById(R.id.layout_dot_1);
        layout_dot_2 = findViewById(R.id.layout_dot_2);
        img_slide = findViewById(R.id.img_slide);

        // Moves page from 0 to 1 so that slide one appears without a tap.
        GoToNext();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_next:
                GoToNext();
                break;
            default:
                break;
        }
    }

    private void GoToNext() {

        // These animations play on every call, including the final one that leaves the guide.
        YoYo.with(Techniques.BounceInLeft)
                .duration(700)
                .playOn(img_slide);
        YoYo.with(Techniques.BounceInLeft)
                .duration(700)
                .playOn(layoutViewFirst);
        YoYo.with(Techniques.BounceInLeft)
                .duration(700)
                .playOn(layout_dot_1);

        // The views are reset to slide one before each branch, so the page 1 branch ends in the
        // same state.
        layoutViewFirst.setVisibility(View.VISIBLE);
        layoutViewSecondary.setVisibility(View.GONE);
        img_slide.setImageResource(R.drawable.img_slide_1);
        layout_dot_1.setVisibility(View.VISIBLE);
        layout_dot_2.setVisibility(View.GONE);

        page++;
        if (page == 1) {
            img_slide.setImageResource(R.drawable.img_slide_1);
            layout_dot_1.setVisibility(View.VISIBLE);
            layout_dot_2.setVisibility(View.GONE);
            layoutViewFirst.setVisibility(View.VISIBLE);
            layoutViewSecondary.setVisibility(View.GONE);
        } else if (page == 2) {
            img_slide.setImageResource(R.drawable.img_slide_2);
            layout_dot_2.setVisibility(View.VISIBLE);
            layout_dot_1.setVisibility(View.GONE);

            YoYo.with(Techniques.BounceInLeft)
                    .duration(700)
                    .playOn(layout_dot_2);
            YoYo.with(Techniques.BounceInLeft)
                    .duration(700)
                    .playOn(layoutViewSecondary);
            layoutViewFirst.setVisibility(View.GONE);
            layoutViewSecondary.setVisibility(View.VISIBLE);
        } else {
            user = PreferenceUser.User(GuideActivity.this);
            GoToLoginRegisterActivity();
        }

    }

    private void GoToLoginRegisterActivity() {
        // The flag is saved before navigating, so it is already stored when the main activity
        // starts.
        AppPreferences.saveOrEditBoolean(GuideActivity.this, "key_guide", true);
        // GoToActivityMain receives the stored user, or null when preferences held none.
        if (user != null) {
            PreferenceUser.GoToActivityMain(GuideActivity.this, user);
        } else {
            PreferenceUser.GoToActivityMain(GuideActivity.this, null);
        }
    }

}
