/*
 * Draws a vertical list of order status steps, each with a name, a creation date, an icon and a
 * connector line to the next step. The last step hides its connector. Steps whose status is 0 are
 * greyed out and lose their date. No click handler is attached, so rows do nothing when tapped.
 */
package app.renbero.Ui.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.Models.OrderStatus;
import app.renbero.R;

import java.util.List;

public class AdapterStatus extends RecyclerView.Adapter<AdapterStatus.CustomView> {
    Context context;
    List<OrderStatus> mylist;
    /**
     * Layout resource inflated per step. It must hold row_img, row_img_line, row_name and
     * row_date.
     */
    int Layout;

    public AdapterStatus(Context context, List<OrderStatus> mylist,int Layout) {
        this.context = context;
        this.mylist = mylist;
        this.Layout=Layout;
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

        TextView
                row_name,
                row_date
                ;

        ImageView
                row_img ,
                row_img_line;
        public CustomView(View v) {
            super(v);
            row_img = v.findViewById(R.id.row_img);
            row_img_line = v.findViewById(R.id.row_img_line);
            row_name = v.findViewById(R.id.row_name);
            row_date = v.findViewById(R.id.row_date);
        }
    }

    @Override
    public void onBindViewHolder(final CustomView holder, @SuppressLint("RecyclerView") final int position) {

        // String concatenation turns a null status name or date into the text "null".
        holder.row_name.setText(""+mylist.get(position).getStatus_str());

        holder.row_date.setText(""+mylist.get(position).getCreated_at());
        if(mylist.size()> 0){
            // Hides the connector on the final row only. With 4 steps, position 3 gives 3 + 1 == 4
            // and hides it, while positions 0 to 2 show it.
            if(mylist.size() == (position +1)){
                holder.row_img_line.setVisibility(View.GONE);
            }else {
                holder.row_img_line.setVisibility(View.VISIBLE);
            }
            // Status 0 overrides the text just set, giving a grey name, a grey icon tinted with
            // SRC_IN, and an empty date. Other statuses get no colour change here.
            if (mylist.get(position).getStatus() == 0){
                holder.row_name.setTextColor(context.getResources().getColor(R.color.colorGreyDark));
                holder.row_img.setColorFilter(ContextCompat.getColor(context, R.color.colorGreyDark), PorterDuff.Mode.SRC_IN);
                holder.row_date.setText("");
            }
        }
    }

    @Override
    public int getItemCount() {
        return mylist.size();
    }

    /**
     * Returns the position as the view type, so each step keeps its own holder.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
