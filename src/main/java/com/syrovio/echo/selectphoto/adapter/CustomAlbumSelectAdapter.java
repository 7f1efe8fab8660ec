/*
 * Supplies the rows of an adapter view of albums, each showing a center-cropped cover loaded by
 * Glide and the album name. Rows are read from the list passed at construction and sized from
 * sizeItem. getView inflates a row once, keeps its two child views in a ViewHolder stored as the
 * view's tag, and on every bind resizes the cover and the name's margin before loading content.
 * releaseResources drops the list and the context, so it belongs after the adapter will be asked
 * for no more rows.
 */
package com.syrovio.echo.selectphoto.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovio.echo.selectphoto.model.Album;
import com.bumptech.glide.Glide;
import com.photovideoapps.typotext.photoeditor.typography.typostyle.R;

import java.util.ArrayList;

public class CustomAlbumSelectAdapter extends BaseAdapter {
    /**
     * Edge length for the cover and left margin for the name; it goes straight into layout params,
     * so it is in pixels.
     */
    int sizeItem;
    protected ArrayList<Album> arrayList;
    Context context;
    protected LayoutInflater layoutInflater;

    private static class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }

    public CustomAlbumSelectAdapter(Context context, ArrayList<Album> arrayList, int sizeItem) {
        this.sizeItem = sizeItem;
        this.arrayList = arrayList;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return this.arrayList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as ArrayList.get does.
     */
    public Album getItem(int i) {
        return this.arrayList.get(i);
    }

    /**
     * The position doubles as the ID, so IDs follow positions rather than albums when the list
     * changes.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        if (view == null) {
            try {
                view = this.layoutInflater.inflate(R.layout.grid_view_item_album_select, null);
                viewHolder.imageView = view.findViewById(R.id.image_view_album_image);
                viewHolder.textView = view.findViewById(R.id.text_view_album_name);
                view.setTag(viewHolder);
                // A left margin of sizeItem places the name beside the thumbnail.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                layoutParams.leftMargin = this.sizeItem;
                viewHolder.textView.setLayoutParams(layoutParams);
            } catch (Exception unused) {
            }
        } else {
            // A recycled view already carries the holder tagged on it when it was first inflated.
            viewHolder = (ViewHolder) view.getTag();
        }
        ViewGroup.LayoutParams layoutParams2 = viewHolder.imageView.getLayoutParams();
        double d = this.sizeItem;
        // The thumbnail is a square 98% of sizeItem, and the name's left margin is sizeItem, both
        // set on every bind so a new size reaches recycled rows. For example, 200 gives 196.
        layoutParams2.width = (int) (d * 0.98d);
        viewHolder.imageView.getLayoutParams().height = (int) (d * 0.98d);
        ((FrameLayout.LayoutParams) viewHolder.textView.getLayoutParams()).leftMargin = this.sizeItem;
        // Only positions inside the list get a name and cover; otherwise the row keeps whatever a
        // recycled view last showed.
        if (i < this.arrayList.size()) {
            viewHolder.textView.setText(this.arrayList.get(i).name);
            Glide.with(this.context).load(this.arrayList.get(i).cover).centerCrop().into(viewHolder.imageView);
        }
        return view;
    }

    /**
     * Only stores the size; each row picks it up the next time getView binds it.
     */
    public void setLayoutParams(int sizeItem) {
        this.sizeItem = sizeItem;
    }

    /**
     * After this, getCount and getView would dereference a null list and throw, so nothing may
     * request rows afterwards.
     */
    public void releaseResources() {
        this.arrayList = null;
        this.context = null;
    }
}
