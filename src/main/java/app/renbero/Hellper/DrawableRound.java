package app.renbero.Hellper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.renbero.R;

/**
 * Count badges: the text in white on a filled circle, shown in the given ImageView.
 */
public class DrawableRound {
    private static final int PINK = Color.parseColor("#E91E63");

    /**
     * Red badge (the notifications count).
     */
    public static void TextToDrawableRound(Context context, ImageView imageView, String text) {
        DrawRound(context, imageView, text, ContextCompat.getColor(context, R.color.colorRed));
    }

    /**
     * Pink badge (the unread messages of a chat room).
     */
    public static void TextToDrawableRoundPink(Context context, ImageView imageView, String text) {
        DrawRound(context, imageView, text, PINK);
    }

    private static void DrawRound(Context context, ImageView imageView, String text, int color) {
        // 24dp square; a text longer than two characters is drawn smaller to stay inside.
        int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);

        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size * (text.length() > 2 ? 0.38f : 0.5f));
        float y = size / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, size / 2f, y, paint);

        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
        imageView.setVisibility(View.VISIBLE);
    }
}
