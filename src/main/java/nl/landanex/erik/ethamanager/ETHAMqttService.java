/*
 * Keeps one background thread per active MQTT broker from AppState.brokers and holds the app's
 * logging. Each start command rescans the broker list, skipping indices held in deletedBrokers: an
 * active broker without a live thread gets a new MqttRunnable thread, and any other broker has its
 * thread interrupted after its status, and for an identify action its command, is set. A null
 * intent stops every thread and the service, as do task removal and destruction, which also close
 * the log. Logging goes to logcat and, when storage is mounted, to a file through one static
 * writer opened lazily with a header.
 */
package nl.landanex.erik.ethamanager;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Service running the MQTT broker threads in the background; it also holds the app's logging to logcat and file.
public class ETHAMqttService extends Service
{
    /**
     * Opened by the first writeLog call and set back to null by closeLog, so the next write
     * reopens the file and writes a new header.
     */
    static OutputStreamWriter logWriter;
    /**
     * Recomputed on each start command from the brokers that are not skipped.
     */
    static boolean anyBrokerActive; // true if at least one broker is active

    static void log (String tag, String logLine)
    {
        // Always appends, so the file from earlier runs is kept.
        writeLog (tag, logLine, true);
    }

    // stops all running broker threads and waits for them to end
    private void stopAllThreads ()
    {
        // Locking on the service keeps two stop calls from joining and clearing the same workers
        // at once.
        synchronized (this)
        {
            if (AppState.brokers != null)
            {
                for (int i = 0; i < AppState.brokers.size (); i++)
                {
                    if ((AppState.brokers.get (i).worker != null) && AppState.brokers.get (i).worker.isAlive ())
                    {
                        // The status is set before the interrupt, so the thread can read it once
                        // woken.
                        AppState.brokers.get (i).status = 3;
                        AppState.brokers.get (i).worker.interrupt ();

                        try
                        {
                            // join blocks until the thread ends, so the caller waits as long as
                            // each broker takes to stop.
                            AppState.brokers.get (i).worker.join (); // wait for the broker thread to end
                        }

                        catch (InterruptedException e)
                        {
                            e.printStackTrace ();
                        }

                        // The worker is cleared even when join was interrupted, so the next start
                        // command sees no thread and, for an active broker, creates a fresh one.
                        AppState.brokers.get (i).worker = null;
                    }
                }
            }

            log ("ETHAMqttService", "stopAllThreads(): finished");
        }
    }

    @Override
    public void onCreate ()
    {
        super.onCreate ();
        log ("ETHAMqttService", "onCreate()");

        // initialize the app state if that hasn't been done yet
        if (AppState.context == null) AppState.initialize (this);
    }

    @Override
    public void onDestroy ()
    {
        log ("ETHAMqttService", "onDestroy()");
        // Threads are stopped before the log is closed, because stopAllThreads writes its own log
        // line.
        stopAllThreads ();
        // closeLog sets the writer to null, so a log call after this would open the file again
        // with a new header.
        closeLog ();
    }

    @Override
    public IBinder onBind (Intent intent)
    {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        // START_STICKY lets the system restart the service with a null intent; that case stops the
        // threads and the service instead of rescanning.
        if (intent == null)
        {
            log ("ETHAMqttService", "onStartCommand(): intent: null");
            stopAllThreads ();
            stopSelf ();
        }

        else
        {
            Bundle extras = intent.getExtras ();
            // action is assigned inside its own initializer; missing extras or a missing key give
            // an empty string, which takes the non-identify branch below.
            String action = ((extras != null) && ((action = extras.getString ("action")) != null)) ? action : "";
            log ("ETHAMqttService", "onStartCommand(): " + (action.isEmpty () ? "" : ("action: " + action + " ")) +
                    "brokerList.size(): " + AppState.brokers.size () + " | testingOrDeletedBrokerList.size(): " +
                            AppState.deletedBrokers.size ());

            // Reset before the loop, so it reflects only this scan.
            anyBrokerActive = false;

            for (int i = 0; i < AppState.brokers.size (); i++)
            {
                // deletedBrokers holds indices; a listed broker is left untouched, neither started
                // nor interrupted.
                if (! AppState.deletedBrokers.contains (i))
                {
                    // start a thread for an active broker without a running thread
                    if (((AppState.brokers.get (i).worker == null) || (! AppState.brokers.get (i).worker.isAlive ())) && AppState.brokers.get (i).active)
                    {
                        // MqttRunnable receives the broker's position in AppState.brokers, not the
                        // Broker object.
                        AppState.brokers.get (i).worker = new Thread (new MqttRunnable (this, i));
                        AppState.brokers.get (i).worker.start ();
                    }

                    else
                    {
                        // interrupt the thread, to either identify or restart the broker
                        if (action.equals ("identify"))
                        {
                            AppState.brokers.get (i).status = 4;
                            AppState.brokers.get (i).command = "IDENTIFY";
                            // This branch is also reached by an inactive broker with no thread;
                            // the null worker then raises a NullPointerException, a
                            // RuntimeException, which the catch prints.
                            try {AppState.brokers.get (i).worker.interrupt ();} catch (RuntimeException e) {e.printStackTrace ();}
                        }

                        else
                        {
                            // For any other action, including none, status 2 is set before the
                            // interrupt.
                            AppState.brokers.get (i).status = 2;
                            try {AppState.brokers.get (i).worker.interrupt ();} catch (RuntimeException e) {e.printStackTrace ();}
                        }
                    }

                    if (AppState.brokers.get (i).active)
                    {
                        anyBrokerActive = true;
                    }
                }
            }

            // let the lights list be updated if it exists
            if (ETHAManagerActivity.lightsList != null)
            {
                // Only done when the lights list exists, that is once the main screen's onCreate
                // has run; the callback is queued through AppState.post rather than run here.
                AppState.post (new ServiceCallback (this));
            }
        }

        return START_STICKY;
    }

    @Override
    public void onTaskRemoved (Intent rootIntent)
    {
        log ("ETHAMqttService", "onTaskRemoved()");
        // Same teardown as onDestroy, then stopSelf so the service ends with the task.
        stopAllThreads ();
        closeLog ();
        stopSelf ();
    }

    // logs to logcat and, if external storage is mounted, to the log file, when logging is enabled
    static void writeLog (String tag, String logLine, boolean append)
    {
        File logFile;
        StringBuilder extraLogLine;

        // With logging off nothing is written, not even to logcat, and the file is never opened.
        if (AppState.logAppMessages)
        {
            // log to logcat
            Log.i ("ethamanager; " + tag, logLine);

            // When external storage is not mounted, only logcat gets the line.
            if (Environment.getExternalStorageState ().equals (Environment.MEDIA_MOUNTED))
            {
                try
                {
                    // open the log file and write a header with the device details, the first time only
                    if (logWriter == null)
                    {
                        // The file sits in the app's own external files directory and is named
                        // after the package with _log.txt.
                        logFile = new File (ETHAManager.getAppContext ().getExternalFilesDir (null),
                                ETHAManager.getAppContext ().getPackageName () + "_log.txt");

                        extraLogLine = new StringBuilder ("");

                        // checked before the stream below creates the file
                        if (logFile.exists ())
                        {
                            extraLogLine.append (System.getProperty ("line.separator"));
                        }

                        // append matters only here, when the writer opens: false truncates the old
                        // file, while later calls reuse the writer whatever they pass.
                        logWriter = new OutputStreamWriter (new FileOutputStream (logFile, append));

                        extraLogLine.append ("Logging started for " + ETHAManager.getAppContext ().getString (R.string.app_name) +
                                                     " (version 1.0)")
                                .append (System.getProperty ("line.separator"))
                                .append (System.getProperty ("line.separator"))
                                .append ("Device: ").append (Build.DEVICE).append (System.getProperty ("line.separator"))
                                .append ("Model: ").append (Build.MODEL).append (System.getProperty ("line.separator"))
                                .append ("Manufacturer: ").append (Build.MANUFACTURER).append (System.getProperty ("line.separator"))
                                .append ("Fingerprint: ").append (Build.FINGERPRINT).append (System.getProperty ("line.separator"))
                                .append ("Android version: ").append (Build.VERSION.RELEASE).append (System.getProperty ("line.separator"))
                                .append ("Android SDK: ").append (Build.VERSION.SDK_INT).append (System.getProperty ("line.separator"))
                                .append ("Build.DISPLAY: ").append (Build.DISPLAY).append (System.getProperty ("line.separator"))
                                .append (System.getProperty ("line.separator"));

                        // The header goes out once per opened writer, so each session in an
                        // appended file begins with its own header.
                        logWriter.write (extraLogLine.toString ());
                    }

                    // Each line carries a local timestamp with time zone, then the tag and the
                    // text.
                    logWriter.write (new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss z", Locale.getDefault ()).format (new Date ()) +
                                             " - " + tag + " " + logLine + System.getProperty ("line.separator"));
                    // Flushing after every line keeps the file complete even if the process dies
                    // without closeLog.
                    logWriter.flush ();
                }

                catch (IOException e)
                {
                    e.printStackTrace ();
                }
            }
        }
    }

    // close the log stream to the OutputStreamWriter instance
    static void closeLog ()
    {
        StringBuilder logLine;
        String lineSeparator;

        // Nothing happens when no writer is open, so a second call does nothing.
        if (logWriter != null)
        {
            try
            {
                lineSeparator = System.getProperty ("line.separator");

                // The leading separator leaves a blank line between the last log line and the
                // footer.
                logLine = new StringBuilder (lineSeparator // line break after last line
                                                     + "Logging ended for " + ETHAManager.getAppContext ().getString (R.string.app_name) + " (version 1.0)"
                                                     + System.getProperty ("line.separator"));

                logWriter.write (logLine.toString ());
                logWriter.close ();
            }

            catch (IOException e)
            {
                e.printStackTrace ();
            }

            // Cleared even when writing or closing failed, so the next writeLog opens a new
            // writer.
            logWriter = null;
        }
    }
}
