/*
 * Lists saved recordings as RecordDbBean rows showing play state, pin state, duration and last-use
 * time, and routes row actions out to an OnClickItemListener. One row at a time is drawn as
 * playing: playingPosition holds its index, and setMediaUI moves it while redrawing only the old
 * and new rows. Sharing is handled here by sending the audio file through a FileProvider URI. Pin,
 * play, delete, edit and the wx action are passed to the listener with the bean, and those taps do
 * nothing while no listener is set. The list starts empty, so rows appear only after
 * setNewestData.
 */
package com.fentedex.jisbsq.dapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fentedex.jisbsq.R;
import com.fentedex.jisbsq.bean.RecordDbBean;
import com.fentedex.jisbsq.dialog.ShareDialog;
import com.fentedex.jisbsq.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Index of the row drawn as playing; binding compares it with each position, so the default of
     * 50000 marks no row in any list shorter than that.
     */
    private int playingPosition = 50000;//播放列表的item; 默认50000;
    private List<RecordDbBean> mList = new ArrayList<>();
    private Context mContext;
    private ShareDialog shareDialog;

    public RecordHistoryAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Only the list reference changes; playingPosition is kept, so it still points at the same
     * index in the new list.
     */
    public void setNewestData(List<RecordDbBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    //更新播放状态
    public void setMediaUI( int position) {
        // The old index is saved before it is overwritten so both rows rebind: moving from 3 to 7
        // puts row 3 back to the stopped icon and gives row 7 the playing one, while passing the
        // current index again just rebinds that row.
        int itemPosition = playingPosition;
        playingPosition = position;
        notifyItemChanged(itemPosition);
        notifyItemChanged(playingPosition);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(View.inflate(mContext, R.layout.record_histroy_list_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The click handlers set below capture this bind-time position and look up their bean in
        // mList only when tapped.
        MyViewHolder holder1 = (MyViewHolder) holder;
        // Only the first row gets a drawable with rounded top corners, and rows below get a flat
        // color; in both cases pinned rows (isTop equal to 1) use the F2F2F2 grey and all others
        // white.
        if (position == 0) {
            holder1.rlItemBg.setBackground(mContext.getResources().getDrawable(mList.get(position).getIsTop() == 1 ? R.drawable.solid_top_round16_f2f2f2 : R.drawable.solid_top_round16_white));
        } else {
            holder1.rlItemBg.setBackgroundColor(mContext.getResources().getColor(mList.get(position).getIsTop() == 1 ? R.color.color_F2F2F2 : R.color.white));
        }

        // The play icon and the vPlayState marker both depend only on whether this row's index
        // equals playingPosition.
        holder1.ivVoicePlayState.setImageDrawable(mContext.getDrawable(playingPosition == position ? R.mipmap.playback_start : R.mipmap.playback_stop));
        holder1.vPlayState.setVisibility(playingPosition == position ? View.VISIBLE : View.GONE);
        holder1.tvVoiceName.setText(mList.get(position).getAudioname());
        holder1.tvVoiceDuration.setText(mList.get(position).getAudiosize());
        holder1.tvVoiceLastUseTime.setText(CommonUtil.getTimeByTimestamp(mList.get(position).getTimestamp()));
        // The pin label toggles, offering record_cancel_top on pinned rows and record_top on the
        // rest.
        holder1.tvVoicePutTop.setText(mContext.getResources().getString(mList.get(position).getIsTop() == 1 ? R.string.record_cancel_top : R.string.record_top));
        //分享文件
        holder1.tvItemShare.setOnClickListener(v -> {
            // Sharing does nothing when the file at the stored audio path no longer exists on
            // disk.
            File file = new File(mList.get(position).getAudiopath());
            if (file.exists()) {
                Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                intentShareFile.setType(CommonUtil.getSendFileType(mList.get(position).getAudiopath()));
                // FileProvider turns the file into a content URI under the authority formed from
                // the package name plus .fileprovider, and the read-grant flag lets the chosen app
                // open that URI.
                intentShareFile.putExtra(
                        Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                                mContext,
                                mContext.getPackageName() + ".fileprovider",           // 必须和 AndroidManifest.xml 中的 authorities 值相同
                                file)
                );
                intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Starting the chooser fails when mContext is not an Activity; the retry adds
                // FLAG_ACTIVITY_NEW_TASK, which a non-Activity context needs to start an activity,
                // and a second failure is only printed.
                try {
                    mContext.startActivity(Intent.createChooser(intentShareFile, "Share File"));
                } catch (Exception e) {
                    try {
                        Intent chooser = Intent.createChooser(intentShareFile, "Share File");
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(chooser);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
        // The wx action passes only the bean, with no position.
        holder1.tvItemWxuse.setOnClickListener(v -> {
            if (onClickItemListener != null) {
                onClickItemListener.onClickWxRecord(mList.get(position));
            }
        });


        //置顶
        holder1.tvVoicePutTop.setOnClickListener(v -> {
            if (onClickItemListener != null) {
                // onClickTop and onClickPlay also receive the row index, so the listener can refer
                // back to this row of the adapter.
                onClickItemListener.onClickTop(mList.get(position), position);
            }
        });
        //播放录制
        holder1.ivVoicePlayState.setOnClickListener(v -> {
            if (onClickItemListener != null) {
                onClickItemListener.onClickPlay(mList.get(position), position);
            }
        });
        //删除
        holder1.tvItemDel.setOnClickListener(v -> {
            if (onClickItemListener != null) {
                onClickItemListener.onClickDel(mList.get(position));
            }
        });

        //编辑
        holder1.tvItemCompile.setOnClickListener(v -> {
            if (onClickItemListener != null) {
                onClickItemListener.onClickEdit(mList.get(position));
            }
        });


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivVoicePlayState;
        private TextView tvVoiceName;
        private TextView tvVoiceDuration;
        private TextView tvVoicePutTop;
        private TextView tvVoiceLastUseTime;
        private TextView tvItemDel;
        private TextView tvItemCompile;
        private TextView tvItemShare;
        private TextView tvItemWxuse;
        private RelativeLayout rlItemBg;
        private View vPlayState;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            ivVoicePlayState = itemView.findViewById(R.id.iv_voice_play_state);
            tvVoiceName = itemView.findViewById(R.id.tv_voice_name);
            tvVoiceDuration = itemView.findViewById(R.id.tv_voice_duration);
            tvVoicePutTop = itemView.findViewById(R.id.tv_voice_put_top);
            tvVoiceLastUseTime = itemView.findViewById(R.id.tv_voice_last_use_time);
            tvItemDel = itemView.findViewById(R.id.tv_item_del);
            tvItemCompile = itemView.findViewById(R.id.tv_item_compile);
            tvItemShare = itemView.findViewById(R.id.tv_item_share);
            tvItemWxuse = itemView.findViewById(R.id.tv_item_wxuse);
            rlItemBg = itemView.findViewById(R.id.rl_item_bg);
            vPlayState = itemView.findViewById(R.id.v_play_state);
        }
    }

    //弹窗分享
    private void showShareDialog() {
        // The field holds the open dialog and is set back to null on dismiss, so it is non-null
        // only while a dialog from here is showing.
        shareDialog = new ShareDialog(mContext);
        shareDialog.show();
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                shareDialog = null;
            }
        });
    }

    /**
     * Returns the index from the last setMediaUI call, or 50000 if it was never called.
     */
    public int getMediaPosition() {
        return playingPosition;
    }

    public OnClickItemListener onClickItemListener;

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    /**
     * Callbacks for every row action except share, each receiving the tapped bean.
     */
    public interface OnClickItemListener {
        //置顶
        void onClickTop(RecordDbBean bean, int position);

        //删除
        void onClickDel(RecordDbBean bean);

        //播放
        void onClickPlay(RecordDbBean bean, int position);

        //编辑
        void onClickEdit(RecordDbBean bean);

        void onClickWxRecord(RecordDbBean bean);
    }
}
