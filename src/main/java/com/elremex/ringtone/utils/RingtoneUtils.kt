/*
 * Collects app-wide helpers for the ringtone screens. Permission checks either return true at once
 * or start an asynchronous request and return false, with the result arriving through a callback.
 * saveRingtone registers an audio file in MediaStore and makes it the default ringtone,
 * notification or alarm sound, or a contact's ringtone. Other helpers cache files into a fixed
 * download folder, arm notification alarms, fetch remote config and run the rating dialog. The
 * object holds one mutable flag, rated, which showRateDialog and RateDismissListener share, plus
 * download and edit paths that are computed once.
 */
package com.elremex.ringtone.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.ContactsContract.Contacts
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.liulishuo.filedownloader.FileDownloader

import com.elremex.ringtone.R
import com.elremex.ringtone.RingtoneActivity
import com.elremex.ringtone.RingtoneApp
import com.elremex.ringtone.local2.LocalSongs
import com.elremex.ringtone.notification.NotificationReceiver
import com.elremex.ringtone.utils.permission.PermissionCallback
import com.elremex.ringtone.utils.permission.PermissionHelper
import com.danikula.videocache.file.Md5FileNameGenerator
import com.liulishuo.filedownloader.FileDownloadListener
import com.nostra13.universalimageloader.core.ImageLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar

@SuppressLint("NewApi")
object RingtoneUtils {
    /**
     * Both paths are built on first access and end with a separator, so cacheFile and
     * isRingtoneDownloaded can append a file name directly.
     */
    private val downloadDir: String = Environment.getExternalStorageDirectory().toString() + File.separator + "dmringtone" + File.separator + "download" + File.separator;
    private val editDir = Environment.getExternalStorageDirectory().toString() + File.separator + "dmringtone" + File.separator + "edit" + File.separator;
    /**
     * isRingtoneDownloaded finds a file only if it was stored under the name this generator
     * returns for exactly the same URL string.
     */
    private val md5Hasher = Md5FileNameGenerator()
    /**
     * Reads true from the moment showRateDialog shows the dialog until RateDismissListener runs on
     * dismissal.
     */
    private var rated: Boolean = false

    @JvmStatic
    fun loadDrawableBitmap(drawableId: Int): Bitmap {
        // Decodes the drawable synchronously through the image loader's drawable scheme, so the
        // calling thread blocks until the bitmap is ready.
        val bitmap: Bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + drawableId);
        return bitmap;
    }

    /**
     * Answers only from the file system. The URL is hashed into the download-folder file name, and
     * any file found there counts, whatever its size.
     */
    fun isRingtoneDownloaded(name: String): Boolean {
        val url = "http://media.ringtones.example/ringtone/${name}";
        val fileName = md5Hasher.generate(url);
        val path = downloadDir + fileName;
        val file = File(path);
        return file.exists();
    }

    /**
     * Returns true only when write permission is already held. Otherwise it starts an asynchronous
     * request, returns false and reports the outcome later through callback, so callers must not
     * proceed on false. When a rationale is due, a dialog explains first and requests only the
     * write permission. Otherwise read and write are requested together.
     */
    fun checkStoragePermission(context: RingtoneActivity, callback: PermissionCallback): Boolean {
        if (PermissionHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true
        } else {
            if (PermissionHelper.shouldShowRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                val builder = AlertDialog.Builder(context);
                builder.setMessage("In order to set ringtone, we need the authority to write external storage on your device.")
                // The dialog cannot be cancelled, so OK is the only way out, and it always leads
                // to a system request and therefore a callback.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        PermissionHelper.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback);
                    }
                });
                val alertDialog = builder.create();
                alertDialog.show()
            } else {
                PermissionHelper.requestPermissions(context, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), callback)
            }
        }
        return false
    }

    /**
     * Follows the same true-now or ask-and-return-false flow as checkStoragePermission, for
     * contact access. Without a rationale it requests read and write contacts together.
     */
    fun checkContactPermission(context: RingtoneActivity, callback: PermissionCallback): Boolean {
        if (PermissionHelper.checkPermission(Manifest.permission.WRITE_CONTACTS)) {
            logMessage("checkContactPermission true");
            return true;
        } else {
            logMessage("checkContactPermission false");
            if (PermissionHelper.shouldShowRationale(context, Manifest.permission.WRITE_CONTACTS)) {
                val builder = AlertDialog.Builder(context);
                builder.setMessage("In order to set contact ringtone, we need the authority to write contacts on your device.")
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        PermissionHelper.requestPermission(context, Manifest.permission.WRITE_CONTACTS, callback);
                    }
                });
                val alertDialog = builder.create();
                alertDialog.show()
            } else {
                logMessage("checkContactPermission ask");
                PermissionHelper.requestPermissions(context, arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS), callback)
            }
        }
        return false;
    }


    /**
     * From Android 6, changing system sounds needs the separate write-settings grant, which is not
     * a runtime permission. Without it, the dialog hands location, file name and title, packed in
     * a list, to the activity's requestWriteSettings, and nothing is saved in that branch. Cancel
     * does nothing further.
     */
    fun setRingtoneWithPermission(ctx: RingtoneActivity, location: Int, fileName: String, title: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(Settings.System.canWrite(ctx))) {
            val builder = MaterialDialog.Builder(ctx);
            builder.title(R.string.permission_title);
            builder.content(R.string.permission_message);
            builder.positiveText(R.string.settings);
            builder.negativeText(R.string.cancel);
            builder.onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    ctx.requestWriteSettings(listOf(location, fileName, title));
                }
            });
            builder.show()
        } else {
            // With the grant present, or before Android 6, the file is saved at once with no
            // contact URI.
            saveRingtone(ctx, location, fileName, title);
        }
    }

    fun isRated(): Boolean {
        return rated;
    }

    fun setRated(rated: Boolean) {
        this.rated = rated;
    }

    @JvmStatic
    fun logMessage(msg: String) {
        // Logging is disabled; messages are dropped.
    }

    fun isMarshmallowOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    fun isKitKatOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @JvmStatic
    fun isHoneycombOrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    fun hasStoragePermission(): Boolean {
        return PermissionHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The leading 1 is a location that saveRingtone maps to no system sound type (only 0, 2 and 3
     * are mapped), so given a contact URI it takes the contact branch. Before Android 6 contact
     * access needs no runtime request, and the picker opens directly.
     */
    fun applyRingtone(ctx: RingtoneActivity, fileName: String, title: String) {
        val result = listOf(1, fileName, title)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val contactCallback = object : PermissionCallback {
                override fun onDenied() {
                }

                override fun onGranted() {
                    ctx.pickContact(result);
                }

            }
            // When permission is already held, the callback is invoked directly, so both paths end
            // in onGranted. A denial ends the flow silently.
            if (checkContactPermission(ctx, contactCallback)) {
                contactCallback.onGranted();
            }
        } else {
            ctx.pickContact(result);
        }
    }

    fun copyFile(oldPath: String, newPath: String): Boolean {
        try {
            // byteread lives outside the loop because the condition lambda assigns it and then
            // returns it, which mimics an assignment inside a while condition. read returns -1 at
            // end of stream. A 2500-byte file is copied as 1024, 1024 and 452 bytes.
            var byteread = 0
            // use closes both streams even when an exception is thrown. Any failure, such as a
            // missing source or an unwritable target, is turned into false.
            FileInputStream(oldPath).use { inStream ->
                FileOutputStream(newPath).use { fs ->
                    val buffer = ByteArray(1024)
                    while ({ byteread = inStream.read(buffer); byteread }() != -1) {
                        fs.write(buffer, 0, byteread)
                    }
                }
            }
            logMessage("copy file success $newPath")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            logMessage("copyfile exception $e")
            return false
        }

    }

    @JvmStatic
    fun loadAd(adView: AdView) {
        // An ad is requested only on API 11 and later. The view is made visible only when an ad
        // has loaded, so on failure it keeps its previous visibility.
        if (RingtoneUtils.isHoneycombOrLater()) {
            adView.loadAd(AdRequest.Builder().build());
            adView.setAdListener(object : AdListener() {
                override fun onAdClosed() {

                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    logMessage("onAdFailedToLoad errorCode " + errorCode);
                }

                override fun onAdLeftApplication() {

                }

                override fun onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                override fun onAdOpened() {

                }
            })
        }
    }

    //return distance in pixels
    @JvmStatic
    fun dpToPx(context: Context, dps: Float): Int {
        val displayMetrics = context.getResources().getDisplayMetrics();
        // Adding signum times 0.5 before truncating rounds half away from zero for both signs. At
        // density 2.75, 10dp gives 27.5 + 0.5, truncated to 28, and -10dp gives -28.
        val pixels = (displayMetrics.density * dps + Math.signum(dps) * 0.5f).toInt()
        return pixels
    }

    // Formats milliseconds as m:ss
    fun formatDuration(millis: Int): String {
        // Integer division drops leftover milliseconds, and minutes are not wrapped into hours.
        // 125500 ms gives 125 s, shown as "2:05", and 3725000 ms gives "62:05".
        val seconds = millis / 1000
        return String.format("%d:%02d", seconds / 60, seconds % 60)
    }

    /**
     * d is wall-clock epoch milliseconds, and RTC_WAKEUP wakes the device. The request code is
     * always 1, so each alarm is identified by its action string. Setting the same action again
     * replaces the earlier alarm, and cancelAlarm must build an identical intent to match it.
     * Android 6+ fires exactly even in idle mode, 4.4+ fires exactly, and older versions use plain
     * set.
     */
    fun setAlarm(context: Context, alarmMgr: AlarmManager, d: Long, action: String) {
        val intent = Intent(context, NotificationReceiver::class.java);
        intent.setAction(action);
        val receiver = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (RingtoneUtils.isMarshmallowOrLater()) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, d, receiver);
        } else if (RingtoneUtils.isKitKatOrLater()) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, d, receiver);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, d, receiver);
        }
    }

    fun scheduleNotificationAlarms(ctx: Context) {
        // Clearing the three actions first means a repeated call re-arms them rather than leaving
        // older ones pending.
        cancelNotificationAlarms(ctx);
        val time = Calendar.getInstance();
        val alarmMgr = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager;
        logMessage("startNotificationAlarm " + time.time);
        val d = time.getTimeInMillis();
        // Offsets are counted from the present moment. A call at 09:00 on a Monday fires at 09:00
        // on Tuesday, Thursday and the following Monday.
        setAlarm(ctx, alarmMgr, d + (AlarmManager.INTERVAL_DAY), "notification1");
        setAlarm(ctx, alarmMgr, d + (AlarmManager.INTERVAL_DAY * 3), "notification3");
        setAlarm(ctx, alarmMgr, d + (AlarmManager.INTERVAL_DAY * 7), "notification7");
    }

    /**
     * Cancellation matches by PendingIntent equality, which compares the component, action and
     * request code. All three must stay identical to setAlarm's.
     */
    fun cancelAlarm(context: Context, alarmMgr: AlarmManager, action: String) {
        val intent = Intent(context, NotificationReceiver::class.java);
        intent.setAction(action);
        val receiver = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(receiver);
    }

    fun cancelNotificationAlarms(context: Context) {
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager;
        cancelAlarm(context, alarmMgr, "notification1");
        cancelAlarm(context, alarmMgr, "notification3");
        cancelAlarm(context, alarmMgr, "notification7");
    }

    /**
     * Copies a file into the download folder, keeping only its base name, and returns the new
     * path. For example, a source ending in a.mp3 becomes downloadDir plus a.mp3. An existing file
     * with that name is reused without copying, so different sources with the same name share one
     * copy. Returns null when external storage is not mounted or the copy fails.
     */
    fun cacheFile(filePath: String): String? {
        if (isExternalStorageAvailable()) {
            val file = File(filePath);
            val fileName = file.getName();
            val targetDir = File(downloadDir);
            // The mkdirs result is not checked. If the folder cannot be created, copyFile fails
            // and the method returns null.
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            val targetFilePath = downloadDir + fileName;
            val targetFile = File(targetFilePath);
            logMessage("targetfile is existing " + targetFilePath);
            if (targetFile.exists() || copyFile(filePath, targetFilePath)) {
                return targetFilePath;//cache to local
            }
        }
        return null;
    }

    /**
     * Location 0 maps to ringtone, 2 to notification and 3 to alarm. Any other value leaves -1 and
     * falls to the contact branch, which also needs contactUri. First the file gets a MediaStore
     * row: it is looked up by its DATA path, then either inserted as a new row with its duration
     * or updated by _id. Only when that step yields a URI is a default sound or contact ringtone
     * applied, followed by a toast.
     */
    fun saveRingtone(context: RingtoneActivity, location: Int, fileName: String, title: String, contactUri: Uri? = null) {
        var ringtoneType = -1;
        when (location) {
            0 -> {
                ringtoneType = RingtoneManager.TYPE_RINGTONE;
            }
            2 -> {
                ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
            }
            3 -> {
                ringtoneType = RingtoneManager.TYPE_ALARM;
            }
        }
        val values = ContentValues();
        values.put(MediaStore.MediaColumns.DATA, fileName);
        values.put(MediaStore.MediaColumns.TITLE, title);
        // The MIME type is always audio/mp3, whatever the file holds. All four type flags are set,
        // so the row qualifies as ringtone, notification, alarm and music alike.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        var currentRingtone: Uri? = null;
        // getContentUriForPath picks the audio table for the volume the path lies on. The lookup,
        // insert and update below all use that table.
        val mediaUri = MediaStore.Audio.Media.getContentUriForPath(fileName);
        try {
            val cursor = context.getContentResolver().query(mediaUri, null, "${MediaStore.Audio.Media.DATA}=?", arrayOf(fileName), null);
            var currentRingtoneId: String? = null;
            if (cursor != null && cursor.moveToFirst()) {
                currentRingtoneId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            }
            cursor?.close();
            // A null id and an empty id are both treated as meaning the file is not yet in
            // MediaStore.
            if (!(currentRingtoneId != null && currentRingtoneId.length != 0)) {
                // Duration is read only for new rows. If the metadata cannot be read, the row is
                // inserted without a duration, and the retriever is released in finally either
                // way.
                if (isHoneycombOrLater()) {
                    val retr = MediaMetadataRetriever();
                    try {
                        retr.setDataSource(fileName);
                        val duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (duration != null) {
                            // The duration metadata is a decimal string of milliseconds, so
                            // "31250" is stored as 31250. Text that is not numeric is skipped.
                            val durationInt = duration.toIntOrNull();
                            if (durationInt != null) {
                                values.put(MediaStore.Audio.Media.DURATION, durationInt);
                            }
                        }
                    } catch (ignored: Exception) {
                    } finally {
                        retr.release();
                    }
                }
                currentRingtone = context.getContentResolver().insert(mediaUri, values);
            } else {
                // For an existing row, the URI is always built on the external audio table through
                // getSongUri.
                currentRingtone = RingtoneUtils.getSongUri(currentRingtoneId.toLong());
                context.getContentResolver().update(currentRingtone, values, null, null);
            }

        } catch (exception: Exception) {
            exception.printStackTrace();
            RingtoneUtils.logMessage(exception.toString())
        }
        // The local song cache is refreshed whether or not the save succeeded.
        LocalSongs.refreshCache();
        if (currentRingtone != null) {
            var message: Toast? = null;
            when (ringtoneType) {
                RingtoneManager.TYPE_RINGTONE -> {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, currentRingtone);
                    message = Toast.makeText(context.getApplicationContext(), "设置来电铃声成功！", Toast.LENGTH_SHORT);

                }
                RingtoneManager.TYPE_ALARM -> {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, currentRingtone);
                    message = Toast.makeText(context.applicationContext, "设置闹钟铃声成功！", Toast.LENGTH_SHORT);

                }
                RingtoneManager.TYPE_NOTIFICATION -> {
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, currentRingtone);
                    message = Toast.makeText(context.applicationContext, "设置通知铃声成功！", Toast.LENGTH_SHORT);

                }
                else -> {
                    // Without a contact URI nothing is applied and no toast appears. The previous
                    // CUSTOM_RINGTONE value is read only for logging. The new value is the
                    // MediaStore row's URI as a string.
                    if (contactUri != null && currentRingtone != null) {
                        val contactCursor = context.getContentResolver().query(contactUri, null, null, null, null);
                        if (contactCursor != null) {
                            RingtoneUtils.logMessage("cursor " + contactCursor.getCount());
                            contactCursor.moveToFirst();
                            val oldUri = contactCursor.getString(contactCursor.getColumnIndex(Contacts.CUSTOM_RINGTONE));
                            RingtoneUtils.logMessage("get old uri $oldUri");
                            contactCursor.close();
                        }
                        val newUri = currentRingtone.toString();
                        val contactValues = ContentValues();
                        contactValues.put(Contacts.CUSTOM_RINGTONE, newUri);
                        RingtoneUtils.logMessage("new uri $newUri");
                        RingtoneUtils.logMessage("contact uri $contactUri");
                        val result = context.getContentResolver().update(contactUri, contactValues, null, null);
                        RingtoneUtils.logMessage("contact updated $result");

                        message = Toast.makeText(context.applicationContext, "设置来电铃声成功！", Toast.LENGTH_SHORT);
                    }
                }
            }
            // A toast is shown only when one of the branches created it.
            message?.show();
        }

    }

    /**
     * Appends the id as the last path segment of the external audio content URI. saveRingtone uses
     * this to address rows it already found.
     */
    fun getSongUri(songId: Long): Uri {
        return ContentUris.withAppendedId(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            songId
        )
    }

    /**
     * The file path must be read before the row is deleted. Moving the cursor first makes it fetch
     * its rows, so the path in column 1 (_data) can still be read after the delete. A failed file
     * delete is logged, and a SecurityException skips that file, but the cursor advances in both
     * cases. The toast and the media change notification happen unconditionally, even when the
     * query returns no cursor.
     */
    fun deleteSong(context: Context, songId: Long) {
        val columns = arrayOf("_id", "_data", "album_id")
        val where = StringBuilder()
        where.append("_id = $songId")
        val cursor = context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where.toString(), null, null)
        if (cursor != null) {
            cursor.moveToFirst()
            context.contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where.toString(), null)
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val path = cursor.getString(1)
                val file = File(path)
                try {
                    if (!file.delete()) {
                        Log.e("MusicUtils", "Failed to delete file $path")
                    }
                    cursor.moveToNext()
                } catch (e: SecurityException) {
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        Toast.makeText(context, "Deleting success", Toast.LENGTH_SHORT).show()
        context.contentResolver.notifyChange(Uri.parse("content://media"), null)
    }

    /**
     * Performs blocking network I/O, so it must run off the main thread. Only the first line of
     * the body is read. If the request fails, the status is not 200, or the text is blank or not
     * an integer, AppPrefs' default local version is returned. A body of "57" yields 57, while "
     * 57" fails toIntOrNull and yields the default. Only I/O exceptions are caught here.
     */
    fun fetchRemoteValue(): Int {
        val urlStr = "http://static.ringtone-app.example/ringtone/config/${RingtoneConfig.getVersionFileName()}"
        var stringBuffer = "";
        try {
            val conn = URL(urlStr).openConnection() as HttpURLConnection;
            conn.connect();
            if (conn.getResponseCode() == 200) {
                val inputStreamReader = InputStreamReader(conn.getInputStream(), "UTF-8");
                val bufferedReader = BufferedReader(inputStreamReader);
                val sBuffer = StringBuffer();
                bufferedReader.use { it.readLine()?.let { sBuffer.append(it) } };
                logMessage(sBuffer.toString())
                stringBuffer = sBuffer.toString()
            } else {
                logMessage("无法连接到")
            }
            conn.disconnect();
        } catch (e: FileNotFoundException) {
            e.printStackTrace();

        } catch (e: IOException) {
            e.printStackTrace();

        }
        if (stringBuffer.isBlank()) {
            return AppPrefs.getDefaultLocalVersion();
        }
        return stringBuffer.toIntOrNull() ?: AppPrefs.getDefaultLocalVersion();
    }

    fun getEditDir(): String {
        return editDir;
    }

    fun getDownloadDir(): String {
        return downloadDir;
    }

    /**
     * Each call sets up the downloader with the app context and targets the app-private files
     * folder, using the remote file's name. Forced re-download always replaces an existing file,
     * and up to two automatic retries are allowed. start returns immediately, and progress and the
     * result reach listener.
     */
    fun downloadRingtoneBin(listener: FileDownloadListener) {
        FileDownloader.setup(RingtoneApp.appContext);
        val task = FileDownloader.getImpl().create("http://static.ringtone-app.example/ringtone/config/${RingtoneConfig.getBinFileName()}");
        task.setPath(RingtoneApp.appContext.filesDir.absolutePath + "/${RingtoneConfig.getBinFileName()}");
        task.setForceReDownload(true);
        task.setListener(listener);
        task.setAutoRetryTimes(2);
        task.start();
        logMessage("download ringtone bin target " + task.getTargetFilePath());
    }

    /**
     * Each showing adds one to the show count and sets rated. Because the positive click comes
     * after that increment, tapping OK always leaves the count at exactly 3. That stops
     * ReminderAction, which schedules only while the count is below 3. For example, after a first
     * showing the count is 1, and a cancel can still schedule another reminder two days out.
     */
    fun showRateDialog(context: Context) {
        val builder = MaterialDialog.Builder(context);
        builder.title(R.string.rate_dialog_title);
        builder.customView(R.layout.layout_rate, false);
        builder.positiveText(R.string.ok);
        builder.negativeText(R.string.cancel);
        builder.onPositive(object : MaterialDialog.SingleButtonCallback {
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                try {
                    AppPrefs.setShowCount(3)
                    val intent = Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + context.packageName));
                    context.startActivity(intent);
                } catch (e: Exception) {
                    e.printStackTrace();
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace();
                    throw e
                }
            }
        });
        builder.onNegative(RateNegativeListener);
        builder.cancelListener(RateCancelListener);
        builder.dismissListener(RateDismissListener);
        builder.build().show();
        rated = true
        AppPrefs.setShowCount(AppPrefs.getShowCount() + 1)
    }

    /**
     * Checks whether this app's own process, matched by process name, has foreground importance or
     * the sleeping-top importance. If the process list cannot be read, including when it comes
     * back null, the exception path answers true.
     */
    fun isAppInForeground(): Boolean {
        try {
            val activityManager = RingtoneApp.appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val appProcesses = activityManager.runningAppProcesses
            for (appProcess in appProcesses) {
                // 325 is the importance of a top process while the device sleeps
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || appProcess.importance == 325) {
                    if (appProcess.processName == RingtoneApp.appContext.applicationInfo.processName) {
                        return true
                    }
                }
            }
            return false
        } catch (exception: Exception) {
            return true
        }
    }

    fun shareApp(context: Context) {
        // Opens a chooser with a plain-text message that contains a store link built from this
        // app's package name.
        val intent = Intent(Intent.ACTION_SEND);
        intent.putExtra(
            Intent.EXTRA_TEXT, "I'd recommend a very interesting app which can set all kinds of funny ringtones and edit your favorite music to be ringtone ," +
                "\nPls download from https://play.google.com/store/apps/details?id=${(context).packageName}"
        );
        intent.type = "text/plain";
        context.startActivity(Intent.createChooser(intent, "Share APP"));
    }

    /**
     * Reports only whether an active network exists and is flagged available. It does not check
     * that the internet is actually reachable. A missing service counts as unavailable.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivity = RingtoneApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?;
        val netWorkInfo = connectivity?.getActiveNetworkInfo();
        return netWorkInfo != null && netWorkInfo.isAvailable
    }

    /**
     * Only MEDIA_MOUNTED counts. A read-only mount returns false, which matters because cacheFile
     * writes to this storage.
     */
    fun isExternalStorageAvailable(): Boolean {
        val state = Environment.getExternalStorageState();
        val isExternalStorageAvailable = Environment.MEDIA_MOUNTED == state;
        logMessage("isExternalStorageAvailable ${isExternalStorageAvailable}");
        return isExternalStorageAvailable;
    }
}
