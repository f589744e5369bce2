/*
 * Lists short audio clips from the device's media store so the user can pick one, then posts the
 * chosen item on the default EventBus and closes. initData picks a permission set by SDK level and
 * then does one of three things: loads at once, asks the system for permission, or, after an
 * earlier denial was stored, shows a dialog that leads to the app settings page. Every route that
 * ends with the permission granted calls loadVoicesAsync. That method queries on a background
 * thread and fills the shared voices list. It then messages handler, which on the main thread
 * shows either the list or the empty layout.
 */
package com.fentedex.jisbsq;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.VoiceAdapter;
import app.dialog.RefuseDialog;
import com.fentedex.jisbsq.base.BaseActivity;
import com.fentedex.jisbsq.bean.PhoneVoiceBean;
import com.fentedex.jisbsq.utils.CommonUtil;
import com.fentedex.jisbsq.utils.PermissionUtil;
import com.fentedex.jisbsq.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

public class ChoseVoiceActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private ImageView backButton;
    private RecyclerView voiceList;
    private VoiceAdapter voiceAdapter;
    private TextView uploadButton;
    private RelativeLayout emptyLayout;
    private String[] permissions;
    private RefuseDialog settingsDialog;
    /**
     * One list instance is shared three ways: the background query appends to it, the handler
     * reads it, and initView hands the same instance to the adapter.
     */
    private List<PhoneVoiceBean> voices = new ArrayList<>();

    // 消息处理器，用于在UI线程更新界面
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The Handler(Callback) constructor binds to the looper of the thread that builds the
            // activity, so this runs on the main thread. The message's what value is not checked,
            // so any message refreshes the view.
            if (voices.size() != 0) {
                emptyLayout.setVisibility(View.GONE);
                voiceAdapter.setVoices(voices);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chose_voice;
    }

    @Override
    protected void initData() {
        // 根据系统版本设置不同的权限请求
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions = PermissionUtil.EXTERNAL_STORAGE;
        } else {
            permissions = PermissionUtil.NEW_EXTERNAL_STORAGE;
        }
        
        // 检查是否已有权限
        if (EasyPermissions.hasPermissions(this, permissions)) {
            // 已有权限，加载音频文件
            loadVoicesAsync();
        } else {
            // The stored flag is written only by onPermissionsDenied. After one denial, later
            // visits skip the system prompt and go straight to the settings guide. Request code
            // 5003 is shared by the dialog, the permission request and the settings return in
            // onActivityResult.
            if (!SPUtils.getReadFilePermissionState(this)) {
                // 显示权限处理弹窗
                PermissionUtil.showPermissionDialog(this, 5003).show();
                // 请求权限
                EasyPermissions.requestPermissions(this, "提供选择音频文件的功能或服务", 5003, permissions);
            } else {
                // 显示去应用设置的引导弹窗
                showSettingsGuide();
            }
        }
    }

    /**
     * 异步加载音频文件
     */
    private void loadVoicesAsync() {
        // 使用线程池异步处理音频文件查询
        Executors.newCachedThreadPool().execute(() -> queryLocalVoices());
    }

    @Override
    protected void initView() {
        // 设置状态栏
        setupStatusBar(true);
        
        // 初始化界面组件
        backButton = findViewById(R.id.btn_page_back);
        backButton.setOnClickListener(this);
        
        voiceList = findViewById(R.id.rv_music_list);
        voiceList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter is given the same list object that queryLocalVoices appends to.
        voiceAdapter = new VoiceAdapter(this, voices);
        voiceList.setAdapter(voiceAdapter);
        
        uploadButton = findViewById(R.id.tv_upload_voice);
        uploadButton.setOnClickListener(this);
        
        emptyLayout = findViewById(R.id.audio_empty_layout);
    }

    /**
     * 查询手机本地的音频文件
     */
    private void queryLocalVoices() {
        Cursor cursor = null;
        try {
            // 查询音频文件
            cursor = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "date_added DESC");
            if (cursor != null) {
                int columnCount = cursor.getColumnCount();
                while (cursor.moveToNext()) {
                    PhoneVoiceBean phoneVoiceBean = new PhoneVoiceBean();
                    
                    // 获取文件信息
                    int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    long sizeBytes = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    
                    // 设置文件信息
                    phoneVoiceBean.setVoiceName(title);
                    phoneVoiceBean.setVoicePath(data);
                    
                    // 过滤文件
                    if (sizeBytes != 0 && !TextUtils.isEmpty(duration) && !duration.equals("0") && Long.valueOf(duration) < 60000 && !data.endsWith(".mp3")) {
                        // 转换时长
                        int durationMs = Integer.parseInt(duration);
                        // Because the filter keeps only clips under 60000 ms, min is always 0
                        // here. For example, "45300" gives min 0 and sec 45300 % 60000 / 1000 =
                        // 45, which formats as "00:45".
                        int min = durationMs / 60000;
                        String min_str = String.valueOf(min).length() == 1 ? "0" + min : String.valueOf(min);
                        int sec = durationMs % 60000 / 1000;
                        String sec_str = String.valueOf(sec).length() == 1 ? "0" + sec : String.valueOf(sec);
                        phoneVoiceBean.setVoiceTime(min_str + ":" + sec_str);
                        
                        // 转换文件大小
                        phoneVoiceBean.setVoiceSize(CommonUtil.bytesToMegaBytes(sizeBytes) + "M");
                        
                        // 添加到列表
                        voices.add(phoneVoiceBean);
                    }
                }
                // 发送消息通知UI更新
                handler.sendEmptyMessage(1001);
            }
        } finally {
            // 关闭游标
            if (cursor != null) {
                // The finally block also closes the cursor when getColumnIndexOrThrow throws
                // IllegalArgumentException because a column is missing.
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_page_back) {
            // 返回按钮点击事件
            finish();
        } else if (v.getId() == R.id.tv_upload_voice) {
            // 上传按钮点击事件
            if (voiceAdapter.getSelectedVoice() != null) {
                // 发送选中的音频文件到事件总线
                EventBus.getDefault().post(voiceAdapter.getSelectedVoice());
                finish();
            } else {
                Toast.makeText(ChoseVoiceActivity.this, "请选择要上传的文件", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 取消权限弹窗
        if (PermissionUtil.getShowingPermissionDialog() != null) {
            PermissionUtil.getShowingPermissionDialog().dismiss();
        }
        
        // 处理权限请求结果
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 记下拒绝，下次进入时引导去应用设置
        SPUtils.setReadFilePermissionState(this);
    }

    /**
     * 显示去应用设置的引导弹窗
     */
    private void showSettingsGuide() {
        settingsDialog = new RefuseDialog(this);
        settingsDialog.show();
        
        // 设置弹窗关闭监听器
        settingsDialog.setOnDismissListener(dialog -> {
            // Clearing the field on dismiss drops this activity's reference to the dialog. Each
            // call to showSettingsGuide builds a fresh dialog.
            settingsDialog = null;
        });
        
        // 设置去设置的点击事件
        settingsDialog.setListener(() -> {
            // 跳转到系统设置页面
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", getPackageName(), null));
            // Request code 5003 routes the return from the settings page to onActivityResult,
            // which rechecks the permission.
            startActivityForResult(intent, 5003);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not used. The code rechecks the permission itself, and if it is still
        // missing nothing happens and the list stays empty.
        if (requestCode == 5003 && EasyPermissions.hasPermissions(this, permissions)) {
            // 从应用设置返回后检查权限，如果已授予则加载音频
            loadVoicesAsync();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 权限已授予，加载音频文件
        loadVoicesAsync();
    }
}
