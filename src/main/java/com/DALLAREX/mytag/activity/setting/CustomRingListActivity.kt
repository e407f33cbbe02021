/*
 * Shows the rings returned by ActivityUtils.getMusicList so the user can pick one: a tap plays it
 * and a long press sends it back to the caller. onCreate runs initViews first, which sets up the
 * list and its adapter, and then loadRings. loadRings either asks for storage read permission,
 * which continues in onRequestPermissionsResult, or starts a RingLoadTask. The task builds the
 * list off the main thread and hands it to the adapter. One MediaPlayer serves every tap and is
 * released in onDestroy.
 */
package com.dallarex.mytag.activity.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.dallarex.mytag.R
import com.dallarex.mytag.adapter.RingAdapter
import com.dallarex.mytag.activity.control.camera.ToastUtils
import com.dallarex.mytag.beans.RingBean
import com.dallarex.mytag.utils.ActivityUtils
import kotlinx.android.synthetic.main.activity_custom_ring_list.*
import java.io.IOException
import java.lang.ref.WeakReference

class CustomRingListActivity : AppCompatActivity() {

    private var ringTask: RingLoadTask? = null
    /**
     * Assigned in initViews, which must run before loadRings, because RingLoadTask.onPostExecute
     * writes the loaded list into it.
     */
    private lateinit var ringAdapter: RingAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_ring_list)
        initViews()
        loadRings()
    }

    private fun initViews() {
        mTvTitle.text = getString(R.string.title_my_ring)
        ringAdapter = RingAdapter(this)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        val itemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.view_line)
        // The divider is added only when the drawable resolves; otherwise the list shows no
        // dividers.
        if (drawable != null) {
            itemDecoration.setDrawable(drawable)
            mRecyclerView.addItemDecoration(itemDecoration)
        }
        mRecyclerView.adapter = ringAdapter
        ringAdapter.setOnItemClickListener(object : RingAdapter.OnItemClickListener {

            override fun onItemClick(view: View, position: Int) {
                // A null item for the position is ignored.
                ringAdapter.getItem(position)?.let { playRing(it.ringPath) }
            }

            override fun onItemLongClick(view: View, position: Int) {
                ringAdapter.getItem(position)?.let { ringBean ->
                    val intent = Intent(this@CustomRingListActivity, ChooseRingActivity::class.java)
                    intent.putExtra("bean", ringBean)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
    }

    private fun loadRings() {
        // Without the permission, loading waits for onRequestPermissionsResult; the request code 1
        // here must match the check there.
        if (!hasPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                    1)
        } else {
            ringTask = RingLoadTask(this)
            ringTask!!.execute()
        }
    }


    /**
     * Returns true only when every permission in the array is granted, so an empty array gives
     * true.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request returns an empty grantResults, which counts as refused.
        val isPermission = grantResults.isNotEmpty() && grantResults.none { it != PackageManager.PERMISSION_GRANTED }
        // A refusal closes the screen and shows a toast; a grant starts the same load that
        // loadRings would.
        if (requestCode == 1) {
            if (!isPermission) {
                finish()
                ToastUtils.show(this, getString(R.string.toast_no_permission))
            } else {
                ringTask = RingLoadTask(this)
                ringTask!!.execute()
            }
        }
    }

    /**
     * Created with the activity and released in onDestroy, so playRing must not be reached after
     * that.
     */
    private val mediaPlayer = MediaPlayer()

    private fun playRing(path: String) {
        // Stopping and then resetting returns the player to idle, which setDataSource needs, so a
        // new tap replaces the ring that is playing.
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.reset()
        // A ring whose file was deleted or cannot be read is not played.
        try {
            mediaPlayer.setDataSource(path)
            mediaPlayer.prepare()
        } catch (e: IOException) {
            return
        }
        mediaPlayer.start()
    }


    override fun onDestroy() {
        super.onDestroy()
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.release()
    }

    class RingLoadTask(activity: CustomRingListActivity) : AsyncTask<Void, Void, List<RingBean>>() {

        /**
         * A weak reference lets a destroyed activity be collected while the task runs, so each
         * phase checks it for null.
         */
        private val activityRef = WeakReference(activity)

        override fun doInBackground(vararg params: Void): List<RingBean> {
            // If the activity is gone, an empty list is returned without querying.
            val activity = activityRef.get() ?: return emptyList()
            return ActivityUtils.getMusicList(activity)
        }

        override fun onPostExecute(result: List<RingBean>) {
            // Runs on the main thread and does nothing once the activity is gone; an empty result
            // still clears the adapter and shows a toast.
            activityRef.get()?.apply {
                ringAdapter.setData(result)
                if (result.isEmpty()) {
                    ToastUtils.show(this, this.getString(R.string.toast_no_music))
                }
            }
        }
    }

    companion object {

        /**
         * The ring picked by a long press comes back to the caller's onActivityResult with this
         * requestCode, under the extra "bean".
         */
        fun startForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, CustomRingListActivity::class.java), requestCode)
        }
    }
}
