/*
 * Robolectric tests for CustomRingListActivity: a fake media-store provider serves one song row,
 * the activity is built and its main looper drained so the list fills, and then each test taps,
 * long-presses or answers the permission prompt. loadAtOnce makes Robolectric's paused AsyncTasks
 * run on the calling thread, so AsyncTask work started during setup is done before open returns.
 * phoneHasSong and the permission grant must both come before open, because the activity queries
 * and checks permission while it is being set up. Playback is checked through the activity's
 * private mediaPlayer field, read by reflection.
 */
package com.dallarex.mytag.activity.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.dallarex.mytag.R;
import com.dallarex.mytag.beans.RingBean;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CustomRingListActivityTest {
    /**
     * The only permission the activity must request; the denied test compares the whole requested
     * array with it, so it must list exactly that one entry.
     */
    static final String[] READ = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void loadAtOnce() {
        // Runs each AsyncTask's background work inline instead of queueing it on an executor, so
        // nothing is still pending when the test inspects the activity.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static CustomRingListActivity open() {
        // setup takes the activity through create, start, resume and visible; the idle that
        // follows runs posted work such as list updates and toasts before the test looks.
        CustomRingListActivity a = Robolectric.buildActivity(CustomRingListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The media store's audio table holds one song. */
    static void phoneHasSong(Object... row) {
        // Columns are title, artist and file path, so callers must pass the row's values in that
        // order, for example ("Bell", "Me", "/sdcard/bell.mp3").
        MatrixCursor songs = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA});
        songs.addRow(row);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                // Only the external audio URI gets the cursor; a query for any other URI gets
                // null, so only the audio table appears to have data.
                return u.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ? songs : null;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    @Test
    public void listsPhoneAudioPreviewsOnTapAndReturnsRingOnLongPress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        // Gives every data source empty media info; without registered info, the shadow player
        // fails on setDataSource for /sdcard/bell.mp3.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        phoneHasSong("Bell", "Me", "/sdcard/bell.mp3");
        CustomRingListActivity a = open();
        // The first laid-out row exists only because open drained the looper after the cursor was
        // read.
        View row = ((RecyclerView) a.findViewById(R.id.mRecyclerView)).getChildAt(0);
        assertEquals("Bell", ((TextView) row.findViewById(R.id.mTvRingTitle)).getText().toString());

        row.performClick();
        // The field is read by its name; if it is renamed in the activity, this test breaks when
        // it runs, not when it compiles.
        Field f = CustomRingListActivity.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        ShadowMediaPlayer player = shadowOf((MediaPlayer) f.get(a));
        // A tap must set the row's path as data source and leave the player STARTED, which shows
        // the tap both prepares and starts playback.
        assertEquals(DataSource.toDataSource("/sdcard/bell.mp3"), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // A long press must return the chosen ring: RESULT_OK, a RingBean equal to the row's three
        // values under the extra "bean", and the activity finishing.
        row.performLongClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(new RingBean("Bell", "Me", "/sdcard/bell.mp3"), shadowOf(a).getResultIntent().getParcelableExtra("bean"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedPermissionClosesWithToastAndNoAudioToasts() {
        CustomRingListActivity a = open();
        // With no grant, open makes the activity request exactly READ; the result is then passed
        // in by hand with request code 1.
        assertArrayEquals(READ, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        a.onRequestPermissionsResult(1, READ, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.toast_no_permission), ShadowToast.getTextOfLatestToast());

        // The second activity gets its grant only through the callback; no song provider is
        // registered in this test, so after the looper drains it must stay open and show
        // toast_no_music.
        CustomRingListActivity b = open();
        b.onRequestPermissionsResult(1, READ, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertFalse(b.isFinishing());
        assertEquals(b.getString(R.string.toast_no_music), ShadowToast.getTextOfLatestToast());
    }

    /** A song whose file was deleted: tapping it keeps the list open. */
    @Test
    public void deletedSongIsNotPlayed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        // Makes setting /sdcard/gone.mp3 as data source throw FileNotFoundException, which is how
        // a deleted file shows up here.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/gone.mp3"), new FileNotFoundException("/sdcard/gone.mp3"));
        phoneHasSong("Gone", "Me", "/sdcard/gone.mp3");
        CustomRingListActivity a = open();
        ((RecyclerView) a.findViewById(R.id.mRecyclerView)).getChildAt(0).performClick();
        // If the exception escaped the tap, the test would fail there; the activity must also not
        // finish.
        assertFalse(a.isFinishing());
    }
}
