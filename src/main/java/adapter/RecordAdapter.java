/*
 * Lists the speech-synthesis records and turns taps on a row's buttons into actions. Binding
 * paints each row from its RecordDbBean: pinned records get a grey background, the first row gets
 * rounded top corners, and the row whose index equals playingPosition shows the playing icon and
 * marker. Sharing is done here by sending the audio file through a FileProvider URI. Play, pin,
 * use, delete and compile are passed to the RecordActionListener set by the host. The adapter
 * changes no record for those actions, so rows only redraw when the host calls setRecords or
 * setPlayingPosition.
 */
package adapter;

import android.content.Context;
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
import com.fentedex.jisbsq.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//语音合成记录列表适配器
public class RecordAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RecordDbBean> records = new ArrayList<>();
    /**
     * Index of the row drawn as playing. The start value 50000 matches no row while the list has
     * fewer entries, so every row first shows the stop icon.
     */
    private int playingPosition = 50000;
    /**
     * Receives row actions. It may be null, and then the five delegated actions do nothing.
     */
    public RecordActionListener listener;

    /**
     * 构造函数
     * @param context
     */
    public RecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * 获取当前正在播放位置
     * @return
     */
    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * 设置当前正在播放位置
     * @param playingPosition
     */
    public void setPlayingPosition(int playingPosition) {
        // Both the old and the new index are refreshed, so the previous row drops its playing look
        // and the new one gains it. For example, moving from 2 to 5 rebinds rows 2 and 5 only.
        int last = this.playingPosition;
        this.playingPosition = playingPosition;
        notifyItemChanged(last);
        notifyItemChanged(playingPosition);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * 数据绑定
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The first row gets a drawable with rounded top corners, chosen by pin state, and the
        // other rows get a flat colour. An isTop of 1 means pinned and any other value means
        // unpinned. The play icon and marker depend only on whether the index equals
        // playingPosition, not on anything stored in the record.
        RecordHolder recordHolder = (RecordHolder) holder;
        //设置背景颜色
        if (position == 0){
            //第一项设置圆角背景
            recordHolder.itemLayout.setBackground(context.getResources().getDrawable(
                    records.get(position).getIsTop() == 1?
                            R.drawable.solid_top_round16_f2f2f2 : R.drawable.solid_top_round16_white
            ));
        }else {
            //设置背景颜色
            recordHolder.itemLayout.setBackgroundColor(context.getResources().getColor(
                    records.get(position).getIsTop() == 1?
                            R.color.color_F2F2F2: R.color.white
            ));
        }

        //播放状态图标设置
        recordHolder.playStateIcon.setImageDrawable(context.getDrawable(playingPosition == position? R.mipmap.playback_start : R.mipmap.playback_stop));
        //播放状态标识
        recordHolder.playStateView.setVisibility(playingPosition == position? View.VISIBLE : View.GONE);

        //设置文件名称
        recordHolder.nameView.setText(records.get(position).getAudioname());
        //文件大小
        recordHolder.durationView.setText(records.get(position).getAudiosize());
        //转化时间戳格式为可读格式
        String useTime = CommonUtil.getTimeByTimestamp(records.get(position).getTimestamp());
        // The pin label offers the opposite action, so a pinned record shows the cancel-pin text.
        recordHolder.lastUseView.setText(useTime);
        //置顶状态文案展示
        recordHolder.topView.setText(context.getResources().getString(
                records.get(position).getIsTop() == 1 ? R.string.record_cancel_top : R.string.record_top
        ));
        //分享绑定点击事件
        recordHolder.shareView.setOnClickListener(view -> {
            //执行分享功能
            shareRecord(position,view);
        });
        //使用绑定点击事件
        recordHolder.useView.setOnClickListener(view -> {
            //使用记录
            useRecord(position, view);
        });

        //置顶按钮绑定点击事件
        recordHolder.topView.setOnClickListener(view -> {
            //置顶记录
            toggleTop(position, view);
        });
        //播放状态按钮绑定点击事件
        recordHolder.playStateIcon.setOnClickListener(view -> {
            // Each click listener captures the position given to this bind, and every rebind
            // replaces all of a row's listeners.
            playRecord(position, view);
        });
        //删除绑定点击事件
        recordHolder.deleteView.setOnClickListener(view -> {
            deleteRecord(position, view);
        });
        //compile按钮绑定点击事件
        recordHolder.compileView.setOnClickListener(view -> {
            compileRecord(position, view);
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecordHolder(View.inflate(context, R.layout.record_histroy_list_item,null));
    }

    /**
     * 列表数据设置
     * @param records    语音合成记录列表数据源
     */
    public void setRecords(List<RecordDbBean> records) {
        // Replaces the list by reference and rebinds every row. playingPosition is left as it was,
        // so it keeps pointing at the same index in the new list.
        this.records = records;
        notifyDataSetChanged();
    }

    /**
     * 回调绑定
     * @param listener   列表操作事件绑定，如置顶、播放、删除等等
     */
    public void setListener(RecordActionListener listener) {
        this.listener = listener;
    }

    /**
     * 内部缓存类设计
     */
    class RecordHolder extends RecyclerView.ViewHolder{

        private ImageView playStateIcon;
        private TextView nameView;
        private TextView durationView;
        private TextView topView;
        private TextView lastUseView;
        private TextView deleteView;
        private TextView compileView;
        private TextView shareView;
        private TextView useView;
        private RelativeLayout itemLayout;
        private View playStateView;

        public RecordHolder(@NonNull View view) {
            super(view);
            playStateIcon = view.findViewById(R.id.iv_voice_play_state);
            nameView = view.findViewById(R.id.tv_voice_name);
            durationView = view.findViewById(R.id.tv_voice_duration);
            topView = view.findViewById(R.id.tv_voice_put_top);
            lastUseView = view.findViewById(R.id.tv_voice_last_use_time);
            deleteView = view.findViewById(R.id.tv_item_del);
            compileView = view.findViewById(R.id.tv_item_compile);
            shareView = view.findViewById(R.id.tv_item_share);
            useView = view.findViewById(R.id.tv_item_wxuse);
            itemLayout = view.findViewById(R.id.rl_item_bg);
            playStateView = view.findViewById(R.id.v_play_state);
        }
    }

    /**
     * 操作回调定义
     */
    public interface RecordActionListener {
        void onPlay(RecordDbBean record, int position);
        void onTopToggle(RecordDbBean record, int position);
        void onUse(RecordDbBean record);
        void onDelete(RecordDbBean record);
        void onCompile(RecordDbBean record);
    }

    /**
     * Shares the record's audio file with another app, choosing the MIME type from the file path.
     * Nothing happens if no file exists at the stored path.
     */
    private void shareRecord(int position,View view){
        String path = records.get(position).getAudiopath();
        final File file = new File(path);
        if (!file.exists()) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(CommonUtil.getSendFileType(records.get(position).getAudiopath()));
        //给目标赋予一个临时权限
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        // FileProvider turns the file into a content URI under the authority formed from the
        // package name plus .fileprovider, which has to match a provider the app declares. This
        // flag lets the receiving app read that URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try{
            //启动应用选择器活动
            context.startActivity(Intent.createChooser(shareIntent, "Share File"));
        }catch (Exception e){
            // If the first start fails, it is retried with FLAG_ACTIVITY_NEW_TASK, which
            // startActivity needs when the context is not an Activity. A second failure is only
            // logged.
            try {
                //获取用户选择页去选择哪个app
                Intent chosenIntent = Intent.createChooser(shareIntent, "Share File");
                // 设置新的 Intent 的启动模式为 FLAG_ACTIVITY_NEW_TASK
                chosenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //启动应用选择器活动
                context.startActivity(chosenIntent);
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
    }

    private void useRecord(int position,View view){
        // The field is read into a local once, so the null check and the call use the same
        // listener. The four methods below follow the same pattern.
        RecordActionListener listener = this.listener;
        if (listener != null) {
            listener.onUse(records.get(position));
        }
    }

    private void toggleTop(int position,View view){
        RecordActionListener listener = this.listener;
        if (listener != null) {
            // Pin and play also pass the position so the host can refresh that row. Use, delete
            // and compile pass only the record.
            listener.onTopToggle(records.get(position), position);
        }
    }

    private void playRecord(int position,View view){
        RecordActionListener listener = this.listener;
        if (listener != null) {
            listener.onPlay(records.get(position), position);
        }
    }

    private void deleteRecord(int position,View view){
        RecordActionListener listener = this.listener;
        if (listener != null) {
            listener.onDelete(records.get(position));
        }
    }

    private void compileRecord(int position,View view){
        RecordActionListener listener = this.listener;
        if (listener != null) {
            listener.onCompile(records.get(position));
        }
    }
}
