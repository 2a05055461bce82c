/*
 * Binds a list of products to rows showing the name, the first image, the description, the
 * category name and the price text. The static ItemSelect picks one highlighted row for every
 * instance, and a tap reports the row's position to the listener with the tag "view".
 */
package app.renbero.Ui.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Models.Product;
import app.renbero.R;

import com.bumptech.glide.Glide;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

public class AdapterService extends RecyclerView.Adapter<AdapterService.CustomView> {
    /**
     * Shared by all instances and overwritten by the first constructor. It is compared with each
     * position during binding.
     */
    public static int ItemSelect = -1 ;
    Context context;
    List<Product> mylist;
    int Layout;

    private OnItemClickTagListener listener;

    public AdapterService(Context context, List<Product> mylist,int ItemSelect, int Layout, OnItemClickTagListener listener) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
        AdapterService.ItemSelect = ItemSelect;
        this.Layout=Layout;
    }

    /**
     * Sets only the list. Context, Layout and listener stay at null or 0.
     */
    public AdapterService(List<Product> mylist) {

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

        TextView
                row_name,
                row_description ,
                text_category ,
                text_price ;

        ImageView
                row_img   ;

        public CustomView(View v) {
            super(v);
            card_view = v.findViewById(R.id.card_view_item);
            row_name = v.findViewById(R.id.row_name);
            row_description = v.findViewById(R.id.row_description);
            text_category = v.findViewById(R.id.text_category);
            text_price = v.findViewById(R.id.text_price);

            row_name = v.findViewById(R.id.row_name);
            row_img = v.findViewById(R.id.row_img);
        }
    }

    @Override
    public void onBindViewHolder(final CustomView holder, @SuppressLint("RecyclerView") final int position) {

        holder.row_name.setText(""+mylist.get(position).getName());

        // A null media list and an empty one both load the no_image placeholder. Otherwise the
        // first file loads, falling back to the same placeholder on error.
        if (mylist.get(position).getMedia() != null) {
            if (mylist.get(position).getMedia().size() > 0) {
                Glide.with(context).load(mylist.get(position).getMedia().get(0).getFile()).error(R.drawable.no_image).into(holder.row_img);
            }else {
                Glide.with(context).load(R.drawable.no_image).into(holder.row_img);
            }
        }else {
            Glide.with(context).load(R.drawable.no_image).into(holder.row_img);
        }

        holder.row_description.setText(mylist.get(position).getDescription());

        // The trailing space pads the text. Because of string concatenation, a null category name
        // shows as "null ".
        holder.text_category.setText(mylist.get(position).getCategory_name()+" ");
        holder.text_price.setText(mylist.get(position).getPriceString()+" ");

        // Selected rows use a primary-coloured card with white name, description and category
        // text. Unselected rows go back to a white card with black name, dark grey description and
        // primary-coloured category text. Neither branch changes the price colour.
        if (ItemSelect == position) {
            // Set Color when ItemSelect
            holder.card_view.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.row_name.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.row_description.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.text_category.setTextColor(context.getResources().getColor(R.color.colorWhite));

        } else {
            holder.card_view.setCardBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            holder.row_name.setTextColor(context.getResources().getColor(R.color.colorBlack));
            holder.row_description.setTextColor(context.getResources().getColor(R.color.colorGreyDark));
            holder.text_category.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }

        // The listener gets the position captured at bind time and the tag "view". Checked
        // exceptions are printed and swallowed.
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
     * One view type per position, so holders are reused only for the row they were created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
