/*
 * Application class that sets the launcher badge count to zero through Libs, once when the process
 * starts and again in onTerminate.
 */
package com.galmenex.education;

import android.support.multidex.MultiDexApplication;

import com.galmenex.education.helpers.Libs;

public class App extends MultiDexApplication {



    @Override
    public void onCreate() {
        super.onCreate();



        new Libs(getApplicationContext()).setBadge(0);



    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        new Libs(getApplicationContext()).setBadge(0);
    }
}
