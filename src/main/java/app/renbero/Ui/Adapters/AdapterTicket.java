/*
 * Adapts a list of Ticket objects to RecyclerView rows. onCreateViewHolder inflates the layout
 * chosen by the caller, CustomView looks up the four text views once for each row view, and
 * onBindViewHolder fills them from the ticket at that position. The constructor keeps the caller's
 * list reference, so after changing that list the caller must call the notify methods.
 */
package app.renbero.Ui.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Models.Ticket;
import app.renbero.R;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

/**
 * Ticket rows: title, message, date and status. Status 1 shows Opened in green, any other Closed
 * in red, as the details screen reads it. A tap reports the tag "view".
 */
public class AdapterTicket extends RecyclerView.Adapter<AdapterTicket.CustomView> {
    Context context;
    List<Ticket> mylist;
    /**
     * Row layout resource. It must contain row_name, row_body, row_date and row_status, because
     * CustomView looks each of them up by those ids.
     */
    int Layout;
    private OnItemClickTagListener listener;

    public AdapterTicket(Context context, List<Ticket> mylist, int Layout, OnItemClickTagListener listener) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
        this.Layout = Layout;
    }

    @NonNull
    @Override
    public CustomView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(Layout, parent, false);
        return new CustomView(view);
    }

    public class CustomView extends RecyclerView.ViewHolder {
        TextView row_name, row_body, row_date, row_status;

        public CustomView(View v) {
            super(v);
            row_name = v.findViewById(R.id.row_name);
            row_body = v.findViewById(R.id.row_body);
            row_date = v.findViewById(R.id.row_date);
            row_status = v.findViewById(R.id.row_status);
        }
    }

    @Override
    public void onBindViewHolder(final CustomView holder, @SuppressLint("RecyclerView") final int position) {
        Ticket ticket = mylist.get(position);
        // A null title or message becomes the text "null" through the string concatenation, while
        // a null date is shown as empty.
        holder.row_name.setText("" + ticket.getTitle());
        holder.row_body.setText("" + ticket.getMessage());
        holder.row_date.setText(ticket.getCreated_at() != null ? ticket.getCreated_at() : "");
        // Both branches set the text and the colour. Without that, a recycled row that last showed
        // status 1 would keep the green Opened label. A status of 0 or 2 lands in the Closed
        // branch.
        if (ticket.getStatus() == 1) {
            holder.row_status.setText(context.getResources().getString(R.string.Opened));
            holder.row_status.setTextColor(context.getResources().getColor(R.color.colorGreen));
        } else {
            holder.row_status.setText(context.getResources().getString(R.string.Closed));
            holder.row_status.setTextColor(context.getResources().getColor(R.color.colorRed));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // onItemClick declares JSONException and FileNotFoundException, so they must be
                // caught here; both are printed and the tap is then dropped. position is the value
                // captured when the row was bound.
                try {
                    listener.onItemClick(view, position, "view");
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
}
