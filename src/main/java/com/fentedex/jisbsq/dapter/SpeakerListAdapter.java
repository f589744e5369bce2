/*
 * Shows speaker voices as selectable rows, each with an audition button that plays a matching mp3
 * from the app's assets. Selection lives in each SpeakerBean's chose flag: tapping a row sets it
 * on that bean only and redraws all rows, and getChoseSpeaker reads back the voice type of the
 * first chosen bean. The constructor creates one MediaPlayer that serves every audition, and
 * playingPosition tracks which row last started. onStopMedia stops playback and resets that row,
 * and onDestroyMedia releases the player and clears the field.
 */
package com.fentedex.jisbsq.dapter;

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

public class SpeakerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row whose audition started last; it is rebound whenever playback is stopped so its animation
     * goes back to idle.
     */
    private int playingPosition = 0;
    private Context mContext;
    private List<SpeakerBean> mList;
    private MediaPlayer mediaPlayer;

    public SpeakerListAdapter(Context context, List<SpeakerBean> list) {
        this.mContext = context;
        this.mList = list;
        // One player is shared by all rows; onDestroyMedia() releases it.
        mediaPlayer = new MediaPlayer();
    }

    public void setRefreshData(List<SpeakerBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(View.inflate(mContext, R.layout.speaker_list_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder holder1 = (MyViewHolder) holder;
        holder1.tvSpeakerName.setText(mList.get(position).getSpeaker());
        holder1.rlItemBg.setBackground(mContext.getResources().getDrawable(mList.get(position).getChose() ? R.drawable.solid_round7_d9dfff : R.drawable.solid_round7_f1f1f1));
        // Tapping anywhere on the row makes it the only chosen speaker.
        holder1.itemView.setOnClickListener(v -> {
            setListData(position);
        });
        // Every bind restores the idle look, with the audition label shown and the animation
        // hidden, so a rebound or recycled row never keeps showing playback.
        holder1.lottieVoiceAnimation.setVisibility(View.GONE);
        holder1.tvAudition.setVisibility(View.VISIBLE);

        holder1.tvAudition.setOnClickListener(v -> {
            try {
                // The asset name is the bean's voice type plus .mp3, so a voice type of x reads
                // x.mp3 from the assets folder.
                String path = mList.get(position).getVoiceType() + ".mp3";
                // The listener is replaced before each start, so completion restores the idle look
                // of the row tapped last.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        holder1.lottieVoiceAnimation.setVisibility(View.GONE);
                        holder1.tvAudition.setVisibility(View.VISIBLE);
                        holder1.lottieVoiceAnimation.cancelAnimation();
                    }
                });
                // Because one player serves every row, an audition already playing is stopped
                // first and its row is rebound to idle.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    notifyItemChanged(playingPosition);
                }
                // reset puts the player back in the idle state that setDataSource requires,
                // whether it was stopped, had completed or was never used.
                mediaPlayer.reset();
                AssetFileDescriptor assetFileDescriptor = mContext.getAssets().openFd(path);
                // The start offset and length select this file inside the asset file descriptor,
                // which openFd can supply only for assets stored uncompressed; prepare then loads
                // the audio synchronously.
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
                mediaPlayer.prepare();
                mediaPlayer.start();
                // playingPosition is updated only after start returns, so a failed load leaves it
                // on the previous row.
                playingPosition = position;
                holder1.lottieVoiceAnimation.setVisibility(View.VISIBLE);
                holder1.tvAudition.setVisibility(View.GONE);
                holder1.lottieVoiceAnimation.playAnimation();
            } catch (IOException e) {
                // Any I/O failure while opening or preparing, such as a missing asset, is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }

        });
    }

    /**
     * Sets chose on the bean at position and clears it on all others, so position 2 in a list of
     * four clears beans 0, 1 and 3, then redraws every row.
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

        private RelativeLayout rlItemBg;
        private TextView tvSpeakerName;
        private TextView tvAudition;
        private LottieAnimationView lottieVoiceAnimation;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            rlItemBg = itemView.findViewById(R.id.rl_item_bg);
            tvSpeakerName = itemView.findViewById(R.id.tv_speaker_name);
            tvAudition = itemView.findViewById(R.id.tv_audition);
            lottieVoiceAnimation = itemView.findViewById(R.id.lottie_voice_animation);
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

    public void onStopMedia() {
        // The null check matters because onDestroyMedia clears the field.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            notifyItemChanged(playingPosition);
        }
    }

    public void onDestroyMedia() {
        if (mediaPlayer != null) {
            // Releasing frees the player's native resources, and the field is cleared so
            // onStopMedia skips it afterwards.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    public interface OnClickListener {
        void onClickItemView(String speaker);
    }
}
