/*
 * Binds a list of Transaction objects to RecyclerView rows whose layout resource id is chosen by
 * the caller. Each row shows the date, the amount with a currency suffix, an optional linked-order
 * line, and an icon, colors and labels picked by comparing the transaction type with RootManager's
 * payment constants. Taps on the order line, the type label and the whole row go to the
 * OnItemClickTagListener with the row position and a tag string, so the hosting screen decides
 * what each tap does.
 */
package app.renbero.Ui.Adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Manager.RootManager;
import app.renbero.Models.Transaction;
import app.renbero.R;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

public class AdapterTransations extends RecyclerView.Adapter<AdapterTransations.CustomView> {

    /**
     * Receives every tap from the rows. Its onItemClick may throw JSONException or
     * FileNotFoundException, and each click handler here catches and prints them.
     */
    private OnItemClickTagListener listener;

    List<Transaction> mylist;
    Context context;
    /**
     * Layout resource id inflated for every row. It must contain all six views that CustomView
     * looks them up by id.
     */
    int Layout;

    public AdapterTransations(Context context, List<Transaction> mylist,int Layout, OnItemClickTagListener listener) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
        this.Layout =Layout;

    }

    @Override
    public CustomView onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(Layout, viewGroup, false);
        return new CustomView(view);
    }

    @Override
    public void onBindViewHolder(final CustomView holder, final int position) {

        // A null creation date blanks the field rather than leaving text from an earlier bind.
        if (mylist.get(position).getCreated_at() != null) {
            holder.row_date.setText("" + mylist.get(position).getCreated_at());
        } else {
            holder.row_date.setText("");
        }
        // The amount, a space, then the SAR string, so a value of 50 reads "50 " followed by that
        // string.
        holder.row_amount.setText(mylist.get(position).getValue()+" "+context.getResources().getString(R.string.SAR));
        if(mylist.get(position).getOrder()!=null) {
            Log.e("ordertr",mylist.get(position).getOrder().toString());
            holder.row_order_text.setVisibility(View.VISIBLE);
            // The order line is built as HTML: the process_related_counseling string, then a '#'
            // and the order id in blue, a line break, then the product name. For order id 12 the
            // blue part reads " # 12".
            holder.row_order_text.setText(

                    Html.fromHtml(
                            context.getResources().getString(R.string.process_related_counseling)
                                    +"<font  color=blue> # "+mylist.get(position).getOrder().getId()+"</font > <br/>"+
                                    mylist.get(position).getOrder().getProduct().getName()
                    ));
        }else {
            // Rows without an order hide and clear this line so it shows no content from an
            // earlier bind.
            holder.row_order_text.setVisibility(View.GONE);
            holder.row_order_text.setText(null);
        }
        // The type picks the visuals: deposits get a downward arrow and green, withdrawals an
        // upward arrow and red, and holdings a check icon with a black amount and a
        // primary-colored badge. The badge color comes from multiplying the background drawable
        // with a color filter.
        if(RootManager.Payment_Deposit == mylist.get(position).getType()){
            holder.row_img.setImageResource(R.drawable.ic_arrow_downward_black_24dp);
            holder.row_amount.setTextColor(context.getResources().getColor(R.color.colorGreen));
            holder.row_img.getBackground().setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.colorGreen), PorterDuff.Mode.MULTIPLY));
            holder.row_type_text.setVisibility(View.VISIBLE);
            holder.row_type_text.setText(""+context.getResources().getString(R.string.Deposit));
            holder.row_status_text.setVisibility(View.VISIBLE);
            // Deposit and holding rows show a status label, pending in red and paid in green. Any
            // other status leaves the label's text and color as they were.
            if(mylist.get(position).getStatus()==RootManager.TransactionStatusesPending){
                holder.row_status_text.setText(""+context.getResources().getString(R.string.TransactionStatusesPending));
                holder.row_status_text.setTextColor(context.getResources().getColor(R.color.colorRed));

            }else if(mylist.get(position).getStatus()==RootManager.TransactionStatusesPaid){
                holder.row_status_text.setText(""+context.getResources().getString(R.string.TransactionStatusesPaid));
                holder.row_status_text.setTextColor(context.getResources().getColor(R.color.colorGreen));

            }
        }else if(RootManager.Payment_Withdraw == mylist.get(position).getType())
        {
            holder.row_img.setImageResource(R.drawable.ic_arrow_upward_black_24dp);
            holder.row_img.getBackground().setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.colorRed), PorterDuff.Mode.MULTIPLY));
            holder.row_amount.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.row_type_text.setVisibility(View.VISIBLE);
            holder.row_type_text.setText(""+context.getResources().getString(R.string.Withdraw));
            // Withdrawals carry no status label, so it is hidden.
            holder.row_status_text.setVisibility(View.GONE);

        }else if(RootManager.Payment_Holding == mylist.get(position).getType())
        {
            holder.row_img.setImageResource(R.drawable.ic_baseline_check_24);
            holder.row_amount.setTextColor(context.getResources().getColor(R.color.colorBlack));
            holder.row_img.getBackground().setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY));
            holder.row_type_text.setVisibility(View.VISIBLE);
            holder.row_type_text.setText(""+context.getResources().getString(R.string.Holding));
            holder.row_status_text.setVisibility(View.VISIBLE);
            if(mylist.get(position).getStatus()==RootManager.TransactionStatusesPending){
                holder.row_status_text.setText(""+context.getResources().getString(R.string.TransactionStatusesPending));
                holder.row_status_text.setTextColor(context.getResources().getColor(R.color.colorRed));

            }else if(mylist.get(position).getStatus()==RootManager.TransactionStatusesPaid){
                holder.row_status_text.setText(""+context.getResources().getString(R.string.TransactionStatusesPaid));
                holder.row_status_text.setTextColor(context.getResources().getColor(R.color.colorGreen));

            }

        }


        // Tapping the order line sends the "Details" tag with the position captured when the row
        // was bound.
        holder.row_order_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listener.onItemClick(v,position,"Details");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // Tapping the type label sends the "view" tag whether or not the transaction has an order.
        holder.row_type_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listener.onItemClick(v,position,"view");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // A tap elsewhere on the row reaches the listener only when the transaction has an order.
        // It uses the same "view" tag as the type label.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(mylist.get(position).getOrder()!=null) {
                        listener.onItemClick(v, position, "view");
                    }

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

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives each position its own type. A holder
        // created for one position is then reused only for that same position.
        return position;
    }

    /**
     * Finds the row views once per inflated row, so binding does not search the view hierarchy
     * each time.
     */
    public class CustomView extends RecyclerView.ViewHolder {
        TextView row_date,row_amount,row_order_text,row_type_text,row_status_text;
        ImageView row_img;
        public CustomView(View v) {
            super(v);
            row_date=v.findViewById(R.id.row_date);
            row_amount=v.findViewById(R.id.row_amount);
            row_img=v.findViewById(R.id.row_img);
            row_type_text=v.findViewById(R.id.row_type_text);
            row_status_text=v.findViewById(R.id.row_status_text);
            row_order_text=v.findViewById(R.id.row_order_text);
        }
    }



}
