/*
 * Stand-in for the device's part in the app's start: the Application that Robolectric creates for
 * every test and run (robolectric.properties), which sets up the media store stand-in.
 */
package jp.zalrevan.pdf.reader.fumiko.stubs;

import android.app.Application;

import org.robolectric.Robolectric;

public class StubApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }
}
