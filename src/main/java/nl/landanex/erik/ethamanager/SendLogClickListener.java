/*
 * Sends the app log by email: after checking that external storage is mounted and that the
 * package's _log.txt exists, it exposes the file through a FileProvider URI and builds one
 * ACTION_SEND intent per email app. These are offered in a chooser; a failed check or no app shows
 * a snackbar.
 */
package nl.landanex.erik.ethamanager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class SendLogClickListener implements View.OnClickListener {
	final PreferencesActivity activity;
	
	SendLogClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			activity.showSnackbar(activity.getString(R.string.preferences_error_not_mounted));
			return;
		}
		File logfile = new File(activity.getExternalFilesDir(null), activity.getPackageName() + "_log.txt");
		if (!logfile.exists()) {
			activity.showSnackbar(activity.getString(R.string.preferences_error_no_log));
			return;
		}
		// The authority is the package name plus ".fileprovider" and has to match the provider the
		// app declares, or getUriForFile fails.
		Uri fileUri = FileProvider.getUriForFile(ETHAManager.getAppContext(), activity.getPackageName() + ".fileprovider", logfile);

		//Get a list of email apps using a generic mailto: intent
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
		mailIntent.setData(Uri.parse("mailto:"));
		List<LabeledIntent> intentList  = new ArrayList<>();
		// Only apps that handle ACTION_SENDTO with a mailto: URI are listed, so the chooser holds
		// email apps rather than every app accepting ACTION_SEND.
		List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(mailIntent, PackageManager.MATCH_DEFAULT_ONLY);

		//For each individual installed email app create a share intent
		for(ResolveInfo resInfo : resInfoList) {
			// Read access is granted to each package directly as well as through the intent flag,
			// so the chosen app can open the content URI.
			ETHAManager.getAppContext().grantUriPermission(resInfo.activityInfo.packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setComponent(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"logs@developer.example"});
			intent.putExtra(Intent.EXTRA_SUBJECT, "ETHA Manager log file");
			intent.putExtra(Intent.EXTRA_STREAM, fileUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			LabeledIntent li = new LabeledIntent(intent, resInfo.activityInfo.packageName, resInfo.loadLabel(activity.getPackageManager()), resInfo.icon);
			intentList.add(li);
		}

		//Use the last one as the chooser's main target, the rest as extra choices
		if (intentList.size()>0) {
			// The last entry is removed to become the chooser's target, so it is not repeated in
			// EXTRA_INITIAL_INTENTS; with one app that array is empty.
			Intent chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), activity.getString(R.string.preferences_send_email_chooser_message));
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
			activity.startActivity(chooserIntent);
		} else {
			activity.showSnackbar(activity.getString(R.string.preferences_error_no_email_app));
		}
	}
}
