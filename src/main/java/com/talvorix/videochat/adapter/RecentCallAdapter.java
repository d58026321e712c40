/*
 * Shows Call records as rows with an avatar, a name, a status icon, a duration or outcome text,
 * and a formatted time. callsign picks the incoming or outgoing icon set, and status 0 marks a
 * call that was not answered or not connected. Taps on the right-hand area and on the avatar
 * report the Call to one OnItemClickListener. A long press reports only the row position, to a
 * separate listener. Every text view and the icon are written on each bind, so recycled rows never
 * show values from an earlier item.
 */
package com.talvorix.videochat.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.talvorix.videochat.R;
import com.talvorix.videochat.listener.OnItemClickListener;
import com.talvorix.videochat.listener.OnItemLongClickListener;
import com.talvorix.videochat.pojo.Call;
import com.talvorix.videochat.util.DateUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class RecentCallAdapter extends UltimateViewAdapter<RecentCallAdapter.ViewHolder> {

    private final List<Call> mValues;
    private final OnItemClickListener mListener;
    /**
     * Receives only the row position, not the Call.
     */
    private final OnItemLongClickListener OnLongClickListener;
    /**
     * Used only to resolve text colors.
     */
    private Context mContext;

    public RecentCallAdapter(Context context,List<Call> items, OnItemClickListener listener, OnItemLongClickListener longClickListener) {
        mContext = context;
        mValues = items;
        mListener = listener;
        OnLongClickListener = longClickListener;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new ViewHolder(view, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recent_call, parent, false);

        return new ViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        String name = holder.mItem.getUSERNAME();

        // A null or empty name becomes an empty string instead of leaving the recycled row's text.
        if (!TextUtils.isEmpty(name)) {
            holder.tv_name.setText(name);
        } else {
            holder.tv_name.setText("");
        }

        String face = holder.mItem.getHEADPICTHUMB();

        if (!TextUtils.isEmpty(face)) {
            holder.iv_face.setImageURI(Uri.parse(face));
        }else {
            holder.iv_face.setImageURI(Uri.parse("res://com.talvorix.videochat/2130839217"));
        }

        // Both strings are formatted before the switch. The duration is shown only for calls whose
        // status is nonzero.
        String duration = DateUtil.formatTime(holder.mItem.getDuration());
        String addtime = DateUtil.getDateString(holder.mItem.getAddtime(), DateUtil.TYPE_CALL_LOG);
        if (!TextUtils.isEmpty(addtime)) {

            holder.mTvAddtime.setText(addtime);
        } else {
            // Shows a not-obtained placeholder when the formatted time is empty.
            holder.mTvAddtime.setText("未获取");
        }
        switch (holder.mItem.getCallsign()) {
            // callsign 0 uses the ic_call_in icons and callsign 1 uses the ic_call_out icons.
            case 0:
                // Status 0 picks the failed icon and missed-call text in red. Otherwise the
                // formatted duration is shown in gray, or nothing when it is empty.
                holder.mIvStatus.setBackgroundResource(holder.mItem.getStatus() == 0 ? R.drawable.ic_call_in_failed : R.drawable.ic_call_in_answered);
                if (holder.mItem.getStatus() == 0) {
                    holder.mTvDuration.setText("未接来电");
                    holder.mTvDuration.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                } else {
                    if (!TextUtils.isEmpty(duration)) {
                        holder.mTvDuration.setText(duration);
                        holder.mTvDuration.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                    } else {
                        holder.mTvDuration.setText("");
                    }
                }
                break;
            case 1:
                // Same handling as case 0, except that a status 0 outgoing call shows its
                // not-connected text in gray rather than red.
                holder.mIvStatus.setBackgroundResource(holder.mItem.getStatus() == 0 ? R.drawable.ic_call_out_failed : R.drawable.ic_call_out_answered);
                if (holder.mItem.getStatus() == 0) {
                    holder.mTvDuration.setText("呼叫未接通");
                    holder.mTvDuration.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                } else {
                    if (!TextUtils.isEmpty(duration)) {
                        holder.mTvDuration.setText(duration);
                        holder.mTvDuration.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                    } else {
                        holder.mTvDuration.setText("");
                    }
                }
                break;
            // Any other callsign is drawn as a missed incoming call whatever its status. For
            // example, callsign 2 with status 1 still shows the red missed text.
            default:
                holder.mIvStatus.setBackgroundResource(R.drawable.ic_call_in_failed);
                holder.mTvDuration.setText("未接来电");
                holder.mTvDuration.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                break;
        }

        // Handlers are replaced on each bind and read holder.mItem when tapped, so they report the
        // Call bound last.
        holder.layout_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onItemClick(v, holder.mItem);
                }
            }
        });

        holder.layout_right.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != OnLongClickListener) {
                    // Passes the position captured at bind time, not a value read again when the
                    // row is pressed.
                    OnLongClickListener.onLongClick(position);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // The avatar reports through the same listener as layout_right, with the same Call. The
        // view argument tells them apart.
        holder.iv_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(v, holder.mItem);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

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


    @Override
    public int getItemCount() {
        return mValues.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.iv_face)
        public SimpleDraweeView iv_face;
        @Bind(R.id.layout_right)
        public RelativeLayout layout_right;
        @Bind(R.id.tv_name)
        public EmojiconTextView tv_name;
        @Bind(R.id.iv_status)
        public ImageView mIvStatus;
        @Bind(R.id.tv_duration)
        public TextView mTvDuration;
        @Bind(R.id.tv_addtime)
        public TextView mTvAddtime;

        public Call mItem;

        /**
         * Holders from getViewHolder skip binding, so their view fields stay null.
         */
        public ViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {

                ButterKnife.bind(this, view);
            }
        }
    }
}
