/*
 * Lists the voices a user can pick and plays a short sample of each. The selection is stored in
 * each SpeakerBean's chose flag, kept to one row by selectSpeaker and read back by
 * getSelectedVoiceType. A single MediaPlayer, created in the constructor, is shared by all rows.
 * playAudition loads an asset named after the voice type, and the row swaps its audition text for
 * a Lottie animation until playback completes or another row is played. stopPlayback and release
 * let the host stop the sound and free the player; after release the player field is null.
 */
package adapter;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.bean.SpeakerBean;

import java.io.IOException;
import java.util.List;

//选择发音人列表适配器
public class SpeakerAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SpeakerBean> speakers;
    private MediaPlayer mediaPlayer;
    // 当前播放的音色索引
    private int playingIndex = 0;

    /**
     * 构造函数
     * @param context  context
     * @param speakers 列表数据源
     */
    public SpeakerAdapter(Context context, List<SpeakerBean> speakers) {
        this.context = context;
        this.speakers = speakers;
        // 初始化MediaPlayer
        mediaPlayer = new MediaPlayer();
    }

    /**
     * 数据绑定
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SpeakerHolder speakerHolder = (SpeakerHolder) holder;

        // 设置发音人展示名称
        speakerHolder.speakerNameView.setText(speakers.get(position).getSpeaker());

        // 根据选中状态设置背景
        boolean isSelected = speakers.get(position).getChose();
        speakerHolder.itemLayout.setBackground(
                context.getResources().getDrawable(
                        isSelected ? R.drawable.solid_round7_d9dfff : R.drawable.solid_round7_f1f1f1));

        //点击事件设置及选中状态变更
        speakerHolder.itemView.setOnClickListener(view -> {
            selectSpeaker(position);
        });

        //初始化动画和试听按钮状态
        speakerHolder.animationView.setVisibility(View.GONE);
        // Every bind resets the row to its idle look, which is why rebinding a row with
        // notifyItemChanged is how a playing row is switched back.
        speakerHolder.auditionView.setVisibility(View.VISIBLE);

        speakerHolder.auditionView.setOnClickListener(view -> {
            playAudition(speakerHolder,position,view);
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SpeakerHolder(View.inflate(context, R.layout.speaker_list_item,null));
    }

    @Override
    public int getItemCount() {
        return speakers.size();
    }

    //选择发音人
    private void selectSpeaker(int position){
        //变更选中状态，保持选中项唯一
        for (int i = 0; i < speakers.size(); i++) {
            // The tapped row is set as chosen and every other row is cleared. The full rebind
            // afterwards returns all rows to their idle look, while the MediaPlayer keeps playing.
            if (i == position){
                speakers.get(i).setChose(true);
            }else {
                speakers.get(i).setChose(false);
            }
        }
        //内容变更通知
        notifyDataSetChanged();
    }

    //试听按钮点击事件及音频播放
    private void playAudition(SpeakerHolder holder, int position, View view){
        try {
            // Set again on each play, so only the holder of the latest sample is reset when
            // playback ends.
            mediaPlayer.setOnCompletionListener((mp)->onPlaybackComplete(holder,mp));
            // 如果当前有音频正在播放，先停止并更新之前播放项的状态
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                // playingIndex still holds the row started last, so this rebind returns that row
                // to idle before the new sample loads.
                notifyItemChanged(playingIndex); // 更新之前播放项
            }

            // 加载新的音频文件
            mediaPlayer.reset();
            // reset before this returns the player to its idle state, so a new data source can be
            // set. The sample is the asset named voice type plus .mp3, and a missing file throws
            // IOException, which is rethrown unchecked below.
            AssetFileDescriptor afd = context.getAssets().openFd(speakers.get(position).getVoiceType() + ".mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed once setDataSource has returned.
            afd.close();
            // prepare blocks until the file is ready, so start only runs on a prepared player.
            mediaPlayer.prepare();
            mediaPlayer.start();

            // 更新当前播放项索引
            playingIndex = position;
            // 显示当前项动画，隐藏试听按钮
            holder.animationView.setVisibility(View.VISIBLE);
            holder.auditionView.setVisibility(View.GONE);
            // 开始播放动画
            holder.animationView.playAnimation();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    //预览音频播放完毕后恢复条目展示为文本试听状态
    private static void onPlaybackComplete(SpeakerHolder holder,MediaPlayer player){
        // 音频播放完毕时重置状态
        holder.animationView.setVisibility(View.GONE);
        holder.auditionView.setVisibility(View.VISIBLE);
        holder.animationView.pauseAnimation(); // 停止动画
    }

    public void setSpeakers(List<SpeakerBean> speakers) {
        this.speakers = speakers;
        notifyDataSetChanged();
    }

    public void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            notifyItemChanged(playingIndex); // 更新之前播放项
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    class SpeakerHolder extends RecyclerView.ViewHolder{

        private RelativeLayout itemLayout;
        private TextView speakerNameView;
        private TextView auditionView;
        private LottieAnimationView animationView;

        public SpeakerHolder(@NonNull View view) {
            super(view);
            itemLayout = view.findViewById(R.id.rl_item_bg);
            speakerNameView = view.findViewById(R.id.tv_speaker_name);
            auditionView = view.findViewById(R.id.tv_audition);
            animationView = view.findViewById(R.id.lottie_voice_animation);
        }
    }

    public String getSelectedVoiceType(){
        for (int i = 0; i < speakers.size(); i++) {
            if (speakers.get(i).getChose()){
                return speakers.get(i).getVoiceType();
            }
        }
        // Returns the voice type of the first row flagged as chosen, or an empty string if no row
        // is.
        return "";
    }
}
