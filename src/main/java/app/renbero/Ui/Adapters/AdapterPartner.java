/*
 * Binds a list of users to rows showing name, avatar, city, a star rating, and either the mobile
 * number or the joined category names. When TypeView equals "Map", the rating and the row's end
 * section get extra tinting. The static ItemSelect chooses one highlighted row for every instance
 * of this adapter, and a tap reports the position to the listener with the tag "view".
 */
package app.renbero.Ui.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Models.Install.User;
import app.renbero.R;

import com.bumptech.glide.Glide;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

public class AdapterPartner extends RecyclerView.Adapter<AdapterPartner.CustomView> {
    public static int ItemSelect = -1 ;
    /**
     * Compared with "Map" during binding. Any other value, including null, skips the map-only
     * tinting.
     */
    private String TypeView ;
    Context context;
    List<User> mylist;
    int Layout;

    private OnItemClickTagListener listener;

    public AdapterPartner(Context context, List<User> mylist, int ItemSelect,String TypeView, int Layout, OnItemClickTagListener listener) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
        AdapterPartner.ItemSelect = ItemSelect;
        this.Layout=Layout;
        this.TypeView=TypeView;
    }

    /**
     * Sets only the list. Context, Layout, TypeView and listener stay at their defaults (null or
     * 0), yet inflation and binding read them.
     */
    public AdapterPartner(List<User> mylist) {

        this.mylist = mylist;
    }

    @NonNull
    @Override
    public CustomView onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(Layout, parent, false);
        return new CustomView(view);
    }
    // inner class to hold a reference to each item of RecyclerView
    public class CustomView extends RecyclerView.ViewHolder {

        CardView card_view ;
        AppCompatRatingBar MyRating ;
        TextView
                row_name,
                row_city ,
                text_category ;

        ImageView
                row_img   ;
        LinearLayout
                layout_item_end ;


        public CustomView(View v) {
            super(v);
            card_view = v.findViewById(R.id.card_view_item);
            row_name = v.findViewById(R.id.row_name);
            row_city = v.findViewById(R.id.row_city);
            text_category = v.findViewById(R.id.text_category);
            MyRating = v.findViewById(R.id.MyRating);

            row_img = v.findViewById(R.id.row_img);
            layout_item_end = v.findViewById(R.id.layout_item_end);
        }
    }

    @Override
    public void onBindViewHolder(final CustomView holder, @SuppressLint("RecyclerView") final int position) {


        holder.row_name.setText(""+mylist.get(position).getName());
        // A null avatar loads the placeholder directly. A non-null avatar falls back to the same
        // placeholder if loading fails.
        if(mylist.get(position).getAvatar() != null){
            Glide.with(context).load(""+mylist.get(position).getAvatar()).error(R.drawable.ic_user_profile_svg).into(holder.row_img);
        }else {
            Glide.with(context).load(R.drawable.ic_user_profile_svg).into(holder.row_img);
        }

        // Without a city, the city text is not set at all.
        if(mylist.get(position).getCity() != null){
            holder.row_city.setText(""+mylist.get(position).getCity().getName());
        }
        // The mobile number is only the default text of this view. A non-empty category list below
        // replaces it.
        holder.text_category.setText(mylist.get(position).getMobile()+" ");


        if(mylist.get(position).getCategories() != null){
            if (mylist.get(position).getCategories().size() > 0){
                String TextJob = "" ;

                // Puts " - " between names, so categories A, B, C give "A - B - C" and a single
                // category gives just its name.
                for (int i = 0 ; i < mylist.get(position).getCategories().size() ; i++){

                    if (i == 0){
                        TextJob = TextJob + mylist.get(position).getCategories().get(i).getName() ;
                    }else {
                        TextJob =TextJob + " - " + mylist.get(position).getCategories().get(i).getName() ;

                    }
                }
                holder.text_category.setText(""+TextJob);
            }
        }



        // The rating stays at 0 stars when the rate is null. Otherwise the rate's string form is
        // parsed, so a rate of 4.5 shows 4.5 stars.
        float Rate = 0 ;
        if (mylist.get(position).getRate() != null) {
            Rate = Float.parseFloat(mylist.get(position).getRate().toString());
        }
        holder.MyRating.setRating(Rate);
        // Map rows tint the rating's progress drawable with a fixed colour, using SRC_ATOP so only
        // the drawable's painted pixels take the colour.
        if (TextUtils.equals("Map",TypeView)){

            holder.MyRating.getProgressDrawable().setColorFilter(
                    Color.parseColor("#0064A8"), PorterDuff.Mode.SRC_ATOP);
        }

        if (ItemSelect == position) {
            // Set Color when ItemSelect
            holder.card_view.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.row_name.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.row_city.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.text_category.setTextColor(context.getResources().getColor(R.color.colorWhite));

            // On map rows, the selected state multiplies the end section's background by the
            // primary colour. The unselected branch applies white with DST_IN instead.
            if (TextUtils.equals("Map",TypeView)) {
                holder.layout_item_end.getBackground().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            }

        } else {
            // Unselected colours are a white card, a black name, and dark grey city and category
            // text.
            holder.card_view.setCardBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            holder.row_name.setTextColor(context.getResources().getColor(R.color.colorBlack));
            holder.row_city.setTextColor(context.getResources().getColor(R.color.colorGreyDark));
            holder.text_category.setTextColor(context.getResources().getColor(R.color.colorGreyDark));

            if (TextUtils.equals("Map",TypeView)) {
                holder.layout_item_end.getBackground().setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.DST_IN);
            }
        }

        // Reports the bind-time position with the tag "view". Exceptions thrown by the listener
        // are printed and dropped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    listener.onItemClick(view, position,"view");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mylist.size();
    }

    /**
     * Each position is its own view type, so a holder is only ever rebound to the position it was
     * created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
