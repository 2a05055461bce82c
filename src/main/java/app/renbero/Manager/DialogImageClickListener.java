/*
 * Click listener that stores a list, an id array, an activity and two image views when it is
 * built, and on each click passes them, with the clicked view, to
 * DialogManager.onImagePortfolioClicked.
 */
package app.renbero.Manager;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public final class DialogImageClickListener implements View.OnClickListener {

    public final List items;
    public final int[] ids;
    public final Activity activity;
    public final ImageView imageView;
    public final ImageView secondImageView;

    public DialogImageClickListener(List items, int[] ids, Activity activity, ImageView imageView, ImageView secondImageView) {
        this.items = items;
        this.ids = ids;
        this.activity = activity;
        this.imageView = imageView;
        this.secondImageView = secondImageView;
    }

    @Override
    public final void onClick(View view) {
        DialogManager.onImagePortfolioClicked(items, ids, activity, imageView, secondImageView, view);
    }

}
