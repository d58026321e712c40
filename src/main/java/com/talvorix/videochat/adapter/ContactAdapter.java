package com.talvorix.videochat.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.talvorix.videochat.R;
import com.talvorix.videochat.listener.OnItemClickListener;
import com.talvorix.videochat.pojo.ClientUser;

import java.util.List;

/**
 * Friend rows of the contacts tab: the avatar and the name each report their click with the row's
 * friend. The caller's list is kept as given, so changes to it show after a notify.
 */
public class ContactAdapter extends UltimateViewAdapter<ContactAdapter.ViewHolder> {

    private final List<ClientUser> mValues;
    private final OnItemClickListener mListener;

    /**
     * The listener may be null, and clicks are then ignored. The list is not copied, so changes
     * made to it by the caller appear after a notify.
     */
    public ContactAdapter(List<ClientUser> items, OnItemClickListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // No header holder is built. The header bind method below is empty to match.
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // mItem is reset on every bind, so a recycled holder refers to the user it now shows.
        holder.mItem = mValues.get(position);
        String name = holder.mItem.getREMARKNAME();
        // A non-empty remark wins. For example, remark "" and user name "user1" shows "user1".
        holder.tv_name.setText(TextUtils.isEmpty(name) ? holder.mItem.getUSERNAME() : name);

        String face = holder.mItem.getHEADPICTHUMB();
        if (!TextUtils.isEmpty(face)) {
            holder.iv_face.setImageURI(Uri.parse(face));
        } else {
            holder.iv_face.setImageURI(Uri.parse("res://com.talvorix.videochat/2130839217"));
        }

        // The listener reads holder.mItem when clicked, not when bound, so it reports the row's
        // current user.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemClick(v, holder.mItem);
                }
            }
        };
        holder.iv_face.setOnClickListener(click);
        holder.tv_name.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        // The list size is returned as is. No extra header or footer position is added to the
        // count.
        return mValues.size();
    }

    @Override
    public int getAdapterItemCount() {
        return mValues.size();
    }

    @Override
    public long generateHeaderId(int position) {
        // Every position gets header id 0, so no position starts a header group of its own.
        return 0;
    }

    /**
     * The views are looked up by id once per holder and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView iv_face;
        public TextView tv_name;
        public ClientUser mItem;

        public ViewHolder(View view) {
            super(view);
            iv_face = (SimpleDraweeView) view.findViewById(R.id.iv_face);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
