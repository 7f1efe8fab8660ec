/*
 * Adapter for a reorderable grid built on BaseDynamicGridAdapter, where each item's toString is
 * loaded as an image source and shown with its one-based position and an edit icon. Holders are
 * cached in view tags as usual. Glide is told to skip both its disk and memory caches, so each
 * bind reads the image again from its source.
 */
package com.syrovio.echo.selectphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovio.echo.Intro;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.photovideoapps.typotext.photoeditor.typography.typostyle.R;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class GridViewAdapter extends BaseDynamicGridAdapter {
    Context context;

    /**
     * The list and column count go to the base class, which backs getItem and getContext.
     */
    public GridViewAdapter(Context context, List<?> list, int columnCount) {
        super(context, list, columnCount);
        this.context = context;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_change, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The item's string form is the Glide source, and the position drives the shown number.
        viewHolder.build(getItem(i).toString(), i);
        return view;
    }

    /**
     * Kept non-static so build can reach the outer adapter's context for Glide.
     */
    private class ViewHolder {
        private ImageView editIcon;
        private FrameLayout layout;
        private ImageView image;
        private TextView textNumber;

        private ViewHolder(View view) {
            this.editIcon = view.findViewById(R.id.text_name);
            this.layout = view.findViewById(R.id.layout_item);
            this.image = view.findViewById(R.id.icon);
            this.textNumber = view.findViewById(R.id.text_num);
        }

        public void build(String str, int i) {
            // Cells are a third of Intro.width and the edit icon a twelfth, so 1080 gives 360 and
            // 90.
            this.layout.getLayoutParams().width = Intro.width / 3;
            this.layout.getLayoutParams().height = Intro.width / 3;
            this.editIcon.getLayoutParams().width = Intro.width / 12;
            this.editIcon.getLayoutParams().height = Intro.width / 12;
            this.editIcon.setBackgroundResource(R.drawable.icon_edit_change);
            // Positions count from zero, so the first cell shows 1; appending an empty string
            // turns the sum into text.
            this.textNumber.setText(i + 1+"");
            Glide.with(GridViewAdapter.this.context).load(str).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.image_placeholder).centerCrop().into(this.image);
        }
    }
}
