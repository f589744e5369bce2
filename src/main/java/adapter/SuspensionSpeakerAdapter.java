/*
 * Shows voice names in a compact list. Tapping a row makes it the only chosen speaker and reports
 * its voice type to an OnSpeakerSelectedListener. The chosen state lives in each SpeakerBean's
 * chose flag, so any list holding the same beans sees the same selection. Binding paints a
 * translucent white background on the chosen row and a transparent one on the others.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.bean.SpeakerBean;

import java.util.List;

/**
 * 发音人悬浮列表适配器
 */
public class SuspensionSpeakerAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SpeakerBean> speakers;
    /**
     * 构造函数
     * @param context
     * @param speakers
     */
    public SuspensionSpeakerAdapter(Context context, List<SpeakerBean> speakers) {
        this.context = context;
        this.speakers = speakers;
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }

    /**
     * 数据绑定
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SpeakerNameHolder speakerNameHolder = (SpeakerNameHolder) holder;
        //设置发音人展示名称
        speakerNameHolder.nameView.setText(speakers.get(position).getSpeaker());
        //背景色设置
        if (speakers.get(position).getChose()){
            // The highlight depends only on the bean's flag, so after a rebind it follows whatever
            // the data says.
            speakerNameHolder.nameView.setBackgroundColor(context.getResources().getColor(R.color.color_66FFFFFF));
        }else {
            speakerNameHolder.nameView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        //绑定点击事件
        speakerNameHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击后选中状态变更
                selectSpeaker(position);
                // selectSpeaker has already updated the flags and asked for a full rebind before
                // the listener runs, so the callback sees the new selection in place. The voice
                // type is read through the position captured at bind time. Nothing is reported
                // when no listener is set.
                if (listener != null) {
                    listener.onSpeakerSelected(speakers.get(position).getVoiceType()); // 触发回调
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SpeakerNameHolder(View.inflate(context,R.layout.suspension_speaker_list_item,null));
    }

    /**
     * 列表设置
     * @param speakers 列表数据源
     */
    public void setSpeakers(List<SpeakerBean> speakers) {
        this.speakers = speakers;
        notifyDataSetChanged();
    }

    //选择发音人
    private void selectSpeaker(int position){
        //变更选中状态，保持选中状态唯一
        for (int i = 0; i < speakers.size(); i++) {
            // Every row is visited: the tapped one is set as chosen and all others are cleared. At
            // most one row stays chosen, even if several were flagged before.
            if (i == position){
                speakers.get(i).setChose(true);
            }else {
                speakers.get(i).setChose(false);
            }
        }
        //数据更新
        notifyDataSetChanged();
    }

    /**
     * 悬浮列表名称展示
     */
    class SpeakerNameHolder extends RecyclerView.ViewHolder{

        private TextView nameView;

        public SpeakerNameHolder(@NonNull View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_speaker_name);
        }
    }

    public void setOnSpeakerSelectedListener(OnSpeakerSelectedListener listener) {
        this.listener = listener;
    }

    // 回调接口
    public interface OnSpeakerSelectedListener {
        void onSpeakerSelected(String voiceType);
    }

    public OnSpeakerSelectedListener listener;
}
