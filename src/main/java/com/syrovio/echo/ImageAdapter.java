/*
 * Feeds a grid where each position maps to the name at that index of the array given at
 * construction. getView reuses a recycled ImageView or builds a square one, then has Glide load
 * the named asset into it.
 */
package com.syrovio.echo;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * ListFrame's grid: one square cell, a third of the screen wide, for each thumbnail name, showing
 * assets ThumbFrame/name.
 */
public class ImageAdapter extends BaseAdapter {

    private final Context context;
    private final String[] thumbIds;

    public ImageAdapter(Context context, String[] thumbIds) {
        this.context = context;
        this.thumbIds = thumbIds;
    }

    @Override
    public int getCount() {
        return thumbIds.length;
    }

    @Override
    public Object getItem(int position) {
        return thumbIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every recycled view handed back here is one this adapter built.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // For example, with CAMERA_WIDTH 720 each cell is 240 px square, so three fill a row.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ListFrame.CAMERA_WIDTH / 3, ListFrame.CAMERA_WIDTH / 3));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Glide runs on every bind, recycled cell or not, so a reused cell shows the new
        // position's picture rather than keeping the old one.
        Glide.with(context)
                .load(Uri.parse("file:///android_asset/ThumbFrame/" + thumbIds[position]))
                .centerCrop()
                .into(imageView);
        return imageView;
    }
}
