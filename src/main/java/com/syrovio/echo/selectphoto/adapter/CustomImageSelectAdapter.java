/*
 * Feeds a grid of photos from the images list, each cell loaded by Glide from the image's path
 * with a placeholder while loading and a center crop. Cells are inflated once, their views cached
 * in a ViewHolder tag and reused on later binds. Cell size comes from Intro.width on every bind.
 * releaseResources clears the list and context for teardown.
 */
package com.syrovio.echo.selectphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrovio.echo.Intro;
import com.syrovio.echo.selectphoto.model.Image;
import com.bumptech.glide.Glide;
import com.photovideoapps.typotext.photoeditor.typography.typostyle.R;

import java.util.ArrayList;

public class CustomImageSelectAdapter extends BaseAdapter {
    int sizeItem;
    Context context;
    ArrayList<Image> images;
    protected LayoutInflater layoutInflater;

    private static class ViewHolder {
        public ImageView imageView;
        public FrameLayout layoutItem;
    }

    public CustomImageSelectAdapter(Context context, ArrayList<Image> arrayList, int sizeItem) {
        this.sizeItem = sizeItem;
        this.images = arrayList;
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public Image getItem(int i) {
        return this.images.get(i);
    }

    /**
     * Uses the position as the ID, so an ID does not stay with its image if the list changes.
     */
    public long getItemId(int i) {
        return i;
    }

    public int getCount() {
        return this.images.size();
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.layoutInflater.inflate(R.layout.grid_view_item_image_select, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = view.findViewById(R.id.image_view_image_select);
            viewHolder.layoutItem = view.findViewById(R.id.layoutItem);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Cell edge is a third of Intro.width, set on every bind so recycled cells match; for
        // example 1080 gives 360.
        viewHolder.layoutItem.getLayoutParams().width = Intro.width / 3;
        viewHolder.layoutItem.getLayoutParams().height = Intro.width / 3;
        // Any exception while starting the load is caught, so the cell is still returned, without
        // a new image.
        try {
            Glide.with(this.context).load(this.images.get(i).path).placeholder(R.drawable.image_placeholder).centerCrop().into(viewHolder.imageView);
        } catch (Exception unused) {
        }
        return view;
    }

    public void setLayoutParams(int sizeItem) {
        this.sizeItem = sizeItem;
    }

    /**
     * Afterwards getCount and getView would hit a null list, so this must come after the last
     * bind.
     */
    public void releaseResources() {
        this.images = null;
        this.context = null;
    }
}
