/*
 * Hosts the home screen: buttons open the text-to-voice, recording and settings screens, and a
 * list shows saved audio records from a local database. refreshHistory runs on each resume and
 * rebuilds the list from the DAO, which is created lazily from DatabaseManager wherever it is
 * first needed. initData registers the device with the server once, loads user info, and wires
 * RecordAdapter callbacks. Those callbacks pin rows, play audio through one shared MediaPlayer,
 * open the edit screens, delete rows, or hand a record to AcsParamUtil's finish page.
 * pendingRecord keeps that last handed-off record so permission and overlay results can reopen the
 * page.
 */
package com.fentedex.jisbsq;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.fentedex.jisbsq.base.BaseActivity;
import com.fentedex.jisbsq.bean.RecordDbBean;
import com.fentedex.jisbsq.httprequest.retrofit.api.RentApi;
import com.fentedex.jisbsq.httprequest.retrofit.api.interceptor.HttpCallBack;
import com.fentedex.jisbsq.utils.AcsParamUtil;
import com.fentedex.jisbsq.utils.CommentManager;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.FunnelEventUtils;
import com.fentedex.jisbsq.utils.PermissionUtil;
import com.fentedex.jisbsq.utils.SPUtils;
import com.fentedex.jisbsq.utils.UserInfoManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import adapter.RecordAdapter;

import db.AudioRecordDao;
import db.DatabaseManager;

import app.dialog.MessageDialog2;

import storage.VoiceConfig;

public class MainActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    // 按钮 UI 组件
    private TextView recordVoiceButton;
    private TextView textVoiceButton;
    private TextView settingButton;
    private TextView removeHistoryButton;

    // 历史记录 列表 UI 组件
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;

    // 历史记录 列表 适配器
    private RecordAdapter adapter;

    /**
     * One player is shared by every row. It is created in initData, paused in onPause, and
     * released and set to null in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private AudioRecordDao recordDao;

    /**
     * Holds the record last passed to onUse and stays set until the next onUse replaces it.
     * onActivityResult and onPermissionsGranted read it to reopen the finish page.
     */
    private RecordDbBean pendingRecord;

    /**
     * 当前显示的确认弹框
     */
    private MessageDialog2 confirmDialog;

    // 刷新 历史记录
    private void refreshHistory() {
        // The DAO is built on first use. If getWritableDatabase returns null, recordDao stays
        // null, the queryTop call below throws, and the catch shows the empty layout.
        if(recordDao==null){
            SQLiteDatabase db = DatabaseManager.getInstance(this).getWritableDatabase();
            if(db!=null){
                recordDao = new AudioRecordDao(db,VoiceApplication.getInstance());
            }
        }
        try {
            // queryTop(1) must return a mutable list, because otherRecords is appended to it. With 2
            // pinned and 3 other rows, the adapter gets 5 rows with the pinned ones first.
            List<RecordDbBean> list = recordDao.queryTop(1);
            List<RecordDbBean> otherRecords = recordDao.queryTop(0);
            list.addAll(otherRecords); // 置顶记录在前 其他记录在后

            // When the result is empty, only the visibility changes. setRecords is not called, so
            // the adapter keeps whatever rows it held before.
            if(list.size()==0){
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                // If adapter is still null, the list is made visible but no rows are handed over.
                if(adapter!=null){
                    adapter.setRecords(list);
                }
            }

        } catch (Exception e) {

            // Any failure while querying is shown the same way as an empty history.
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * 注册用户
     */
    private void registerUser(){
        // The method returns at once after a success flag has been stored in SPUtils, so the
        // request is sent only until one registration succeeds.
        if(SPUtils.getRegisterResult(this)){
            // 已 注册成功过
            return;
        }
        Map<String, RequestBody> params = new HashMap<>();
        // The device parameter JSON from AcsParamUtil is encoded with CommonUtil.encodeData. It is
        // sent, like every other field here, as a text/plain multipart part.
        String registerStr = CommonUtil.encodeData(AcsParamUtil.acsParams(this).toString(),"YOUR_ENCODE_KEY");
        params.put("acsparam", RequestBody.create(MediaType.parse("text/plain"),registerStr));
        params.put("key", RequestBody.create(MediaType.parse("text/plain"),"jisbsq"));
        params.put("localtestid", RequestBody.create(MediaType.parse("text/plain"),""));
        params.put("countIds", RequestBody.create(MediaType.parse("text/plain"),""+ FunnelEventUtils.getInstance(this).getFunnelEventId()));
        params.put("userCode", RequestBody.create(MediaType.parse("text/plain"), CommonUtil.getDeviceId(this)));
        params.put("channel", RequestBody.create(MediaType.parse("text/plain"), CommonUtil.getUmChannel(this)));
        params.put("versioncode", RequestBody.create(MediaType.parse("text/plain"), ""+ CommonUtil.getCurrentVersionCode(MainActivity.this)));
        params.put("oaidmd5", RequestBody.create(MediaType.parse("text/plain"), CommonUtil.getDeviceOaid(MainActivity.this)));
        params.put("macmd5", RequestBody.create(MediaType.parse("text/plain"), CommonUtil.getMacAddress(MainActivity.this)));
        params.put("brand", RequestBody.create(MediaType.parse("text/plain"), ""+ Build.BRAND));
        params.put("model", RequestBody.create(MediaType.parse("text/plain"), ""+ Build.MODEL));

        // Posts to the init-config path. On failure only a toast appears and the flag stays unset,
        // so the next initData sends the request again.
        RentApi.post(MainActivity.this, VoiceConfig.callbackBaseUrl+VoiceConfig.initConfigPath, params, new HttpCallBack() {

            @Override
            public void requestSuccess(String str) {
                try {
                    JSONObject result = new JSONObject(str);
                    String code = result.getString("code");
                    String res = result.getString("result");
                    // The success flag is stored as soon as code is "1", before result is parsed.
                    // If the registerValue or testFlag lookups below throw, the device stays
                    // marked as registered, but uploadCommonInfo and the omitted-event replay are
                    // skipped.
                    if("1".equals(code)){
                        SPUtils.putRegisterResult(MainActivity.this,true);
                        JSONObject registerObj = new JSONObject(res);
                        registerObj.getJSONObject("registerValue").getInt("testFlag");

                        uploadCommonInfo(registerObj);

                        // 注册成功之后上报之前遗漏的漏斗事件
                        String ids = SPUtils.getOmitFunneleventEventId(MainActivity.this);
                        if(!TextUtils.isEmpty(ids)){
                            // Omitted event IDs are kept as one pipe-separated string. For
                            // example, "a|b" reports a and then b. The stored value is then
                            // cleared so they are not reported twice.
                            String[] eventIds = ids.split("\\|");
                            for(int i=0;i<eventIds.length;i++){
                                FunnelEventUtils.getInstance(MainActivity.this).reportOmitEvent(eventIds[i]);
                            }
                            SPUtils.setOmitFunneleventEventId(MainActivity.this,"");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFail(String str) {
                Toast.makeText(MainActivity.this, "网络请求失败，请稍后重试...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 弹框关闭时清除引用
     *
     * @param dialog dialog
     */
    private void clearDialog(final DialogInterface dialog) {
        // Called from the dismiss listener so that confirmDialog does not keep pointing at a
        // dialog that has closed.
        confirmDialog = null;
    }

    /**
     * 显示 确认弹框
     *
     * @param type     类型
     * @param listener 确认/取消 监听器
     */
    private void showDialog(int type, final MessageDialog2.MessageDialogListener listener) {
        // Each call replaces confirmDialog. The listener is attached after show(), and the dismiss
        // hook clears the field again.
        confirmDialog = new MessageDialog2(this, type);
        confirmDialog.show();
        if (listener != null) {
            confirmDialog.setListener(listener);
        }
        confirmDialog.setOnDismissListener(dialog -> clearDialog(dialog));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {

        // 激活用户
        registerUser();
        new StringBuilder().append("usercode: ").append(SPUtils.getDeviceId(MainActivity.this));

        /////////////////// 初始化 UserInfo ///////////////////
        UserInfoManager.getInstance().initUserInfo(this, new UserInfoManager.RequestUserListener() {
            @Override
            public void userInfoSuccess() {
                // When the audit state is 0, the method stops here: the use count is not copied
                // and no payment screen opens.
                if(SPUtils.getAuditPermState(MainActivity.this)==0){
                    return;
                }
                // Copies the server-side use count into SPUtils.
                SPUtils.putChangeAllVoiceTimes(MainActivity.this,
                        UserInfoManager.getInstance().getUserBean(MainActivity.this).getJisbsqUseCount());
                // Users whose isVip is 0 get a newuser_register event with 1 and the payment
                // screen with argument 4. This happens on every successful user-info load that
                // passes the audit check.
                if(UserInfoManager.getInstance().getUserBean(MainActivity.this).getIsVip()==0){
                    FunnelEventUtils.getInstance(MainActivity.this).reportEvent(FunnelEventUtils.newuser_register,1);
                    PayMoneyActivity.start(MainActivity.this,4); // 非会员用户弹出支付界面
                }
            }

            @Override
            public void userInfoFail() {
            }
        });

        // 播放历史记录音频
        mediaPlayer = new MediaPlayer();

        // 初始化 RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new RecordAdapter(this);
        recyclerView.setAdapter(adapter);

        // 设置底部留白
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.dp_87);
        // Adds dp_87 of space below the last row only, as worked through in
        // BottomSpacingDecoration.
        recyclerView.addItemDecoration(new BottomSpacingDecoration(bottomPadding));
        adapter.setListener(new RecordAdapter.RecordActionListener() {
            @Override
            public void onTopToggle(RecordDbBean record, int position) {
                // The DAO is created lazily here in the same way as in refreshHistory.
                if(recordDao==null){
                    SQLiteDatabase db = DatabaseManager.getInstance(MainActivity.this).getWritableDatabase();
                    if(db!=null){
                        recordDao = new AudioRecordDao(db,VoiceApplication.getInstance());
                    }
                }
                // Flips the pinned flag; for example, isTop 1 becomes 0. refreshHistory then
                // reloads, which moves the row between the pinned group and the others.
                recordDao.updateTop(record.getId(), record.getIsTop() == 1 ? 0 : 1); // 切换 置顶 0不置顶，1置顶
                refreshHistory();
            }

            @Override
            public void onPlay(RecordDbBean record, int position) {
                try {
                    // The completion listener is set again on each tap. It only resets the
                    // adapter's playing position.
                    mediaPlayer.setOnCompletionListener(mp -> {
                        onPlaybackComplete(mp);
                    });
                    // If row 2 is playing and row 2 is tapped, the player pauses, the position
                    // resets and the method returns. If row 4 is tapped instead, the player pauses
                    // and then falls through to play row 4.
                    if(mediaPlayer.isPlaying()){
                        mediaPlayer.pause();
                        if(adapter.getPlayingPosition()==position){
                            // 50000 is the same value used in onPlaybackComplete, onPause and a
                            // failed play. Keep them all equal.
                            adapter.setPlayingPosition(50000);
                            return;
                        }
                    }
                    // The position is set before prepare, so the row shows as playing. An
                    // IOException then resets it in the catch.
                    adapter.setPlayingPosition(position);
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(record.getAudiopath());
                    // prepare() is synchronous, so the file is opened on the UI thread before
                    // start().
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    // A missing or unreadable file leaves the row stopped.
                    adapter.setPlayingPosition(50000);
                    Toast.makeText(MainActivity.this, "播放失败，音频文件不存在或已损坏", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCompile(RecordDbBean record) {

                // Records with recordtype 1 open the text screen by id. Every other type needs its
                // original recording file, and the screen is not opened if that file is gone.
                if(record.getRecordtype()==1){
                    // 文字合成语音页面
                    Intent intent = new Intent(MainActivity.this, TextVoiceActivity.class);
                    intent.putExtra("mId" , record.getId());
                    startActivity(intent);
                }else {
                    // 录音变声页面
                    File file = new File(record.getAudiooldpath());
                    if(!file.exists()){
                        Toast.makeText(MainActivity.this, "原录音文件已损坏", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(MainActivity.this, RecordVoiceActivity.class);
                    intent.putExtra("mId" , record.getId());
                    startActivity(intent);
                }
            }

            @Override
            public void onDelete(RecordDbBean record) {

                // 弹出删除 二次确认弹框
                showDialog(13, new MessageDialog2.MessageDialogListener() {
                    @Override
                    public void onConfirm() {
                        // The list is reloaded only when deleteById reports success.
                        if(recordDao.deleteById(""+ record.getId())){
                            refreshHistory();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }

            @Override
            public void onUse(RecordDbBean record) {
                // The record is saved before the finish page opens, so a later permission or
                // overlay result can open it again.
                pendingRecord = record;
                FunnelEventUtils.getInstance(MainActivity.this).reportEvent(FunnelEventUtils.user_wx_record,1);
                FunnelEventUtils.getInstance(MainActivity.this).reportEvent(FunnelEventUtils.floating_window_money,1);
                AcsParamUtil.showRecordFinishPage(MainActivity.this,record,true);
            }

            private void onPlaybackComplete(MediaPlayer mp) {

                adapter.setPlayingPosition(50000);
            }
        });

        // 设置应用运行次数
        CommentManager.setAppRunNumber(this);
    }

    @Override
    protected void initView() {

        setupStatusBar(true);
        textVoiceButton = findViewById(R.id.tv_text_voice);
        recordVoiceButton = findViewById(R.id.tv_record_voice);
        recyclerView = findViewById(R.id.voice_history_list);

        emptyLayout = findViewById(R.id.voice_history_empty_layout);
        settingButton = findViewById(R.id.tv_setting);
        textVoiceButton.setOnClickListener(this);
        recordVoiceButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        removeHistoryButton = findViewById(R.id.tv_remove_history);
        removeHistoryButton.setOnClickListener(this);
        // Reports each funnel event with 0 when the view is built. Of these, user_wx_record,
        // floating_window_money and newuser_register are reported with 1 elsewhere in this class.
        FunnelEventUtils.getInstance(this).reportEvent(FunnelEventUtils.user_wx_record,0);
        FunnelEventUtils.getInstance(this).reportEvent(FunnelEventUtils.floating_window_money,0);
        FunnelEventUtils.getInstance(this).reportEvent(FunnelEventUtils.use_floating_frequency,0);
        FunnelEventUtils.getInstance(this).reportEvent(FunnelEventUtils.round_change_voice,0);
        FunnelEventUtils.getInstance(this).reportEvent(FunnelEventUtils.text_change_voice,0);
        FunnelEventUtils.getInstance(this).reportEvent(FunnelEventUtils.newuser_register,0);

    }

    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.tv_text_voice){
            startActivity(new Intent(MainActivity.this,TextVoiceActivity.class));
		}else if(v.getId()==R.id.tv_record_voice){
            startActivity(new Intent(MainActivity.this,RecordVoiceActivity.class));
		}else if(v.getId()==R.id.tv_setting){
            startActivity(new Intent(MainActivity.this,SettingActivity.class));
		}else if(v.getId()==R.id.tv_remove_history){
            showDialog(7, new MessageDialog2.MessageDialogListener() {
                @Override
                public void onConfirm() {

                    // When recordDao is null, nothing is deleted and the list is not refreshed.
                    if (recordDao!=null) {
                        recordDao.deleteAll();
                        refreshHistory();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume, so records changed on other screens appear when the user
        // returns.
        refreshHistory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 5001 reopens the finish page only when EasyPermissions.hasPermissions passes for
        // PermissionUtil.AUDIO and a record is pending.
        if(requestCode == 5001 && EasyPermissions.hasPermissions(this, PermissionUtil.AUDIO)){
            if(pendingRecord!=null){
                AcsParamUtil.showRecordFinishPage(MainActivity.this,pendingRecord,true);
            }
        }
        // For request 1001, the finish page reopens only when overlay drawing is now allowed and a
        // record is pending.
        if (requestCode == 1001) {
            //权限申请结果处理
            if (Settings.canDrawOverlays(this)) {
                //申请成功或已申请
                if(pendingRecord!=null){
                    AcsParamUtil.showRecordFinishPage(MainActivity.this,pendingRecord,true);
                }

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only while audio is playing. The row marker is reset so the list does not show a
        // paused track as playing.
        if(mediaPlayer!=null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            adapter.setPlayingPosition(50000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // The field is set to null after release so that the null check in onPause skips the
            // released player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Dismisses any dialog that PermissionUtil reports as showing. EasyPermissions then
        // dispatches the result to onPermissionsGranted or onPermissionsDenied.
        if(PermissionUtil.getShowingPermissionDialog()!=null){
            PermissionUtil.getShowingPermissionDialog().dismiss();
        }
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Records the audio permission state through SPUtils on any denial, whatever the request
        // code.
        SPUtils.setAudioPermissionState(this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Uses the same check as onActivityResult for request 5001. This covers results that
        // arrive through the runtime permission callback.
        if (requestCode == 5001 && EasyPermissions.hasPermissions(this, PermissionUtil.AUDIO)) {
            if(pendingRecord!=null){
                AcsParamUtil.showRecordFinishPage(MainActivity.this,pendingRecord,true);
            }
        }
    }

    /**
     * 上传公用参数
     *
     * @param registerObj 注册接口返回的结果
     */
    public void uploadCommonInfo(JSONObject registerObj) {
        try {
            // Reads acs_reg_time from registerValue. If the key is missing, a JSONException is
            // caught below and nothing is uploaded.
            long acs_reg_time = registerObj.getJSONObject("registerValue").getLong("acs_reg_time");
            JsonObject commonInfoObj = new JsonObject();
            commonInfoObj.add("commonInfo", AcsParamUtil.getCommonInfo(this,acs_reg_time));
            // The commonInfo wrapper is encoded in the same way as the registration parameters.
            String commonInfoStr = CommonUtil.encodeData(commonInfoObj.toString(),"YOUR_ENCODE_KEY");

            Map<String, RequestBody> params = new HashMap<>();
            params.put("param", RequestBody.create(MediaType.parse("text/plain"), commonInfoStr));
            params.put("key", RequestBody.create(MediaType.parse("text/plain"), "jisbsq"));
            // Posts to the activate path. The response is ignored on both success and failure.
            RentApi.post(this, VoiceConfig.callbackBaseUrl+VoiceConfig.activatePath, params, new HttpCallBack() {
                @Override
                public void requestSuccess(String str) {
                    new StringBuilder().append("app激活成功: ").append(str);
                }

                @Override
                public void requestFail(String str) {
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();

        }

    }

    // 带底部留白的 分割线实现
    // 底部留白
    public class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * A pixel size, already converted from the dimension resource by the caller.
         */
        private int bottomSpacing;

        public BottomSpacingDecoration(int bottomSpacing) {
            this.bottomSpacing = bottomSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 只给最后一个 item 添加（留白）
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = bottomSpacing;
            }
        }
    }
}
