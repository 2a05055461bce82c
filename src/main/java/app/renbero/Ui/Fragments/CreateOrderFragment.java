/*
 * Shows one product passed in as JSON and lets the customer choose a delivery date and time, a
 * quantity, a note, an optional home service and a promo code, then submits the order. initSetUp
 * binds the views and listeners and then setDataToView fills them from the product. Plus and Minus
 * recompute the pre-discount total in new_price, and CheckDiscountCodeWebService applies the
 * percentage-with-cap discount to it, either from the server reply or from the stored Value and
 * limit. CreateOrderWebService checks the inputs, sends the order with the accepted code in
 * finalCode, and on success restarts the customer home screen.
 */
package app.renbero.Ui.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.InstallCallback;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Models.Media;
import app.renbero.Models.Product;
import app.renbero.R;
import app.renbero.Ui.Activities.HomeCustomerActivity;
import app.renbero.Ui.Activities.UserActionActivity;
import app.renbero.Ui.Fragments.DateTimeFragment.DatePickerFragment;
import app.renbero.Ui.Fragments.DateTimeFragment.NewTimePickerFragment;
import app.renbero.WebService.model.response.DiscountResponse;
import app.renbero.WebService.model.response.RootResponse;

import com.bumptech.glide.Glide;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class CreateOrderFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Lives in the host activity's layout, not this fragment's view, so the host must provide a
     * view with this id.
     */
    private RecyclerRefreshLayout swipeRefreshLayout;
    private ConnectionManager connectionManager;

    private Button btn_action;
    private TextView deliveryDateTxt, deliveryTimeTxt, row_name, row_description, text_category, text_total,
            text_price, text_quantity, btn_apply, text_price_total, text_discount;
    private EditText editText_promo_code, edittext_note;
    private ImageView row_img, img_minus, img_plus;
    private LinearLayout layout_discount, layout_home_service;
    private TextView toolbarNameTxt;
    private CheckBox radio_yes;

    /**
     * Parsed from the "str_product" argument; stays null when the argument is missing, and then
     * the submit button is never enabled.
     */
    private Product product = null;
    /**
     * Last promo code the server accepted, or "" when none is applied; compared with the typed
     * code to decide between a server check and a local recompute.
     */
    private String finalCode = "";
    /**
     * Percentage discount from the accepted promo code; together with limit it stays 0 until a
     * code is accepted.
     */
    int Value = 0;
    /**
     * Upper bound on the discount amount, in the same currency as the prices.
     */
    int limit = 0;
    private int Quantity = 1;
    /**
     * Unit price of the product, set once in setDataToView and multiplied by the quantity on every
     * change.
     */
    private Double Price = 0.0;
    /**
     * Pre-discount total for the current quantity, i.e. Price times Quantity; every discount
     * calculation starts from this value.
     */
    Double new_price = 0.0;

    public CreateOrderFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_create_order, container, false);
        initSetUp(rootView);
        return rootView;
    }

    /**
     * Must run after the host activity's views exist, because the toolbar title and the refresh
     * layout are looked up through getActivity().
     */
    private void initSetUp(View rootView) {
        connectionManager = new ConnectionManager(getActivity());

        swipeRefreshLayout = (RecyclerRefreshLayout) getActivity().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        toolbarNameTxt = (TextView) getActivity().findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setText("" + getResources().getString(R.string.CreateNewOrder));

        deliveryTimeTxt = rootView.findViewById(R.id.deliveryTimeTxt);
        deliveryDateTxt = rootView.findViewById(R.id.deliveryDateTxt);

        row_name = rootView.findViewById(R.id.row_name);
        row_description = rootView.findViewById(R.id.row_description);
        text_category = rootView.findViewById(R.id.text_category);
        text_price = rootView.findViewById(R.id.text_price);
        text_total = rootView.findViewById(R.id.text_total);
        btn_action = rootView.findViewById(R.id.btn_action);
        edittext_note = rootView.findViewById(R.id.edittext_note);
        text_quantity = rootView.findViewById(R.id.text_quantity);
        row_img = rootView.findViewById(R.id.row_img);
        img_minus = rootView.findViewById(R.id.img_minus);
        img_plus = rootView.findViewById(R.id.img_plus);

        editText_promo_code = rootView.findViewById(R.id.editText_promo_code);
        btn_apply = rootView.findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(this);

        layout_home_service = rootView.findViewById(R.id.layout_home_service);
        radio_yes = rootView.findViewById(R.id.radio_yes);
        // The home service row starts hidden and is shown by setDataToView only for products that
        // support it.
        layout_home_service.setVisibility(View.GONE);

        layout_discount = rootView.findViewById(R.id.layout_discount);
        text_discount = rootView.findViewById(R.id.text_discount);
        text_price_total = rootView.findViewById(R.id.text_price_total);
        layout_discount.setVisibility(View.GONE);

        // Keeps the apply button disabled while the promo field is empty, and only colours its
        // text white when there is something to check.
        editText_promo_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    btn_apply.setEnabled(false);
                    btn_apply.setTextColor(getResources().getColor(R.color.colorBlack));
                } else {
                    btn_apply.setEnabled(true);
                    btn_apply.setTextColor(getResources().getColor(R.color.white));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

        edittext_note.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                deliveryTimeTxt.setError(null);
                edittext_note.clearFocus();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btn_action.setOnClickListener(this);
        deliveryTimeTxt.setOnClickListener(this);
        deliveryDateTxt.setOnClickListener(this);
        img_minus.setOnClickListener(this);
        img_plus.setOnClickListener(this);

        // Stays disabled until a product is parsed and shown, so an order cannot be sent without a
        // product.
        btn_action.setEnabled(false);

        if (getArguments() != null) {
            String str_product = getArguments().getString("str_product");
            // Gson builds the Product from the JSON string; a null or empty string gives a null
            // product, which skips filling the views.
            product = new Gson().fromJson(str_product, Product.class);
            if (product != null) {
                setDataToView(product);
            }
        }
        ((UserActionActivity) getActivity()).SetStyleWhite(false);
    }

    private void setDataToView(Product product) {
        //get date
        Locale local = new Locale("en", "US");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", local);
        String currentDateTime = format.format(new Date());

        deliveryDateTxt.setText("" + currentDateTime.toString());
        // The tag holds the same default date as the text: today's date.
        deliveryDateTxt.setTag("" + currentDateTime.toString());

        if (product.getHome_service() != 0) {
            layout_home_service.setVisibility(View.VISIBLE);
        }
        // Any change to the date text clears the chosen time and resets its tag to "0", which
        // CreateOrderWebService treats as no time chosen, so a time picked for an old date is
        // never submitted.
        deliveryDateTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                deliveryTimeTxt.setText(null);
                deliveryTimeTxt.setTag("0");
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });

        row_name.setText("" + product.getName());
        row_description.setText("" + product.getDescription());
        text_category.setText("" + product.getCategory_name());
        text_price.setText(product.getPriceString() + " " + getResources().getString(R.string.SAR));
        text_total.setText(product.getPriceString() + " " + getResources().getString(R.string.SAR));
        text_quantity.setText("1");
        // new_price starts at the single-unit price, which matches the quantity of 1 shown above.
        new_price = product.getPrice();
        btn_action.setEnabled(true);

        Price = product.getPrice();

        List<Media> list_media = product.getMedia();
        if (list_media != null && list_media.size() > 0) {
            // Only the first media file is shown; with no media the image view keeps its layout
            // default.
            Glide.with(getActivity()).load("" + list_media.get(0).getFile()).into(row_img);
        }
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * When the code differs from the accepted one it asks the server, otherwise it recomputes
     * locally from the stored Value and limit. With no code applied and an empty field, both
     * strings are "", so the local branch runs and just shows the plain total.
     */
    private void CheckDiscountCodeWebService(String promoCode) {
        if (!TextUtils.equals(finalCode, promoCode)) {
            connectionManager.CheckDiscountCode(promoCode,
                    new CallbackConncation<DiscountResponse>() {
                        @Override
                        public void onResponse(Response<DiscountResponse> response) {
                            if (response != null) {
                                // Only a "success" status updates the discount state; any other
                                // status leaves the previous discount and totals unchanged.
                                if (TextUtils.equals("success", response.body().getStatus().getStatus())) {
                                    // Fills the message template by swapping its $, #, * and @
                                    // placeholders for the discount value, limit, use count and
                                    // expiry date.
                                    String message = getResources().getString(R.string.MsgPromoCode)
                                            .replace("$", "" + response.body().discount.getValue())
                                            .replace("#", "" + response.body().discount.getLimit())
                                            .replace("*", "" + response.body().discount.getUse_times())
                                            .replace("@", "" + response.body().discount.getExpire_date());
                                    DialogManager.showSussussPromoCodeDialog(getActivity(),
                                            getResources().getString(R.string.congratulations),
                                            message,
                                            new InstallCallback() {
                                                @Override
                                                public void onStatusDone(String status) {
                                                }
                                            });

                                    // Locks the field and hides the apply button once a code is
                                    // accepted, so the code cannot be swapped while it stays
                                    // applied.
                                    editText_promo_code.setEnabled(false);
                                    btn_apply.setVisibility(View.GONE);
                                    Value = response.body().discount.getValue();
                                    limit = response.body().discount.getLimit();
                                    // Stores the code as the server returns it; later calls
                                    // compare the typed text with this to skip the server when
                                    // they match.
                                    finalCode = response.body().discount.getCode();
                                    double pricee = new_price;
                                    // Converting Value to double avoids integer division: with
                                    // Value 10, 10/100 in int would be 0. Worked example: Value
                                    // 10, new_price 200 gives dis 20. With limit 15 the cap then
                                    // sets dis to 15 and the total to 185.00.
                                    double dis = Double.valueOf(Value) / 100 * pricee;
                                    if (dis <= limit) {

                                    } else {
                                        dis = limit;
                                    }
                                    double total = pricee - dis;
                                    String TextDiscount = String.format("%.2f", dis);
                                    String TextTotal = String.format("%.2f", total);

                                    layout_discount.setVisibility(View.VISIBLE);
                                    String TextPrice = String.format("%.2f", new_price);
                                    text_discount.setText(TextDiscount + " " + getResources().getString(R.string.SAR));
                                    // text_price_total shows the pre-discount amount, and
                                    // text_total below shows the amount after the discount.
                                    text_price_total.setText(TextPrice + " " + getResources().getString(R.string.SAR));
                                    text_total.setText(TextTotal +
                                            " " + getResources().getString(R.string.SAR));
                                }
                            } else {
                                DialogManager.showCustomErrorDialog(getActivity(),
                                        getResources().getString(R.string.error),
                                        response.body().getStatus().getMessageList() + "");
                                // Clears the accepted code and the discount rows so the total
                                // falls back to the undiscounted new_price.
                                finalCode = "";
                                layout_discount.setVisibility(View.GONE);
                                text_discount.setText("");
                                text_price_total.setText("");
                                String TextPrice = String.format("%.2f", new_price);
                                text_total.setText(TextPrice + " " + getResources().getString(R.string.SAR));
                            }
                        }
                    });
        } else {
            // Both fields being 0 means no code was ever accepted, so only the plain total is
            // shown.
            if (Value == 0 && limit == 0) {
                layout_discount.setVisibility(View.GONE);
                text_discount.setText("");
                text_price_total.setText("");
                String TextPrice = String.format("%.2f", new_price);
                text_total.setText(TextPrice + " " + getResources().getString(R.string.SAR));

            } else {
                // Same capped-percentage calculation as in the server branch, run without a
                // network call: Value 20, new_price 50 and limit 15 give dis 10, which is under
                // the cap, so the total is 40.00.
                double pricee = new_price;
                double dis = Double.valueOf(Value) / 100 * pricee;
                if (dis <= limit) {

                } else {
                    dis = limit;
                }
                double total = pricee - dis;
                String TextDiscount = String.format("%.2f", dis);
                String TextTotal = String.format("%.2f", total);

                layout_discount.setVisibility(View.VISIBLE);
                String TextPrice = String.format("%.2f", new_price);
                text_discount.setText(TextDiscount + " " + getResources().getString(R.string.SAR));
                text_price_total.setText(TextPrice + " " + getResources().getString(R.string.SAR));
                text_total.setText(TextTotal +
                        " " + getResources().getString(R.string.SAR));
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_action:
                CreateOrderWebService();
                break;
            case R.id.img_plus:
                Plus();
                break;
            case R.id.img_minus:
                Minus();
                break;
            case R.id.btn_apply:
                // Trimming before the check means surrounding spaces do not make a code look
                // different from finalCode.
                if (editText_promo_code.getText().toString() != null) {
                    CheckDiscountCodeWebService(editText_promo_code.getText().toString().trim());
                }
                break;

            case R.id.deliveryDateTxt:
                DialogFragment dateFragment = new DatePickerFragment();
                dateFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
                break;
            case R.id.deliveryTimeTxt:
                deliveryTimeTxt.setError(null);
                deliveryTimeTxt.clearFocus();
                // The time picker receives the constant 60 through its constructor.
                DialogFragment timeFragment = new NewTimePickerFragment(60);
                timeFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
                break;
        }
    }

    /**
     * Reads the current quantity back from the text view rather than the Quantity field, so the
     * shown number is the source of truth. Example: Price 25.5 and text "2" become Quantity 3,
     * new_price 76.5 and a shown total of 76.50.
     */
    private void Plus() {
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Gives a 100 ms haptic pulse on each press.
        v.vibrate(100);

        String quantity = text_quantity.getText().toString().trim();
        if (TextUtils.isEmpty(quantity))
            return;

        Quantity = Integer.parseInt(quantity);
        Quantity++;
        text_quantity.setText("" + Quantity);

        //New Price
        double pric = Price * Quantity;
        new_price = pric;
        String Textpric = String.format("%.2f", pric);
        text_total.setText(Textpric + " " + getResources().getString(R.string.SAR));

        // Re-runs the discount step so the discount and capped total follow the new quantity; with
        // the accepted code still in the field this stays local and makes no network call.
        if (editText_promo_code.getText().toString().trim() != null) {
            CheckDiscountCodeWebService(editText_promo_code.getText().toString().trim());
        }
    }

    private void Minus() {
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);

        String quantity = text_quantity.getText().toString().trim();
        if (TextUtils.isEmpty(quantity))
            return;
        // Quantity never drops below 1; pressing minus at 1 only vibrates and changes nothing.
        if (Integer.parseInt(quantity) > 1) {
            Quantity = Integer.parseInt(quantity);
            Quantity--;
            text_quantity.setText("" + Quantity);

            //New Price
            double pric = Price * Quantity;
            new_price = pric;
            String Textpric = String.format("%.2f", pric);
            text_total.setText(Textpric + " " + getResources().getString(R.string.SAR));

            if (editText_promo_code.getText().toString().trim() != null) {
                CheckDiscountCodeWebService(editText_promo_code.getText().toString().trim());
            }
        }
    }

    /**
     * Checks the date, then the time, then the note; the first empty one gets an error, takes
     * focus and stops the submission.
     */
    private void CreateOrderWebService() {
        String deliveryDate = deliveryDateTxt.getText().toString().trim();
        // The time is read from the tag rather than the text; a tag of "0", set when the date
        // changes, counts as missing.
        String deliveryTime = "" + deliveryTimeTxt.getTag().toString();
        String note = edittext_note.getText().toString().trim();

        // Clears errors left by an earlier attempt before the new checks, so only the current
        // failure is marked.
        deliveryTimeTxt.clearFocus();
        deliveryTimeTxt.setError(null);
        deliveryDateTxt.clearFocus();
        deliveryDateTxt.setError(null);
        edittext_note.clearFocus();
        edittext_note.setError(null);


        if (TextUtils.isEmpty(deliveryDate)) {
            deliveryDateTxt.setError(getString(R.string.required_field));
            deliveryDateTxt.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(deliveryTime) || TextUtils.equals("0", deliveryTime)) {
            deliveryTimeTxt.setError(getString(R.string.required_field));
            deliveryTimeTxt.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(note)) {
            edittext_note.setError(getString(R.string.required_field));
            edittext_note.requestFocus();
            return;
        }


        // The quantity is taken from the displayed text, which Plus and Minus keep in step with
        // Quantity.
        int quantityInt = Integer.parseInt(text_quantity.getText().toString());
        String is_delivered = (radio_yes.isChecked()) ? "1" : "0" + "";
        // finalCode is sent as the promo code, so the order carries the accepted code or "" when
        // none was accepted.
        connectionManager.CreateNewOrder(product.getId(), deliveryDate, deliveryTime, quantityInt, note,
                is_delivered,finalCode,
                new CallbackConncation<RootResponse>() {
                    @Override
                    public void onResponse(Response<RootResponse> response) {
                        if (response != null) {
                            // Only a "success" status shows the confirmation dialog; other
                            // statuses show nothing here.
                            if (TextUtils.equals("success", response.body().getStatus().getStatus())) {
                                DialogManager.showCreateSuccessDialogNotCancel(getActivity(),
                                        getResources().getString(R.string.thanks_for_us_app),
                                        "" + response.body().getStatus().getMessageList(), new InstallCallback() {
                                            @Override
                                            public void onStatusDone(String status) {
                                                Intent intent = new Intent(getActivity(), HomeCustomerActivity.class);
                                                // CLEAR_TASK with the new home activity removes the
                                                // order screens from the back stack, so Back cannot
                                                // return to the submitted order.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(intent);
                                                // Finishes the host activity as well, in case it is
                                                // not cleared together with the task.
                                                getActivity().finish();
                                            }
                                        });
                            }
                        } else {
                            // Shows the server's message list in an error dialog.
                            DialogManager.showCustomErrorDialog(getActivity(),
                                    getResources().getString(R.string.error),
                                    response.body().getStatus().getMessageList() + "");
                        }
                    }
                });
    }
}
