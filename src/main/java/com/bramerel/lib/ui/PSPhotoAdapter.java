/*
 * Turns a list of PSPhotoEntity into GridView cells. Count and items are read straight from the
 * list it was given, and ids are the positions. Each cell is inflated once and keeps a ViewHolder
 * in its tag for reuse. The ViewHolder subclasses PSViewHolder and carries the @Bind image field.
 */
package com.bramerel.lib.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.Bind;

import com.bramerel.lib.base.IPSDomain;
import com.bramerel.lib.base.PSViewHolder;
import com.bramerel.lib.entity.PSPhotoEntity;
import com.squareup.picasso.Picasso;
import com.talvorix.videochat.R;

import java.util.List;

/**
 * Grid cells of the picker, one per picture; the thumbnail is loaded by Picasso off the main thread.
 */
public class PSPhotoAdapter extends BaseAdapter implements IPSDomain<PSPhotoEntity> {
    private final List<PSPhotoEntity> mItems;

    public PSPhotoAdapter(List<PSPhotoEntity> items) {
        // The list is kept as given, not copied, and PSActivity reads the tapped entry back
        // through getItem.
        mItems = items;
    }

    @Override
    public List<PSPhotoEntity> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public PSPhotoEntity getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a place in the list, not a particular
        // picture.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh cell is inflated and tagged. A recycled cell already carries its holder in
        // the tag, so a holder is never rebuilt for it.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_item_photo, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Picasso.with(parent.getContext()).load("file://" + getItem(position).path)
                .fit().centerCrop().into(holder.iv_photo);
        return convertView;
    }

    static class ViewHolder extends PSViewHolder {
        /**
         * The field is package-visible so the generated ViewBinder in the same package can assign
         * it and clear it.
         */
        @Bind(R.id.ps_iv_photo)
        ImageView iv_photo;

        ViewHolder(View view) {
            super(view);
        }
    }
}
