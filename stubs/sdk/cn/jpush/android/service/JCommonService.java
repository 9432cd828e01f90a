/*
 * Stand-in for the JPush SDK's JCommonService, the service an app subclasses so the SDK has a
 * service of the app to bind to. Nothing binds to it here.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
