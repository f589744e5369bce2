/*
 * Shows speaker names as a single-choice list in which the chosen row gets a translucent white
 * background. A row tap sets the chose flag on that bean only, redraws the list and then hands the
 * bean's voice type to onClickListener if one is set. setClearChoseData swaps in a list, and
 * getChoseSpeaker reads back the chosen voice type.
 */
package com.fentedex.jisbsq.dapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.bean.SpeakerBean;

import java.util.List;

public class SuspensionSpeakerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<SpeakerBean> mList;

    public SuspensionSpeakerListAdapter(Context context, List<SpeakerBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Replaces the list and redraws it; the highlight shown afterwards follows the chose flags of
     * the beans passed in.
     */
    public void setClearChoseData(List<SpeakerBean> list){
        this.mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(View.inflate(mContext, R.layout.suspension_speaker_list_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        holder1.tvSpeakerName.setText(mList.get(position).getSpeaker());
        // Chosen rows get the 66FFFFFF color and all others the transparent color, so recycled
        // views never keep an old highlight.
        if (mList.get(position).getChose()) {
            holder1.tvSpeakerName.setBackgroundColor(mContext.getResources().getColor( R.color.color_66FFFFFF));
        } else {
            holder1.tvSpeakerName.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
        holder1.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is updated before the callback, so a listener that calls
                // getChoseSpeaker gets back the same voice type it was handed.
                setListData(position);
                if(onClickListener!=null){
                    onClickListener.onClickItemView(mList.get(position).getVoiceType());
                }
            }
        });

    }

    /**
     * Marks only the bean at position as chosen, clears every other bean and redraws all rows.
     */
    private void setListData(int position) {
        for (int i = 0; i < mList.size(); i++) {
            if (i == position) {
                mList.get(i).setChose(true);
            } else {
                mList.get(i).setChose(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSpeakerName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSpeakerName = itemView.findViewById(R.id.tv_speaker_name);
        }
    }


    /**
     * Returns the voice type of the first chosen bean, or an empty string when none is chosen.
     */
    public String getChoseSpeaker() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getChose()) {
                return mList.get(i).getVoiceType();
            }
        }
        return "";
    }

    public OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Receives the voice type of the tapped row, after the selection has already moved to it.
     */
    public interface OnClickListener {
        void onClickItemView(String voiceType);
    }

}
