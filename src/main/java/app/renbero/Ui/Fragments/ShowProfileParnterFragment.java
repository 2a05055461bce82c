/*
 * Displays a partner's public profile: name, bio, avatar, star rating, a map marker at their
 * location, a horizontal strip of portfolio images, and a paged list that switches between
 * services and products. The partner comes either as a Gson-serialized User in the "str_partner"
 * argument or as an int "partner_id". initSetUp wires the views, requests the map asynchronously
 * and starts loading the service list. The fields partner, partner_id, typeList, page, productList
 * and IsLodeMore are shared by the request callbacks, the tab clicks, pull-to-refresh and the
 * scroll listener. The marker is drawn by SetDataToView if the map is already available, and
 * otherwise by onMapReady once it arrives with a partner set.
 */
package app.renbero.Ui.Fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Models.ImagesUp;
import app.renbero.Models.Install.User;
import app.renbero.Models.Portfolio;
import app.renbero.Models.Product;
import app.renbero.R;
import app.renbero.Ui.Activities.ChatActivity;
import app.renbero.Ui.Activities.ProductDetailsActivity;
import app.renbero.Ui.Activities.UserActionActivity;
import app.renbero.Ui.Adapters.AdapterService;
import app.renbero.Ui.Adapters.AdapterViewScrollListener;
import app.renbero.Ui.Adapters.ImageAdapter;
import app.renbero.WebService.model.response.PortfoliosResponse;
import app.renbero.WebService.model.response.ProductsResponse;

import com.bumptech.glide.Glide;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

import retrofit2.Response;

/**
 * Acts as its own pull-to-refresh listener, click listener for the two tabs and the chat icon, and
 * map-ready callback, so each of those events ends up in a method of this class.
 */
public class ShowProfileParnterFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener, View.OnClickListener, OnMapReadyCallback {

    /**
     * Created in initSetUp from the host activity; every products and portfolio request goes
     * through it.
     */
    private ConnectionManager connectionManager;
    /**
     * Lives in the host activity's layout, not in this fragment's view, so it is looked up with
     * getActivity().findViewById.
     */
    private RecyclerRefreshLayout swipeRefreshLayout;

    private RatingBar MyRating;
    private ImageView img_avatar;
    private TextView  text_name,toolbarNameTxt;
    private ImageView img_chat;
    private TextView  text_biography;

    private RecyclerView RecyclerView_image_service;
    private ImageAdapter imageAdapter;

    private TextView text_products,text_services;

    private RecyclerView recyclerView;
    private LinearLayout layout_empty;
    private TextView text_empty;

    private AdapterViewScrollListener scrollListener;
    private AdapterService adapter;

    /**
     * The logged-in user read from preferences; its type decides whether tapping a list row opens
     * the details screen.
     */
    private User user = null;
    /**
     * Page counter for load-more. Tab clicks, refresh and SetDataToView reset it to 1, and the
     * scroll listener increments it.
     */
    private int page = 1;
    private int per_page = 20;
    /**
     * A page-1 response replaces this list, which is why setupRecycler then rebuilds the adapter.
     * Later pages are appended to it.
     */
    private List<Product> productList = new ArrayList<>();
    /**
     * True only when the last successful response carried a paging total larger than the number of
     * items loaded so far.
     */
    boolean IsLodeMore = false;

    private LinearLayout layout_empty_img;
    /**
     * Backs the ImageAdapter. GetPortfoliosList clears and refills it in place, one entry per
     * portfolio, in the same order as portfolioList.
     */
    private List<ImagesUp> imageList = new ArrayList<>();
    private List<Portfolio> portfolioList = new ArrayList<>();

    private GoogleMap mMap;

    /**
     * -1 means no partner id was supplied. All list and portfolio requests use this value.
     */
    private int partner_id = -1;
    private User partner = null;
    /**
     * Selects what the list requests fetch. GetListService and GetListProducts switch it, and it
     * also controls the tab styling.
     */
    private int typeList = RootManager.Type_Service;
    /**
     * Lets the slide-in layout animation play only for the first list built after initSetUp.
     */
    private boolean IsFirst = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_profile_partner, container, false);
        initSetUp(view);
        return view;
    }

    LinearLayoutManager linearLayoutManager;
    /**
     * The steps run in order: managers and host views first, then this fragment's views, the map
     * request and the image strip, and finally the arguments that start loading data. The cast
     * below requires the host to be a UserActionActivity; any other host throws
     * ClassCastException.
     */
    private void initSetUp(View view) {
        connectionManager = new ConnectionManager(getActivity());
        IsFirst = true;
        user = PreferenceUser.User(getActivity());
        toolbarNameTxt = (TextView) getActivity().findViewById(R.id.toolbarNameTxt);
       toolbarNameTxt.setVisibility(View.VISIBLE);
       toolbarNameTxt.setText(""+getResources().getString(R.string.Profile));

        swipeRefreshLayout = (RecyclerRefreshLayout) getActivity().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        ((UserActionActivity) getActivity()).SetStyleWhite(false);

        MyRating = view.findViewById(R.id.MyRating);
        img_avatar = view.findViewById(R.id.img_avatar);

        text_name = view.findViewById(R.id.text_name);
        img_chat = view.findViewById(R.id.img_chat);
        img_chat.setOnClickListener(this::onClick);

        text_biography = view.findViewById(R.id.text_biography);
        RecyclerView_image_service = view.findViewById(R.id.RecyclerView_image_service);

        recyclerView = view.findViewById(R.id.recyclerView);
        layout_empty = view.findViewById(R.id.layout_empty);
        layout_empty.setVisibility(View.GONE);
        text_empty = view.findViewById(R.id.text_empty);

        layout_empty_img = view.findViewById(R.id.fram_empty_img);
        layout_empty_img.setVisibility(View.GONE);

        // getMapAsync does not return the map; it is delivered later to onMapReady on this
        // fragment.
        SupportMapFragment  mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        mapFragment.getMapAsync(this);

        View viewMap = view.findViewById(R.id.viewMap);

        // Creates imageAdapter, which has to exist before the next line uses it.
        setupRecyclerImages();
        imageAdapter.setHiddenCloseIcon(true);
        RecyclerView_image_service.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        RecyclerView_image_service.setItemAnimator(new DefaultItemAnimator());
        RecyclerView_image_service.setNestedScrollingEnabled(false);
        RecyclerView_image_service.setAdapter(imageAdapter);

        text_products = view.findViewById(R.id.text_products);
        text_services = view.findViewById(R.id.text_services);

        text_products.setOnClickListener(this);
        text_services.setOnClickListener(this);

        // "str_partner" takes precedence over "partner_id". For example, with partner_id 7 and a
        // JSON user whose id is 12, id 12 is used. With neither argument, nothing is loaded.
        if (getArguments() != null) {
            partner_id = getArguments().getInt("partner_id", -1);

            String str_partner = getArguments().getString("str_partner");
            if (!TextUtils.isEmpty(str_partner)) {
                // The parsed user's own id overwrites any "partner_id" argument, so all later
                // requests use the id from the JSON.
                partner = new Gson().fromJson(str_partner, User.class);
                partner_id = partner.getId();

                SetDataToView(partner);
                // Marks the services tab as selected and fetches its first 20 items.
                GetListService(1, 20);


            } else if (partner_id != -1) {
                GetPartnerByIdWebService(partner_id);
                // Here only the id is known, so the service list is fetched using that id alone.
                GetListService(1, 20);
            }
        }
    }

    /**
     * Builds a fresh ImageAdapter over the shared imageList with the close icon hidden.
     * GetPortfoliosList calls this again each time images arrive, which also makes the strip
     * visible again.
     */
    private void setupRecyclerImages() {
        RecyclerView_image_service.setVisibility(View.VISIBLE);
        imageAdapter = new ImageAdapter(getActivity(), imageList, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {
                // Only taps tagged "view" open the viewer; other tags are ignored.
                if (TextUtils.equals("view", tag)) {
                    BrowserImageAndVideo(imageList, position);
                }
            }
        });
        imageAdapter.setHiddenCloseIcon(true);
        RecyclerView_image_service.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        RecyclerView_image_service.setItemAnimator(new DefaultItemAnimator());
        RecyclerView_image_service.setNestedScrollingEnabled(false);
        RecyclerView_image_service.setAdapter(imageAdapter);
    }

    /**
     * The position indexes portfolioList directly. This matches the tapped image because imageList
     * is built one-to-one and in order from portfolioList. With no portfolios loaded, a tap does
     * nothing.
     */
    private void BrowserImageAndVideo(List<ImagesUp> imageList, int position) {
        if(portfolioList.size()>0){
            DialogManager.showImagePortfolio(getActivity(), portfolioList, position);
        }

    }
    /**
     * Fills the header views, resets paging, places the map marker if the map is ready, and then
     * starts both the list fetch for the current typeList and the portfolio fetch.
     */
    private void SetDataToView(User partner) {
        this.partner = partner;
        text_name.setText("" + partner.getName());

        // An empty bio leaves whatever text the layout already shows.
        if (!TextUtils.isEmpty( partner.getBio())) {
            text_biography.setText("" +  partner.getBio());
        }

        page =1;
        // While the map is not ready yet, onMapReady places the marker later using the same
        // partner.
        if (mMap != null) {
            // Coordinates default to 0.0 when blank. A non-numeric string makes Double.parseDouble
            // throw NumberFormatException.
            Double lat= 0.0  , lng= 0.0;
           String str_lat = partner.getLat();
            String str_lng = partner.getLng();

            if(!TextUtils.isEmpty(str_lat)){
                lat = Double.parseDouble(str_lat);
            }
            if(!TextUtils.isEmpty(str_lng)){
                lng = Double.parseDouble(str_lng);
            }

            // A zero in either coordinate counts as missing. For example, lat "24.7" with an empty
            // lng leaves lng at 0.0, so the camera is not moved and no marker is added.
            if (lat!=0.0&&lng!=0.0) {
                LatLng location = new LatLng(lat, lng);
                // Zoom level 16 centers the camera at street scale on the partner.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));

                if (!TextUtils.isEmpty(lat + "") && !TextUtils.isEmpty(lng + "")) {
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(lat, lng))
                            .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(partner.getName() + "", getActivity()))
                            ));

                    // Returning false keeps the Maps default on tap, which centers the marker and
                    // opens its info window.
                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return false;
                        }
                    });
                }
            }
        }
        // Glide falls back to the placeholder drawable if the avatar URL fails to load; an empty
        // URL loads the placeholder directly.
        if (!TextUtils.isEmpty(partner.getAvatar())) {
            Glide.with(getActivity()).load(partner.getAvatar()).error(R.drawable.ic_user_profile_svg).into(img_avatar);
        } else {
            Glide.with(getActivity()).load(R.drawable.ic_user_profile_svg).into(img_avatar);
        }

        // The rate is converted to text and parsed as a float. For example, 4.5 becomes "4.5" and
        // then 4.5 stars; a non-numeric value would throw NumberFormatException.
        if(partner.getRate()!=null&&!TextUtils.isEmpty(partner.getRate()+"")){
           float  rate= Float.parseFloat(partner.getRate()+"");
            MyRating.setRating(rate);
        }

        // page was just reset to 1, so this replaces the list and rebuilds the adapter for
        // whichever tab typeList currently selects.
        GetProductsList(partner_id, page, per_page);

        GetPortfoliosList();
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                page = 1;
                GetMyProductsList(page, per_page);
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // Both tabs reset page to 1 before refetching 20 items, so load-more restarts from the
        // first page of the new list.
        switch (v.getId()) {
            case R.id.text_products: page = 1; GetListProducts(1, 20); break;
            case R.id.text_services:  page = 1; GetListService(1, 20);   break;
            case R.id.img_chat:  GoToPartnerChat();   break;
        }
    }

    /**
     * Styles the services tab as selected (white text on the primary shape) and products as plain,
     * then fetches. The page passed in is the parameter, not the field.
     */
    private void GetListService(int page, int per_page) {
        typeList = RootManager.Type_Service;
        text_products.setTextColor(getResources().getColor(R.color.colorBlackLight));
        text_services.setTextColor(getResources().getColor(R.color.colorWhite));
        text_products.setBackground(null);
        text_services.setBackgroundResource(R.drawable.shape_btn_primary);

        GetMyProductsList(page, per_page);
    }

    /**
     * Mirror of GetListService for the products tab.
     */
    private void GetListProducts(int page, int per_page) {
        typeList = RootManager.Type_Product;
        text_products.setTextColor(getResources().getColor(R.color.colorWhite));
        text_services.setTextColor(getResources().getColor(R.color.colorBlackLight));
        text_products.setBackgroundResource(R.drawable.shape_btn_primary);
        text_services.setBackground(null);

        GetMyProductsList(page, per_page);
    }

    /**
     * Requests the current typeList for partner_id. In the calls shown, page is always 1, so the
     * success path replaces productList and calls setupRecycler. IsLodeMore then compares the
     * loaded count with the paging total: 20 loaded of 45 gives true, and 45 of 45 gives false.
     */
    private void GetMyProductsList(int page, int per_page) {
        connectionManager.getProductsList( partner_id,  typeList,page, per_page, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                // A non-OK HTTP code or a missing body shows the generic server-error dialog. The
                // "error" and "fail" statuses leave every view unchanged.
                if (RootManager.RESPONSE_CODE_OK == res.code()) {
                    if (res.body() != null) {
                        ((ProductsResponse) res.body()).getStatus().getMessageList();
                        if (TextUtils.equals(((ProductsResponse) res.body()).getStatus().getStatus(), "success")) {

                            // The page captured here is the method parameter, so a response is
                            // classified by the page it was requested for, even if the field has
                            // changed since.
                            if (page == 1) {
                                productList = ((ProductsResponse) res.body()).getProducts();
                                if (productList != null) {
                                    if (productList.size() > 0) {
                                        setupRecycler();
                                    } else {
                                        layout_empty.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    layout_empty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                productList.addAll(((ProductsResponse) res.body()).getProducts());
                                adapter.notifyDataSetChanged();
                            }
                            // Checked after either branch. An empty or null result hides the list,
                            // shows the empty placeholder and stops load-more.
                            if (productList == null || productList.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                layout_empty.setVisibility(View.VISIBLE);

                                IsLodeMore = false;
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                layout_empty.setVisibility(View.GONE);

                                // Without a paging object there is no way to know the total, so
                                // load-more is turned off.
                                if (((ProductsResponse) res.body()).getPaging() != null) {
                                    if (productList.size() >= ((ProductsResponse) res.body()).getPaging().getTotal()) {
                                        IsLodeMore = false;
                                    } else {
                                        IsLodeMore = true;
                                    }
                                } else {
                                    IsLodeMore = false;
                                }
                            }
                        } else if (TextUtils.equals(((ProductsResponse) res.body()).getStatus().getStatus(), "error")) {

                        } else if (TextUtils.equals(((ProductsResponse) res.body()).getStatus().getStatus(), "fail")) {

                        }
                    } else {
                        DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.InternalServerError));
                    }
                } else {
                    DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.InternalServerError));
                }
            }
        });
    }

    private void GetPartnerByIdWebService(int partner_id) {

    }

    /**
     * Does nothing until partner is set. The chat screen receives the partner id as "ref_id" and
     * is started with request code 202.
     */
    private void GoToPartnerChat() {
        if (partner != null) {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("ref_id", partner.getId());
            startActivityForResult(intent, 202);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(true);
        googleMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        if (partner != null) {
            Double lat= 0.0  , lng= 0.0;
            String str_lat = partner.getLat();
            String str_lng = partner.getLng();

            if(!TextUtils.isEmpty(str_lat)){
                lat = Double.parseDouble(str_lat);
            }
            if(!TextUtils.isEmpty(str_lng)){
                lng = Double.parseDouble(str_lng);
            }

            // Same rule as in SetDataToView: a 0.0 in either coordinate means no camera move and
            // no marker.
            if (lat!=0.0&&lng!=0.0) {
                LatLng location = new LatLng(lat, lng);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));

                if (!TextUtils.isEmpty(lat + "") && !TextUtils.isEmpty(lng + "")) {
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(lat, lng))
                            .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(partner.getName() + "", getActivity()))
                            ));

                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return false;
                        }
                    });
                }
            }
        }
    }

    /**
     * Renders the marker layout to a bitmap: it inflates the layout, sets the title, sometimes
     * tints it, measures it at its natural size, lays it out and draws it onto an ARGB_8888 canvas
     * of exactly that size. It is static and uses only the Context passed in.
     */
    public static Bitmap getMarkerBitmapFromView(String title, Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customMarkerView = inflater.inflate(R.layout.circle_image_on_map, null);
        LinearLayout layout_title = customMarkerView.findViewById(R.id.layout_title);
        TextView text_map_title_name = customMarkerView.findViewById(R.id.text_map_title_name);
        text_map_title_name.setText("" + title);
        // Randomly tint roughly half of the markers green
        if ((new Random().nextInt(61) + 20) % 2 == 0) {
            layout_title.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGreen), PorterDuff.Mode.SRC_IN);
            text_map_title_name.setTextColor(context.getResources().getColor(R.color.colorWhite));
        }
        // Measuring and laying out must come before createBitmap. Otherwise the measured size
        // stays 0, and a 0-width bitmap makes createBitmap throw IllegalArgumentException.
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(),
                customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        customMarkerView.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Builds a new AdapterService over the current productList after each page-1 load, then
     * reattaches load-more. Tapping a row tagged "view" opens its details only for customer users.
     * For them, the static AdapterService.ItemSelect is set to the tapped position before the
     * adapter redraws.
     */
    private void setupRecycler() {
        adapter = new AdapterService(getActivity(), productList, -1, R.layout.row_show_product, new OnItemClickTagListener() {
            @Override
            public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {
                if (TextUtils.equals("view", tag)) {
                    if (user.getType() == RootManager.UserTypesCustomer) {
                        AdapterService.ItemSelect = position;
                        GoToServiceDetails(productList.get(position));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        // Only the first list after initSetUp animates; later rebuilds from tabs or refresh appear
        // without the slide-in.
        if (IsFirst) {
            RootManager.runLayoutAnimation(recyclerView, R.anim.layout_animation_slide_left);
        }
        IsFirst = false;
        SetLodeMore();
    }

    /**
     * The Product is passed as Gson JSON under "str_product", so the details screen has to parse
     * it back with the same model.
     */
    private void GoToServiceDetails(Product product) {
        String str_product = new Gson().toJson(product, Product.class);

        Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
        intent.putExtra("str_product", str_product);
        startActivity(intent);
    }

    /**
     * Removes the previous scroll listener first, so only one is attached after each adapter
     * rebuild. When the listener asks for more, it waits 1000 ms and, if IsLodeMore is still true,
     * increments the field page and fetches that page. The listener's own page_ argument is not
     * used.
     */
    private void SetLodeMore() {
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = new AdapterViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(final int page_, int totalItemsCount) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (IsLodeMore) {
                            page++;
                            // GetProductsList receives the incremented page, for example 2, so its
                            // response takes the append branch.
                            GetProductsList(partner_id, page, per_page);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onReachTop(boolean isFirst) {
                // Scrolling back to the top schedules an empty task, so nothing visible happens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1000);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Same response handling as GetMyProductsList, but the user id is explicit. SetDataToView uses
     * it for page 1 and the scroll listener for later pages, whose responses are appended to
     * productList.
     */
    private void GetProductsList(int user_id, int page, int per_page) {
        connectionManager.getProductsList( user_id,  typeList, page, per_page, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                if (RootManager.RESPONSE_CODE_OK == res.code()) {
                    if (res.body() != null) {
                        ((ProductsResponse) res.body()).getStatus().getMessageList();
                        if (TextUtils.equals(((ProductsResponse) res.body()).getStatus().getStatus(), "success")) {

                            // For page 1 the list is replaced and the adapter rebuilt; any larger
                            // page is appended and the existing adapter is notified.
                            if (page == 1) {
                                productList = ((ProductsResponse) res.body()).getProducts();
                                if (productList != null) {
                                    if (productList.size() > 0) {
                                        setupRecycler();
                                    } else {
                                        layout_empty.setVisibility(View.VISIBLE);

                                    }
                                } else {
                                    layout_empty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                productList.addAll(((ProductsResponse) res.body()).getProducts());
                                adapter.notifyDataSetChanged();
                            }
                            if (productList == null || productList.size() == 0) {
                                recyclerView.setVisibility(View.GONE);
                                layout_empty.setVisibility(View.VISIBLE);

                                IsLodeMore = false;
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                layout_empty.setVisibility(View.GONE);

                                if (((ProductsResponse) res.body()).getPaging() != null) {
                                    if (productList.size() >= ((ProductsResponse) res.body()).getPaging().getTotal()) {
                                        IsLodeMore = false;
                                    } else {
                                        IsLodeMore = true;
                                    }
                                } else {
                                    IsLodeMore = false;
                                }
                            }
                        } else if (TextUtils.equals(((ProductsResponse) res.body()).getStatus().getStatus(), "error")) {

                        } else if (TextUtils.equals(((ProductsResponse) res.body()).getStatus().getStatus(), "fail")) {

                        }
                    } else {
                        DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.InternalServerError));
                    }
                } else {
                    DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.error), getResources().getString(R.string.InternalServerError));
                }
            }
        });
    }




    /**
     * Fetches up to 50 portfolios (page 1) for partner_id. A null response or body changes
     * nothing. Otherwise both the strip and the empty placeholder are hidden first, so a body with
     * a null status leaves both hidden.
     */
    private void GetPortfoliosList() {
        connectionManager.GetPortfoliosList(partner_id,1, 50, new CallbackConncation() {

            @Override
            public void onResponse(Response res) {
                if (res!= null&&res.body()!= null) {
                    layout_empty_img.setVisibility(View.GONE);
                    RecyclerView_image_service.setVisibility(View.GONE);
                    if (((PortfoliosResponse) res.body()).getStatus() != null) {
                        ((PortfoliosResponse) res.body()).getStatus().getMessageList();

                        if (((PortfoliosResponse) res.body()).getPortfolios() != null) {
                            portfolioList = ((PortfoliosResponse) res.body()).getPortfolios();

                            // Clearing and refilling keeps the same imageList instance that the
                            // image adapter was built over.
                            imageList.clear();
                            for (int i=0 ; i<portfolioList.size() ; i++){
                                // Each image entry pairs the portfolio id, converted to text, with
                                // its media, so imageList positions match portfolioList positions.
                                imageList.add(new ImagesUp(""+((PortfoliosResponse) res.body()).getPortfolios().get(i).getId() , ((PortfoliosResponse) res.body()).getPortfolios().get(i).getMedia()));
                            }

                            if(imageList.size()>0){
                                // Rebuilds the adapter and makes the strip visible again, because
                                // it was hidden above.
                                setupRecyclerImages();
                                imageAdapter.notifyDataSetChanged();
                            }else{
                                layout_empty_img.setVisibility(View.VISIBLE);
                            }
                        }else {
                            layout_empty_img.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }


}
