/*
 * Shows a list of PhoneVoiceBean rows and lets the user pick one of them by tapping. The picked
 * index is held in mPosition, while each bean's check flag drives its row's highlight view and
 * selection icon. A tap unchecks the previously picked bean, checks the tapped one and redraws
 * every row. setDataNotify swaps in a list, and getChoseItemFile hands the current pick to the
 * caller, or null while nothing is picked.
 */
package com.fentedex.jisbsq.dapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.bean.PhoneVoiceBean;

import java.util.ArrayList;
import java.util.List;

public class ChoseVoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<PhoneVoiceBean> mList = new ArrayList<>();
    /**
     * Index of the picked row in mList, -1 meaning none; the tap handler uses it to uncheck the
     * previous bean, so it has to stay within the bounds of mList.
     */
    private int mPosition = -1;

    public ChoseVoiceAdapter(Context context, List<PhoneVoiceBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setDataNotify(List<PhoneVoiceBean> list) {
        // A different list drops the selection, since its index belongs to the old list.
        if (list != this.mList) {
            mPosition = -1;
        }
        this.mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VoiceViewHolder(View.inflate(mContext, R.layout.chosevoice_list_item_layout, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VoiceViewHolder holder1 = (VoiceViewHolder) holder;
        // Concatenating with "" turns the name and time into text whatever their type, and a null
        // reference shows as the text null.
        holder1.voiceName.setText("" + mList.get(position).getVoiceName());
        holder1.voiceTime.setText("" + mList.get(position).getVoiceTime());
        holder1.voiceSize.setText(mList.get(position).getVoiceSize());
        // The check flag alone decides both the highlight view and the icon below, so redrawing
        // after a flag change is enough to move the visible selection.
        holder1.itemChoseView.setVisibility(mList.get(position).getCheck() ? View.VISIBLE : View.GONE);
        holder1.voiceChoseState.setImageDrawable(mContext.getResources().getDrawable(mList.get(position).getCheck() ? R.mipmap.paypal_sel_s : R.mipmap.paypal_sel_n));

        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old pick is unchecked before the new one is checked, so tapping row 2 and
                // then row 5 leaves only row 5 checked and mPosition at 5.
                if (mPosition != -1){
                    mList.get(mPosition).setCheck(false);
                }
                mPosition = position;
                mList.get(position).setCheck(true);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class VoiceViewHolder extends RecyclerView.ViewHolder {
        View itemChoseView;
        TextView voiceName, voiceTime, voiceSize;
        ImageView voiceChoseState;

        public VoiceViewHolder(@NonNull View itemView) {
            super(itemView);
            itemChoseView = itemView.findViewById(R.id.item_chose_view);
            voiceName = itemView.findViewById(R.id.voice_name);
            voiceTime = itemView.findViewById(R.id.voice_time);
            voiceSize = itemView.findViewById(R.id.voice_size);
            voiceChoseState = itemView.findViewById(R.id.voice_chose_state);

        }
    }

    /**
     * Returns null until a row has been tapped, and again after setDataNotify receives a different
     * list.
     */
    public PhoneVoiceBean getChoseItemFile() {
        if (mPosition == -1) {
            return null;
        } else {
            return mList.get(mPosition);
        }
    }
}
