/*
 * Binds a list of orders to RecyclerView rows inflated from a caller-supplied layout. Each row
 * shows a name and picture, the ordered quantity, the total with a currency label, and a status
 * label. The constructor reads the logged-in user from preferences once. That user's type decides
 * whose name and avatar a row shows when the order's product has no media list. The static
 * ItemSelect marks one highlighted position for every AdapterOrder, and a tap on a row hands its
 * position to the listener with the tag "view".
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
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.RootManager;
import app.renbero.Models.Install.User;
import app.renbero.Models.Order;
import app.renbero.R;

import com.bumptech.glide.Glide;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

public class AdapterOrder extends RecyclerView.Adapter<AdapterOrder.CustomView> {
    /**
     * Position drawn highlighted, where -1 matches no row. Because it is static, each constructor
     * call overwrites it for all instances. It is read only at bind time, so a new value shows
     * only after rows are rebound.
     */
    public static int ItemSelect = -1 ;
    public String TageName = "Category";
    /**
     * Logged-in user read in the constructor. Binding calls getType() on it only for orders whose
     * product has a null media list.
     */
    private User user = null ;
    Context context;
    List<Order> mylist;
    /**
     * Layout resource id inflated for every row. It must contain each id that CustomView looks up.
     */
    int Layout;
    private OnItemClickTagListener listener;

    public AdapterOrder(Context context, List<Order> mylist,int ItemSelect, int Layout, OnItemClickTagListener listener) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
        AdapterOrder.ItemSelect = ItemSelect;
        this.Layout=Layout;

        user = PreferenceUser.User(context) ;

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
                row_status ,
                row_quantity ,
                text_price ;

        ImageView
                row_img   ;

        public CustomView(View v) {
            super(v);
            card_view = v.findViewById(R.id.card_view_item);
            row_name = v.findViewById(R.id.row_name);
            row_status = v.findViewById(R.id.row_status);
            row_quantity = v.findViewById(R.id.row_quantity);
            text_price = v.findViewById(R.id.text_price);

            row_name = v.findViewById(R.id.row_name);
            row_img = v.findViewById(R.id.row_img);
        }
    }

    /**
     * Fills one row from the order at this position, then applies the selected or unselected
     * colours, then attaches the click handler.
     */
    @Override
    public void onBindViewHolder(final CustomView holder, @SuppressLint("RecyclerView") final int position) {


        // With no product, neither the name nor the picture is touched here. Only quantity, price,
        // status and colours are set.
        if(mylist.get(position).getProduct() != null){
            // Concatenating with an empty string turns a null name into the text "null".
            holder.row_name.setText(""+mylist.get(position).getProduct().getName());
            // A non-empty media list loads its first file, and an empty list leaves the image as
            // it is. Only a null media list switches the row to showing the other party of the
            // order.
            if (mylist.get(position).getProduct().getMedia() != null) {
                if (mylist.get(position).getProduct().getMedia().size() > 0) {
                    Glide.with(context).load("" + mylist.get(position).getProduct().getMedia().get(0).getFile()).error(R.drawable.no_image).into(holder.row_img);
                }
            }else {
                // Users whose type is not the customer type see the ordering user's avatar and
                // name, while customers see the freelancer's. Either name replaces the product
                // name set above.
                if(user.getType() != RootManager.UserTypesCustomer){
                    Glide.with(context).load("" + mylist.get(position).getUser().getAvatar()).error(R.drawable.no_image).into(holder.row_img);
                    holder.row_name.setText(""+mylist.get(position).getUser().getName());
                }else {
                    Glide.with(context).load("" + mylist.get(position).getFreelancer().getAvatar()).error(R.drawable.no_image).into(holder.row_img);
                    holder.row_name.setText(""+mylist.get(position).getFreelancer().getName());
                }
            }
        }


        // Wraps the number in two string resources, so a quantity of 3 reads "<CountService> 3
        // <Service>".
        holder.row_quantity.setText(context.getResources().getString(R.string.CountService)+" "+
                mylist.get(position).getQuantity()+" "+context.getResources().getString(R.string.Service));
        // Total followed by the currency label, e.g. a total of 150 gives "150 <SAR>".
        holder.text_price.setText(mylist.get(position).getTotal()+" "+context.getResources().getString(R.string.SAR));

        // The price colour is changed by neither branch. Both fill in the status text through
        // GetStatusById; the selected row then shows it in white.
        if (ItemSelect == position) {
            RootManager.GetStatusById(context ,mylist.get(position).getStatus(),holder.row_status);
            // Set Color when ItemSelect
            holder.card_view.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.row_name.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.row_status.setTextColor(context.getResources().getColor(R.color.colorWhite));
            holder.row_quantity.setTextColor(context.getResources().getColor(R.color.colorWhite));


        } else {
            // Resets the card to white and the texts to black, so nothing from the selected
            // colouring carries over when this holder is bound again.
            holder.card_view.setCardBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            holder.row_name.setTextColor(context.getResources().getColor(R.color.colorBlack));
            holder.row_status.setTextColor(context.getResources().getColor(R.color.colorBlack));
            holder.row_quantity.setTextColor(context.getResources().getColor(R.color.colorBlack));

            RootManager.GetStatusById(context ,mylist.get(position).getStatus(),holder.row_status);
        }

        // The position captured is the one at bind time, and the listener receives it with the tag
        // "view". Checked exceptions thrown by the listener are printed and otherwise dropped.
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
     * Returning the position makes each row its own view type. RecyclerView then reuses a holder
     * only for the same position, never across different positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
