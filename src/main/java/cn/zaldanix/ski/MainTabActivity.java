/*
 * Runs the app's main tabbed screen and starts two background jobs when it opens. onCreate loads
 * the shared preferences and the track manager, builds four tabs that each host their own
 * activity, and only then starts the upload thread and the threshold task, because both read those
 * fields. The upload thread sends locally stored tracks that have no upload time to the server as
 * CSV files, one at a time, but only over Wi-Fi and only when the user allows it. The threshold
 * task fetches an integer from the server and stores it in preferences. The back key needs a
 * second press within two seconds to close the screen.
 */
package cn.zaldanix.ski;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import cn.zaldanix.ski.common.DataConstant;
import cn.zaldanix.ski.common.PreferenceUtils;
import cn.zaldanix.ski.db.DBManager;
import cn.zaldanix.ski.db.TrackManager;
import cn.zaldanix.ski.http.HttpUtils;
import cn.zaldanix.ski.http.Response;
import cn.zaldanix.ski.model.Track;
import cn.zaldanix.ski.utils.CSVUtil;
import cn.zaldanix.ski.utils.DeviceInfoUtil;
import cn.zaldanix.ski.utils.JsonUtils;
import cn.zaldanix.ski.utils.SystemUtils;
import cn.zaldanix.ski.utils.Ut;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends BaseTabActivity {
    private TabHost mTabHost;
    private int currentTab = 0;
    private SharedPreferences mSharedPreferences;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    long exitTime ;
    private DBManager dbManager;
    private TrackManager trackManager;
    private String TAG=getClass().getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobclickAgent.onError(this);
        UmengUpdateAgent.update(this);
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
        // Also sets up analytics error reporting, the update check and feedback reply
        // notifications before the layout logic below runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        mSharedPreferences = PreferenceUtils.getCodePreferences(this);
        mTabHost = getTabHost();
        // Tab index chosen by the caller: 0 Record, 1 Analysis, 2 Rank, 3 Set, matching the order
        // addTab is called in initialTab.
        currentTab = getIntent().getIntExtra("current", 0);
        initialTab();
        dbManager = DBManager.getInstensce(this);
        trackManager = TrackManager.getInstance(this);
        // Must run after mSharedPreferences and trackManager are set, because the new thread reads
        // both.
        uploadTrackThread();
        new TaskUpdateThresoldAlt().execute();

    }
    private void uploadTrackThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The preference defaults to "是", so uploading is on unless the user has saved
                // another value.
                boolean allowUpload= mSharedPreferences.getString(PreferenceUtils.ISALLHELPUS, "是")
                        .equals("是");
                if(allowUpload){
                    uploadTrack();
                }
            }
        }).start();
    }
    /**
     * Each tab gets an inflated custom indicator and an Intent that starts its activity; the tab
     * index is set by the order of the addTab calls.
     */
    private void initialTab() {
        TabHost.TabSpec skiRecord = mTabHost.newTabSpec("Record");
        TabHost.TabSpec skiAnalysis = mTabHost.newTabSpec("Analysis");
        TabHost.TabSpec skiRank = mTabHost.newTabSpec("Rank");
        TabHost.TabSpec skiSet = mTabHost.newTabSpec("Set");

        RelativeLayout recordIndicator = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.ski_tab_record, null);
        RelativeLayout analysisIndicator = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.ski_tab_count, null);
        RelativeLayout rankIndicator = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.ski_tab_leaderboard, null);
        RelativeLayout settingsIndicator = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.ski_tab_set, null);

        skiRecord.setIndicator(recordIndicator);
        skiAnalysis.setIndicator(analysisIndicator);
        skiRank.setIndicator(rankIndicator);
        skiSet.setIndicator(settingsIndicator);
        skiRecord.setContent(new Intent(MainTabActivity.this, SkiRecordMapActivity.class));
        skiAnalysis.setContent(new Intent(MainTabActivity.this, SkiCountActivity.class));
        skiRank.setContent(new Intent(MainTabActivity.this, SkiOrderActivity.class));
        skiSet.setContent(new Intent(MainTabActivity.this, SkiSetActivity.class));

        mTabHost.addTab(skiRecord);
        mTabHost.addTab(skiAnalysis);
        mTabHost.addTab(skiRank);
        mTabHost.addTab(skiSet);
        // Must come after all tabs are added, because the index refers to tabs that already exist.
        mTabHost.setCurrentTab(currentTab);


    }

    /**
     * Runs on the worker thread started by uploadTrackThread. The network calls block, so it must
     * stay off the UI thread.
     */
    private void uploadTrack(){
        if(SystemUtils.isWifiConnected(this)){
            Ut.dd(TAG, "正上传轨迹");
            String deviceid;
            List<Track> needUploadTracks  = trackManager.findNoUploadTrack();
            for (int i = 0; i < needUploadTracks.size(); i++) {
                Ut.dd(TAG,"正上传id为"+needUploadTracks.get(i).getId()+"的轨迹");
                // The list entries are only used for their ids; each track is loaded again by id
                // before it is exported.
                Track track = trackManager.findTrackById(needUploadTracks.get(i).getId(),true);
                String csvPath = CSVUtil.exportCSVFile(track);
                Map<String, String> parm = new HashMap<String,String>();
                deviceid=DeviceInfoUtil.getDeviceID(getApplicationContext());
                parm.put("id_device", deviceid);
                // Sends the CSV as the multipart field "track_file", together with the device id.
                Response upload = HttpUtils.httpPostFile(this, parm, csvPath, DataConstant.Url.UPLOAD_DATA, "track_file");
                if(!upload.isSuccess()){
                    Ut.dd(TAG, "轨迹上传失败"+upload.getResponseCode());
                    // An HTTP failure stops the whole loop, so the rest of the tracks stay pending
                    // until the next launch of this screen.
                    return ;

                }
                String data = upload.getData();
                System.out.println(data);
                boolean result = JsonUtils.isSuccess(data);
                if(result){
                    // The upload time is saved only after the server reports success, so a failed
                    // track is tried again next time.
                    track.setUploadTime(new Date().getTime());
                    trackManager.updateTrack(track);
                    File file = new File(csvPath);
                    // The exported CSV is deleted only on success; when an upload fails, its file
                    // stays on disk.
                    if(file.isFile())
                        file.delete();
                }else{
                    String[] errorInfo =JsonUtils.getError(data) ;
                    Ut.dd(TAG, errorInfo[0]);
                    Ut.dd(TAG, errorInfo[1]);
                    // A server-side error also stops the loop, just like a transport failure.
                    return ;
                }

            }
        }else{
            Ut.dd(TAG,"未连接wifi"+" 不上传轨迹");

        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        boolean ret = true;
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if (event.getAction() == KeyEvent.ACTION_DOWN&& event.getRepeatCount() == 0) {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
        }else{
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    /**
     * Fetches the server's altitude threshold for this device on a background thread and saves it
     * to preferences on the UI thread.
     */
    protected class TaskUpdateThresoldAlt extends AsyncTask<Void, Void, Response> {

        @Override
        protected Response doInBackground(Void... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("id_device", DeviceInfoUtil.getDeviceID(getApplicationContext()));
            map.put("client_type", "android");
            return HttpUtils.httpGet(DataConstant.Url.UPDATE_THRESHOLD, map);
        }

        @Override
        protected void onPostExecute(Response result) {
            super.onPostExecute(result);
            if(result.isSuccess()){
                try {
                    // Expects the response JSON to hold a data object with an integer "threshold";
                    // a missing key throws JSONException, which is only printed, so no value is
                    // saved.
                    int thresholdAlt = new JSONObject(result.getData()).getJSONObject(DataConstant.Response.DATA).getInt("threshold");
                    Ut.dd("thresholdAlt = "+thresholdAlt);
                    SharedPreferences.Editor edit = mSharedPreferences.edit();
					PreferenceUtils.save(edit.putInt(PreferenceUtils.THRESHOLDALT, thresholdAlt));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                Ut.dd("update threshold error:"+Arrays.toString(JsonUtils.getError(result.getData())));
            }
        }
    }



}
