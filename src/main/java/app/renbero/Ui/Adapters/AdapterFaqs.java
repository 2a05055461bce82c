/*
 * Shows a list of Faq entries as rows of question and answer, inflating the layout id the caller
 * passes in. Each bind reads the entry's isSelect flag to show or hide the answer and to pick the
 * arrow icon. Row taps go to the listener with the tag "view". The adapter never changes isSelect
 * itself, so a row only expands after the listener updates that Faq and the row is bound again.
 */
package app.renbero.Ui.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Models.Faq;
import app.renbero.R;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

public class AdapterFaqs extends RecyclerView.Adapter<AdapterFaqs.CustomView> {

    Context context;
    List<Faq> mylist;
    private OnItemClickTagListener listener;
    /**
     * Layout resource inflated for every row; it needs the row_name, row_value, row_img and
     * layout_value ids that the holder looks up.
     */
    int Layout;

    public AdapterFaqs(Context context, List<Faq> mylist, int Layout
            , OnItemClickTagListener listener
    ) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
        this.Layout = Layout;
    }

    @Override
    public CustomView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(Layout, parent, false);
        return new CustomView(view);
    }

    @Override
    public void onBindViewHolder(final CustomView holder, final int position) {

        Log.e("GetNotifications", mylist.get(position).getAnswer() + " getAnswer");

            // The "" + prefix turns a null question or answer into the text "null" instead of
            // passing null to setText.
            holder.row_name.setText("" + mylist.get(position).getQuestion());
            holder.row_value.setText("" + mylist.get(position).getAnswer());
            // Selected rows show the answer and its container with a down arrow; other rows hide
            // both with GONE, so they take no space, and show an up arrow.
            if (mylist.get(position).isSelect()) {
                holder.row_value.setVisibility(View.VISIBLE);
                holder.layout_value.setVisibility(View.VISIBLE);
                holder.row_img.setImageResource(R.drawable.ic_arrow_down_24);
            } else {
                holder.row_value.setVisibility(View.GONE);
                holder.layout_value.setVisibility(View.GONE);
                holder.row_img.setImageResource(R.drawable.ic_arrow_up_24);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The position is the one captured when this row was bound, and it goes to
                        // the listener as the item index.
                        listener.onItemClick(v, position, "view");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a holder is only reused for
        // that same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return mylist.size();
    }

    public class CustomView extends RecyclerView.ViewHolder {

        TextView row_name;
        TextView row_value;
      ImageView row_img;
       LinearLayoutCompat layout_value;

        public CustomView(View v) {
            super(v);
            row_name = v.findViewById(R.id.row_name);
            row_value = v.findViewById(R.id.row_value);
            row_img = v.findViewById(R.id.row_img);
            layout_value = v.findViewById(R.id.layout_value);
        }

    }

}
