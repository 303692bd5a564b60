/*
 * Binds ChartItem entries into square-artwork tiles with a title and subtitle, sized so that three
 * fit across the screen after 72 dp of spacing. Each tile's image gets an explicit square size
 * when its holder is created, and Glide fills it on bind. Text colours follow the theme mode. A
 * tile tap passes its ChartItem to the listener set through setListener.
 */
package app.adapters;

import com.zenverix.app.models.ChartItem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;

import app.util.ColorUtils;

public class SquareItemAdapter extends RecyclerView.Adapter<SquareItemAdapter.SquareViewHolder> {

    public Context context;
    private ArrayList<ChartItem> items;
    private OnSquareItemListener listener;
    private static int itemWidth;

    public SquareItemAdapter(Context context, ArrayList<ChartItem> items){
        this.context = context;
        this.items = items;

        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // width minus left and right margins
        itemWidth = (width - dpToPx(context, 72))/3;


    }

    /**
     * Converts density-independent pixels to raw pixels with the resources' display metrics; at
     * density 3, 72 dp gives 216 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull SquareViewHolder holder, int position) {
        ChartItem item = items.get(position);
        Glide.with(context).load(item.getImageUrl()).into(holder.imageView);

        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(item.getBody());
        // Theme mode 1 uses white for both lines; other modes use font_title.
        if (PreferenceManager.getThemeMode() == 1) {
            holder.titleView.setTextColor(Color.WHITE);
            holder.subtitleView.setTextColor(Color.WHITE);
        } else {
            holder.titleView.setTextColor(ColorUtils.getColor(context, R.color.font_title));
            holder.subtitleView.setTextColor(ColorUtils.getColor(context, R.color.font_title));
        }

        // Applied in both themes, so the subtitle always sits at 70% opacity.
        holder.subtitleView.setAlpha(0.7f);

        // The click calls the listener without a null check, so setListener has to be called
        // before any tile can be tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSquareItemSelected(item);
            }
        });
    }

    @NonNull
    @Override
    public SquareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.subscript_item, parent, false);

        // Works in dp: a 1080-pixel screen at density 3 is 360 dp wide, giving (360 − 72) / 3 = 96
        // dp per column, which converts back to 288 pixels after rounding.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int colw = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (dpWidth - 72) / 3, displayMetrics));

        ImageView image = view.findViewById(R.id.imageView2);
        // Width and height are both the column size, which keeps the image square; the size is
        // fixed per holder and not recomputed on bind.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colw, colw);

        image.setLayoutParams(params);

        return new SquareViewHolder(view);
    }

    /**
     * Replaces any earlier listener, and tiles already bound use the new one because each click
     * reads this field at tap time.
     */
    public void setListener(OnSquareItemListener listener) {
        this.listener = listener;
    }

    public static class SquareViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageView;
        private TextView titleView, subtitleView;

        public SquareViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView2);
            titleView = itemView.findViewById(R.id.textView9);
            subtitleView = itemView.findViewById(R.id.textView10);

        }
    }

    public interface OnSquareItemListener {
        void onSquareItemSelected(ChartItem item);
    }
}
