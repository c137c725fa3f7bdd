/*
 * Splash screen that starts unpacking the offset database on a background task while it decides
 * where to go next. If preferences say a recording is in progress, it opens the main tabs at once
 * and finishes. Otherwise, on first launch, it clears the first-run flag and broadcasts a launcher
 * shortcut request. When the copy task returns, a delayed runnable opens the main tabs and
 * finishes, and onDestroy removes any pending runnable.
 */
package cn.zaldanix.ski;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import cn.zaldanix.ski.common.PreferenceUtils;
import cn.zaldanix.ski.utils.Ut;

import com.brivelin.sixfoot.path.utils.PathUtils;

import java.io.File;
import java.io.IOException;

import org.openintents.filemanager.util.FileManageUtils;

public class Welcome extends BaseActivity {
	private SharedPreferences mSharedPreferences;
	/**
	 * Created on the main thread with the activity, so the runnable posted to it runs on the UI
	 * thread.
	 */
	private Handler timerHandler = new Handler();
	/**
	 * Assigned only when no recording is in progress; otherwise it stays false.
	 */
	private boolean isFirst = false;
	/**
	 * Delay in milliseconds between the copy task returning and leaving the splash.
	 */
	private long waitTime = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

        // Started before the preference check, so the copy also runs when the recording branch
        // finishes the activity immediately.
        new TaskCopyOffsetDB().execute();
        
        mSharedPreferences=PreferenceUtils.getCodePreferences(this);
        
        if(mSharedPreferences.getBoolean(PreferenceUtils.ISRECORDING, false)){
        	startActivity(new Intent(this, MainTabActivity.class));
            finish();
        }else{
        	isFirst=mSharedPreferences.getBoolean(PreferenceUtils.ISAPPFIRSTRUN, true);
            if (isFirst) {
            	// Committed synchronously before the broadcast, so later launches read false and
            	// never request the shortcut again.
            	PreferenceUtils.save(mSharedPreferences.edit().putBoolean(PreferenceUtils.ISAPPFIRSTRUN, false));
    			// on first run, ask the launcher to install a home screen shortcut
    			Intent shortcutIntent = new Intent(this, Welcome.class);
    			shortcutIntent.setAction("android.intent.action.MAIN");
    			 Ut.dd("this.getPackageName()"+this.getPackageName());
    			// These flags make a launch from the shortcut start a new task and clear
    			// activities above an existing Welcome.
    			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			
    			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
    					.fromContext(this, R.drawable.ic_launcher);

    			Intent shortcutIn = new Intent();
    			shortcutIn.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    			shortcutIn.putExtra(Intent.EXTRA_SHORTCUT_NAME,
    					getString(R.string.app_name));
    			shortcutIn.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
    			// Asks the launcher not to add a second icon when one already exists.
    			shortcutIn.putExtra("duplicate", false);
    			shortcutIn.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
    			sendBroadcast(shortcutIn);
    		}
        }
	}

	/**
	 * Runs on the background thread. If data/offset.db exists it does nothing. Otherwise it merges
	 * the "offset" source into cache/offset.zip, unpacks that into the data dir, and in finally
	 * removes the zip and cache dir whether or not the copy threw.
	 */
	private void copyOffsetDatabase() {
		File offsetFile = new File(PathUtils.getMainDir("data")
				.getAbsolutePath() + "/" + "offset.db");
		if (offsetFile.exists()) {
			Ut.dd("offset.db has exists");
		} else {
			File des = PathUtils.getMainDir("cache");
			// The merge writes into this directory, so it has to exist first.
			if (!des.exists()) {
				des.mkdirs();
			}
			try {
				FileManageUtils.merge(this, "offset",
						des.getAbsolutePath() + "/" + "offset.zip");
				FileManageUtils.copyZipDataFile(
						PathUtils.getMainDir("data").getAbsolutePath(),
						des.getAbsolutePath() + "/" + "offset.zip", this);
			} catch (IOException e) {
				// The failure is only printed. Since offset.db then stays absent, the exists check
				// retries the copy on the next launch.
				e.printStackTrace();
			} finally {
				File offsetZip = new File(des.getAbsolutePath() + "/"
						+ "offset.zip");
				if (offsetZip.exists()) {
					offsetZip.delete();
				}
				File offsetDirectory = new File(des.getAbsolutePath());
				if (offsetDirectory.exists()) {
					// File.delete on a directory succeeds only when it is empty, so the cache dir
					// is removed only if nothing else remains in it.
					offsetDirectory.delete();
				}
				Ut.dd("finish copyZipDataFile offset.db");
			}

		}
	}

	/**
	 * Moves the file copy off the main thread; onPostExecute runs back on the UI thread, where
	 * posting the timer is allowed.
	 */
	protected class TaskCopyOffsetDB extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			copyOffsetDatabase();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With waitTime at 3000, the main tabs open about 3 s after the background task
			// returns, unless the splash has already finished (a recording opened them at once).
			if (!isFinishing()) {
				timerHandler.postDelayed(runnable, waitTime);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a still-pending runnable from starting an activity after this one is destroyed.
		timerHandler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			if(!isFirst){
				startActivity(new Intent(Welcome.this, MainTabActivity.class));
				
			}else{
				startActivity(new Intent(Welcome.this, MainTabActivity.class));
			}
			finish();
			// Clears any duplicate post of the same runnable once the splash is gone.
			timerHandler.removeCallbacks(runnable);
		}
	};
}
