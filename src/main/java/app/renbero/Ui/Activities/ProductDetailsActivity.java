/*
 * Shows one product that arrives as JSON in the "str_product" intent extra. initSetUp binds the
 * views, parses the extra with Gson and hands the result to setDataToView, which fills the texts,
 * the image slider and the home-service label. The action button passes the same raw extra string
 * on to UserActionActivity with a create-order action. While the activity exists, a local
 * broadcast receiver, registered in onCreate and removed in onDestroy, shows a notification dialog
 * and plays a bell sound.
 */
package app.renbero.Ui.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.renbero.CallBack.InstallCallback;
import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Manager.SoundNotificationManager;
import app.renbero.Models.Install.User;
import app.renbero.Models.Media;
import app.renbero.Models.Product;
import app.renbero.R;
import app.renbero.Ui.Adapters.SliderAdapterImages;

import com.google.gson.Gson;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

public class ProductDetailsActivity extends AppCompatActivity {
    SliderView sliderView;
    private SliderAdapterImages adapterImages;
    private TextView text_description, text_category, text_price;
    private Button btn_action;
    private TextView toolbarNameTxt;
    private TextView text_home_service;


    /**
     * Stays null when the extra is missing or empty; in that case setDataToView never runs and the
     * views keep their layout defaults.
     */
    private Product product = null;
    private SoundNotificationManager soundNotificationManager;
    /**
     * Handles local "app.renbero_FCM-MESSAGE" broadcasts by showing the title and body in
     * a top dialog and playing the bell sound. A dialog action is routed through RootManager only
     * while a user is stored.
     */
    private BroadcastReceiver mHander = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String title = intent.getStringExtra("title");
            final String body = intent.getStringExtra("body");
            // Rebuilt on every broadcast and stored in the field that the delayed runnable reads
            // one second later.
            soundNotificationManager = new SoundNotificationManager(ProductDetailsActivity.this);
            // The Handler is bound to the looper of the thread that runs onReceive, so the dialog
            // and the sound follow the broadcast by about 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showCustomErrorDialogTop(ProductDetailsActivity.this, title, body, new InstallCallback() {
                        @Override
                        public void onStatusDone(String status) {
                            User user = PreferenceUser.User(ProductDetailsActivity.this);
                            if (user != null) {
                                // The dialog's status string and the original broadcast intent,
                                // with its extras, are both passed on for routing.
                                RootManager.GotoNotificationClick(status, ProductDetailsActivity.this, intent);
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
        // Only broadcasts sent through LocalBroadcastManager in this process reach this receiver,
        // until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander,
                new IntentFilter("app.renbero_FCM-MESSAGE"));
        // Runs before setContentView, so whatever language setting it applies is already in place
        // when the layout inflates.
        AppLanguage.setContentLang(this);
        setContentView(R.layout.activity_product_details);
        initSetUp();

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHander);
        super.onDestroy();
    }

    private void initSetUp() {
        this.sliderView = findViewById(R.id.imageSlider);
        ImageView image_toolbar = findViewById(R.id.image_toolbar_start);
        image_toolbar.setOnClickListener(v -> onBackPressed());
        btn_action = findViewById(R.id.btn_action);
        text_description = findViewById(R.id.text_description);
        text_category = findViewById(R.id.text_category);
        text_price = findViewById(R.id.text_price);
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        text_home_service = findViewById(R.id.text_home_service);
        // Stays hidden unless setDataToView finds a nonzero home_service value.
        text_home_service.setVisibility(View.GONE);

        // The extra is read again at click time, so the next screen gets the raw JSON string
        // rather than a re-serialised Product.
        btn_action.setOnClickListener(v -> {
            String str_product = getIntent().getStringExtra("str_product");
            Intent intent = new Intent(getApplicationContext(), UserActionActivity.class);
            intent.putExtra("str_product", str_product);
            intent.putExtra("actionIntent", getResources().getString(R.string.CreateNewOrder));
            startActivity(intent);
        });
        String str_product = getIntent().getStringExtra("str_product");
        // TextUtils.isEmpty is true for both null and "", so a missing extra skips parsing
        // entirely.
        if (!TextUtils.isEmpty(str_product)) {
            product = new Gson().fromJson(str_product, Product.class);
            setDataToView(product);
        }
    }

    private void setDataToView(Product product) {
        // String concatenation turns a null field into the text "null" rather than throwing.
        text_description.setText("" + product.getDescription());
        // The price text, a space, and the localized R.string.SAR label are joined, e.g. a price
        // string "150" gives "150 " followed by that label.
        text_price.setText(product.getPriceString() + " " + getResources().getString(R.string.SAR));
        text_category.setText("" + product.getCategory_name());
        toolbarNameTxt.setText("" + product.getName());
        // The slider is set up only when the media list is non-null; an empty list still gets an
        // adapter.
        if (product.getMedia() != null) {
            SetSlideImages(product.getMedia());
        }
        // Any nonzero value, such as 1 or 2, shows the label; only 0 hides it.
        if (product.getHome_service() != 0) {
            text_home_service.setVisibility(View.VISIBLE);
        } else {
            text_home_service.setVisibility(View.GONE);
        }
    }

    private void SetSlideImages(List<Media> mediaList) {
        // Only clicks tagged "view" open the full-image dialog, starting at the clicked position;
        // other tags are ignored.
        this.adapterImages = new SliderAdapterImages(this, mediaList, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View v, int position, String tag) throws JSONException, FileNotFoundException {
                if (TextUtils.equals("view", tag)) {
                    DialogManager.showImage(ProductDetailsActivity.this, mediaList, position);
                }

            }
        });
        sliderView.setSliderAdapter(adapterImages);
        sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM); //set indicator animation
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(2);
        sliderView.setIndicatorSelectedColor(getResources().getColor(R.color.colorPrimary));
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        // Together with startAutoCycle, this makes the slider advance one image every four seconds
        // once the adapter is in place.
        sliderView.setScrollTimeInSec(4); //set scroll delay in seconds
        sliderView.startAutoCycle();
    }
}
