/*
 * Shows ClientUser entries as rows with an avatar, a name and an add button, and reports taps to
 * one OnItemClickListener. onCreateViewHolder inflates a row and binds its views. getViewHolder
 * builds holders whose view fields stay null, and no header holder is supplied. Each bind stores
 * the user on its holder, so the click handlers report whichever user the row shows at the moment
 * it is tapped.
 */
package com.talvorix.videochat.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.talvorix.videochat.R;
import com.talvorix.videochat.listener.OnItemClickListener;
import com.talvorix.videochat.pojo.ClientUser;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class ContactUserAdapter extends UltimateViewAdapter<ContactUserAdapter.ViewHolder> {

    private final List<ClientUser> mValues;
    private final OnItemClickListener mListener;

    /**
     * The list is kept as passed, not copied, and both counts read its current size.
     */
    public ContactUserAdapter(List<ClientUser> items, OnItemClickListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact_user, parent, false);

        return new ViewHolder(view, true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view, false);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.tv_name.setText(holder.mItem.getTHIRDPARTYNAME());

        String face = holder.mItem.getHEADPICTHUMB();

        if (!TextUtils.isEmpty(face)) {
            holder.iv_face.setImageURI(Uri.parse(face));
        }else {
            holder.iv_face.setImageURI(Uri.parse("res://com.talvorix.videochat/2130839217"));
        }

        // The avatar and the add button send the same user to the same listener. The view argument
        // tells them apart.
        holder.iv_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemClick(v, holder.mItem);
                }
            }
        });



        // ISFRIEND 0 shows an add label. Any other value shows an added label and clears any click
        // handler left on a recycled row.
        if (holder.mItem.getISFRIEND() == 0) {
            holder.btn_add.setText("添加");
            holder.btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The waiting-for-verification label is set before the listener check, so it
                    // appears even when no listener is set. It lasts only until the row is bound
                    // again.
                    holder.btn_add.setText("等待验证");
                    if (null != mListener) {
                        mListener.onItemClick(v, holder.mItem);

                    }
                }
            });
        } else{
            holder.btn_add.setText("已添加");
            holder.btn_add.setOnClickListener(null);
        }

    }


    @Override
    public int getItemCount() {
        return mValues.size();

    }

    @Override
    public int getAdapterItemCount() {
        return mValues.size();

    }

    @Override
    public long generateHeaderId(int position) {
        // Every row shares header id 0.
        return 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.iv_face_contact)
        public SimpleDraweeView iv_face;
        @Bind(R.id.tv_name_contact)
        public EmojiconTextView tv_name;
        @Bind(R.id.btn_add_contact)
        public Button btn_add;
        public ClientUser mItem;

        public ViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem)
                ButterKnife.bind(this, view);
        }
    }
}
