/*
 * Sets up process-wide services when the app starts. onCreate stores static handles to the
 * application and its resources, builds the shared job queue, schedules a unique weekly
 * notification job with WorkManager and registers a receiver for connectivity changes. Other code
 * reaches these through the static getters; getContext and getRes return null until onCreate has
 * run. WorkManager reads its logging setup from this class through Configuration.Provider.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.log.CustomLogger;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.Workers.NotifyWorker;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.NetworkChangeReceiver;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class SpeechtotextApplication extends Application implements Configuration.Provider {

    private static SpeechtotextApplication instance;
    private JobManager jobManager;
    private static Context mContext;
    private BroadcastReceiver broadcastReceiver;
    private static Resources res;

    {
        // Runs during construction, before onCreate, so getInstance already returns this object
        // while getContext and getRes are still unset.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        res = getResources();

        // Built eagerly here so the queue exists before any component asks for it; the return
        // value is not needed.
        getJobManager();

        //Notifies every 7 days
        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(NotifyWorker.class,
                        7, TimeUnit.DAYS)
                        .setInitialDelay(7, TimeUnit.DAYS)
                        .build();


        // Because of the initial delay, the first notification fires seven days after the request
        // is first enqueued, and then roughly every seven days.
        WorkManager workManager = WorkManager.getInstance(this);

        // KEEP leaves an already enqueued request alone, so a process start does not restart the
        // 7-day initial delay.
        workManager.enqueueUniquePeriodicWork("NotifiyUser", ExistingPeriodicWorkPolicy.KEEP, request);

        Log.v(EventBus.TAG, "Worker executed");

        //Network change listener

        broadcastReceiver = new NetworkChangeReceiver();

        // NetworkChangeReceiver gets CONNECTIVITY_ACTION broadcasts for as long as this
        // registration on the application context lasts.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // The exact receiver object registered in onCreate must be passed here, which is why it is
        // kept in a field.
        unregisterReceiver(broadcastReceiver);
    }


    /**
     * Debug and error messages go to the JOBS tag, formatted with String.format, and verbose ones
     * are dropped; called only from getJobManager.
     */
    private void configureJobManager() {
        com.birbit.android.jobqueue.config.Configuration.Builder builder = new com.birbit.android.jobqueue.config.Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";
                    @Override
                    public boolean isDebugEnabled() {
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }

                    @Override
                    public void v(String text, Object... args) {

                    }
                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(3)//up to 3 consumers at a time
                .loadFactor(3)//3 jobs per consumer
                .consumerKeepAlive(120);//wait 2 minute

        jobManager = new JobManager(builder.build());
    }

    /**
     * synchronized so two threads calling at once cannot both see null and build two managers;
     * once built, every caller gets the same instance.
     */
    public synchronized JobManager getJobManager() {
        if(jobManager == null) {
            configureJobManager();
        }
        return jobManager;
    }

    public static SpeechtotextApplication getInstance() {
        return instance;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Only raises WorkManager's minimum log level to INFO; every other setting keeps its
        // WorkManager default.
        return new Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build();
    }

    public static Context getContext() {
        return mContext;
    }
    public static Resources getRes() {
        return res;
    }
}
