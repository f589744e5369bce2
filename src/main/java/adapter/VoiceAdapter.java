/*
 * Lists phone voice recordings with their name, duration and size, and lets the user pick one. The
 * chosen row is tracked in two places that the click handler keeps in step. selectedPosition holds
 * its index for getSelectedVoice, and the bean's check flag drives the highlight and icon during
 * binding. Tapping a row clears the flag at the previous index, sets the new one and rebinds all
 * rows.
 */
package adapter;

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

//声音列表选择适配器
public class VoiceAdapter extends RecyclerView.Adapter {

    private Context context;
    //数据源
    private List<PhoneVoiceBean> voices;
    //当前选中项位置
    private int selectedPosition = -1;
    private List<Integer> haveLoadedVoiceItems = new ArrayList<>();

    /**
     * 构造函数
     * @param context
     * @param voices
     */
    public VoiceAdapter(Context context, List<PhoneVoiceBean> voices) {
        this.context = context;
        this.voices = voices;
    }

    @Override
    public int getItemCount() {
        return voices.size();
    }

    /**
     * 数据绑定
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates a VoiceHolder. Name and time are
        // joined with an empty string, so setText gets a String whatever type the getters return.
        // Visibility and icon come from the bean's check flag rather than selectedPosition, so
        // flags set before the first tap also show.
        VoiceHolder voiceHolder = (VoiceHolder) holder;
        //设置声音文件名称
        voiceHolder.voiceNameView.setText(voices.get(position).getVoiceName() + "");
        //设置音频播放时长
        voiceHolder.voiceTimeView.setText(voices.get(position).getVoiceTime() + "");
        //设置音频文件大小
        voiceHolder.voiceSizeView.setText(voices.get(position).getVoiceSize());
        //设置选中状态显示
        voiceHolder.itemChoseView.setVisibility(voices.get(position).getCheck()? View.VISIBLE : View.GONE);
        //设置后方选中状态图标
        voiceHolder.voiceChoseStateView.setImageDrawable(context.getResources().getDrawable(voices.get(position).getCheck()? R.mipmap.paypal_sel_s : R.mipmap.paypal_sel_n));
        //条目点击显示选中状态
        voiceHolder.itemView.setOnClickListener(new View.OnClickListener() {
            /**
             * 点击事件
             * @param v
             */
            @Override
            public void onClick(View v) {
                //取消选中上一项
                if (selectedPosition != -1){
                    // Only the one remembered index is cleared, and -1 means nothing has been
                    // picked yet. For example, tapping row 3 and then row 5 unchecks 3 and checks
                    // 5.
                    voices.get(selectedPosition).setCheck(false);
                }
                //选中当前项并记录位置
                selectedPosition = position;
                voices.get(selectedPosition).setCheck(true);
                notifyDataSetChanged();
            }
        });
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VoiceHolder(View.inflate(context, R.layout.chosevoice_list_item_layout,null));
    }


    /**
     * holder缓存设计
     */
    class VoiceHolder extends RecyclerView.ViewHolder{
        View itemChoseView;
        TextView voiceNameView;
        TextView voiceTimeView;
        TextView voiceSizeView;
        ImageView voiceChoseStateView;
        public VoiceHolder(@NonNull View view) {
            super(view);
            itemChoseView = view.findViewById(R.id.item_chose_view);
            voiceNameView = view.findViewById(R.id.voice_name);
            voiceTimeView = view.findViewById(R.id.voice_time);
            voiceSizeView = view.findViewById(R.id.voice_size);
            voiceChoseStateView = view.findViewById(R.id.voice_chose_state);

        }
    }

    public PhoneVoiceBean getSelectedVoice(){
        // Returns null until a row is tapped, and again after a different list is set.
        return selectedPosition == -1?null:voices.get(selectedPosition);
    }

    /**
     * All rows are rebound. A different list drops the selection, since its index belongs to the
     * old list; the same list, refilled, keeps it.
     */
    public void setVoices(List<PhoneVoiceBean> voices){
        if (voices != this.voices) {
            selectedPosition = -1;
        }
        this.voices = voices;
        notifyDataSetChanged();
    }

}
