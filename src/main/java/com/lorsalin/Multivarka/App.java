/*
 * Sets up app-wide state at process start. It installs MultiDex first, then initialises the UI
 * config and preference store and registers three product keys. It then configures the alarm SDK
 * singleton on a background loader, naming the notifier, scheduler, receiver and alert activity
 * classes it should use. The classes named here are the ones the SDK instantiates when an alarm is
 * added or fires.
 */
package com.lorsalin.Multivarka;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.lorsalin.Multivarka.alarm.AlarmNotifier;
import com.lorsalin.Multivarka.alarm.AlarmScheduler;
import com.lorsalin.Multivarka.alarm.AlwaysFireFilter;
import com.fenlavo.alarm.core.AlarmHelper;
import com.fenlavo.alarm.core.SDKAlarmBootReceiver;
import com.fenlavo.alarm.core.SDKAlarmReceiver;

import kotlin.Unit;
import app.alarm.common.PreferenceStore;
import lib.common.core.app.product.ProductKey;
import app.alarm.loader.AsyncLoader;
import lib.common.ui.setup.UiConfig;

public final class App extends Application {

    /**
     * MultiDex.install must run here, before onCreate, so that classes in secondary dex files can
     * be loaded by the rest of startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UiConfig.getInstance().init(this);
        setupSdkConfig();
        setupAlarmSdk();

    }

    /**
     * The preference store is initialised before its key holder is filled, because setKeys reads
     * through the same singleton.
     */
    private void setupSdkConfig() {
        PreferenceStore.getInstance().init(getApplicationContext());

        ProductKey free = new ProductKey("<KEY_1>");
        ProductKey pro = new ProductKey("<KEY_2>", "<SECRET_2>");
        ProductKey obj = new ProductKey("<KEY_3>", "<SECRET_3>");

        // The keys are passed in pro, free, obj order.
        PreferenceStore.getInstance().getKeys().setKeys(pro, free, obj);
    }


    private void setupAlarmSdk() {
        // The alarm SDK is configured off the main thread.
        new AsyncLoader() {

            @Override
            public Object loadData() {
                configure();
                return Unit.INSTANCE;
            }


            // Called only from loadData, so it runs on the loader's thread. The context is set
            // first, ahead of the class registrations and the boot starter that use it.
            protected void configure() {
                AlarmHelper helper = AlarmHelper.getInstance();

                helper.setContext(App.this.getApplicationContext());

                helper.setNotifierClass(AlarmNotifier.class);
                helper.setLoaderClass(AlarmScheduler.class);

                helper.setReceiverClass(SDKAlarmReceiver.class);
                helper.setActivityClass(MessageActivity.class);

                helper.setLogging(true);
                // With notify-on-add off, scheduling an alarm does not post a notification by
                // itself.
                helper.setNotifyOnAdd(false);

                helper.setListener(new AlwaysFireFilter());

                // Started last, once every class and listener above is registered with the helper.
                SDKAlarmBootReceiver.starter.start(App.this.getApplicationContext());
            }
        }.load();
    }
}
