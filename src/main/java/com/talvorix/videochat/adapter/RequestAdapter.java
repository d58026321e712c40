/*
 * Shows FriendRequest entries as rows with an avatar, a name and an agree button, and reports taps
 * to one OnItemClickListener. onCreateViewHolder inflates a row and binds its views. getViewHolder
 * builds holders with unbound fields, and no header is supplied. The button's label and action
 * come from the item's message type. Agreeing rewrites that type on the item itself, so the list's
 * objects record which requests were accepted.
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
import com.talvorix.videochat.pojo.FriendRequest;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class RequestAdapter extends UltimateViewAdapter<RequestAdapter.ViewHolder> {
    private final List<FriendRequest> mValues;
    private final OnItemClickListener mListener;

    /**
     * The list is kept as passed, not copied.
     */
    public RequestAdapter(List<FriendRequest> items, OnItemClickListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_request, parent, false);

        return new ViewHolder(view, true);
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view, false);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.tv_name.setText(holder.mItem.getUserName());

        String face = holder.mItem.getHeadPic();

        if (!TextUtils.isEmpty(face)) {
            holder.iv_face.setImageURI(Uri.parse(face));
        }else {
            holder.iv_face.setImageURI(Uri.parse("res://com.talvorix.videochat/2130839217"));
        }

        holder.iv_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar sends the same item to the same listener as the agree button. The
                // view argument tells them apart.
                mListener.onItemClick(v, holder.mItem);
            }
        });


        // The message type must be non-null here. FRIENDREQUEST rows get an agree label and a
        // handler. Any other type gets an added label and has its handler cleared.
        if (holder.mItem.getMessageType().equals("FRIENDREQUEST")) {
            holder.btn_agree.setText("同意");
            holder.btn_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // With a listener set, the type becomes FRIENDAGREE and the list is
                        // redrawn before the listener runs. The listener therefore receives the
                        // updated item, and the row rebinds as added. Without a listener, nothing
                        // changes.
                        holder.mItem.setMessageType("FRIENDAGREE");
                        notifyDataSetChanged();
                        mListener.onItemClick(v, holder.mItem);

                    }
                }
            });
        } else{
            holder.btn_agree.setText("已添加");
            holder.btn_agree.setOnClickListener(null);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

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
        return 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.iv_face)
        public SimpleDraweeView iv_face;
        @Bind(R.id.tv_name)
        public EmojiconTextView tv_name;
        @Bind(R.id.btn_agree)
        public Button btn_agree;
        public FriendRequest mItem;

        /**
         * When isItem is false, the view fields are left null.
         */
        public ViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem)
                ButterKnife.bind(this, view);
        }
    }
}
