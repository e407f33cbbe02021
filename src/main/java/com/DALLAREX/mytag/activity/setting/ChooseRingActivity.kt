/*
 * Lets the user choose, for each of three events (find, connect and disconnect), either one of
 * three bundled sounds or a custom sound. Each choice is saved through PrefsHelper and previewed
 * aloud. onCreate restores the saved choices before it attaches any listeners. Each group's
 * listener then saves the new index and plays it through one shared MediaPlayer. A fourth button
 * with no custom path opens CustomRingListActivity, and onActivityResult stores the returned
 * RingBean using request codes 1 for connect, 2 for disconnect and 3 for find. The player is
 * stopped in onPause and released in onDestroy.
 */
package com.dallarex.mytag.activity.setting

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import com.dallarex.mytag.R
import com.dallarex.mytag.beans.RingBean
import com.dallarex.mytag.utils.PrefsHelper
import java.io.IOException

class ChooseRingActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * The button order matters: the stored index minus one selects the array slot, so stored value
     * 3 checks the third button.
     */
    private lateinit var mFindGroupView: Array<RadioButton>
    private lateinit var mConnectGroupView: Array<RadioButton>
    private lateinit var mDisConnectGroupView: Array<RadioButton>

    /**
     * Each field holds the custom ring for its group and is null until one is stored or returned.
     * Its ringPath decides whether the fourth button plays a sound or opens the picker.
     */
    private var findRing: RingBean? = null
    private var connectRing: RingBean? = null
    private var disConnectRing: RingBean? = null

    /**
     * One player serves all three groups, so a new selection in any group cuts off the preview
     * from another.
     */
    private val player: MediaPlayer = MediaPlayer()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_ring)
        // initViews checks the saved buttons before initListeners attaches the listeners.
        // Restoring the state therefore neither plays a sound nor writes preferences; swapping the
        // two calls would play three previews at startup.
        initViews()
        initListeners()
    }

    private fun initListeners() {
        // These click listeners are only on the fourth buttons. They run alongside the radio
        // group's checked-change listener, which handles saving and preview.
        findViewById<RadioButton>(R.id.mRBtnConnect4).setOnClickListener(this)
        findViewById<RadioButton>(R.id.mRBtnDisConnect4).setOnClickListener(this)
        findViewById<RadioButton>(R.id.mRBtnFind4).setOnClickListener(this)

        // Each group listener follows the same sequence: stop any running preview, reset, set a
        // source, prepare, then start.
        findViewById<RadioGroup>(R.id.mConnectGroup).setOnCheckedChangeListener { _, checkId ->
            if (player.isPlaying) {
                player.stop()
            }
            // reset returns the player to its idle state, because setDataSource is only accepted
            // there. Without it, the second selection would fail.
            player.reset()
            when (checkId) {
                R.id.mRBtnConnect1 -> {
                    // Bundled choices are stored as 1 to 3, matching their button position.
                    PrefsHelper.put("key_connect_ring", 1)
                    val uri = Uri.parse("android.resource://$packageName/${R.raw.connect1}")
                    player.setDataSource(this, uri)
                }
                R.id.mRBtnConnect2 -> {
                    PrefsHelper.put("key_connect_ring", 2)
                    val uri = Uri.parse("android.resource://$packageName/${R.raw.connect2}")
                    player.setDataSource(this, uri)
                }
                R.id.mRBtnConnect3 -> {
                    PrefsHelper.put("key_connect_ring", 3)
                    val uri = Uri.parse("android.resource://$packageName/${R.raw.connect3}")
                    player.setDataSource(this, uri)
                }
                R.id.mRBtnConnect4 -> {
                    val path = connectRing?.ringPath
                    // When no custom path is stored, the handler returns without writing the key,
                    // so the saved choice stays at the earlier index. onClick then opens the
                    // picker, and onActivityResult stores 4 once a ring comes back.
                    if (path == null || TextUtils.isEmpty(path)) {
                        return@setOnCheckedChangeListener
                    } else {
                        // The index is written before the file is opened, so an unreadable custom
                        // file still leaves 4 stored.
                        PrefsHelper.put("key_connect_ring", 4)
                        // A custom ring whose file was deleted or cannot be read is not played.
                        try {
                            player.setDataSource(this, Uri.parse(path))
                        } catch (e: IOException) {
                            return@setOnCheckedChangeListener
                        }
                    }
                }
                else -> {

                }
            }
            // prepare runs synchronously on the UI thread. If it throws IOException, nothing
            // plays, but the index already written stays saved.
            try {
                player.prepare()
            } catch (e: IOException) {
                return@setOnCheckedChangeListener
            }
            player.start()
        }
        // Same sequence as the connect group, using the disconnect keys and sounds.
        findViewById<RadioGroup>(R.id.mDisConnectGroup).setOnCheckedChangeListener { _, checkId ->
            if (player.isPlaying) {
                player.stop()
            }
            player.reset()
            when (checkId) {
                R.id.mRBtnDisConnect1 -> {
                    PrefsHelper.put("key_disconnect_ring", 1)
                    val uri = Uri.parse("android.resource://$packageName/${R.raw.disconnect1}")
                    player.setDataSource(this, uri)
                }
                R.id.mRBtnDisConnect2 -> {
                    PrefsHelper.put("key_disconnect_ring", 2)
                    val uri = Uri.parse("android.resource://$packageName/${R.raw.disconnect2}")
                    player.setDataSource(this, uri)
                }
                R.id.mRBtnDisConnect3 -> {
                    PrefsHelper.put("key_disconnect_ring", 3)
                    val uri = Uri.parse("android.resource://$packageName/${R.raw.disconnect3}")
                    player.setDataSource(this, uri)
                }
                R.id.mRBtnDisConnect4 -> {
                    // An empty or null path skips both saving and playback, as in the connect
                    // group.
                    val path = disConnectRing?.ringPath
                    if (path == null || TextUtils.isEmpty(path)) {
                        return@setOnCheckedChangeListener
                    } else {
                        PrefsHelper.put("key_disconnect_ring", 4)
                        // A custom ring whose file was deleted or cannot be read is not played.
                        try {
                            player.setDataSource(this, Uri.parse(path))
                        } catch (e: IOException) {
                            return@setOnCheckedChangeListener
                        }
                    }
                }
                else -> {

                }
            }
            try {
                player.prepare()
            } catch (e: IOException) {
                return@setOnCheckedChangeListener
            }
            player.start()
        }

        // Same sequence again for the find group.
        findViewById<RadioGroup>(R.id.mFindGroup).setOnCheckedChangeListener { _, checkId ->
            if (player.isPlaying) {
                player.stop()
            }
            player.reset()
            when (checkId) {
                R.id.mRBtnFind1 -> {
                    PrefsHelper.put("key_find_ring", 1)
                    val uri = Uri.parse("android.resource://$packageName/${R.raw.find1}")
                    player.setDataSource(this, uri)
                }
                R.id.mRBtnFind2 -> {
                    PrefsHelper.put("key_find_ring", 2)
                    val uri = Uri.parse("android.resource://$packageName/${R.raw.find2}")
                    player.setDataSource(this, uri)
                }
                R.id.mRBtnFind3 -> {
                    PrefsHelper.put("key_find_ring", 3)
                    val uri = Uri.parse("android.resource://$packageName/${R.raw.find3}")
                    player.setDataSource(this, uri)
                }
                R.id.mRBtnFind4 -> {
                    val path = findRing?.ringPath
                    if (path == null || TextUtils.isEmpty(path)) {
                        return@setOnCheckedChangeListener
                    } else {
                        PrefsHelper.put("key_find_ring", 4)
                        // A custom ring whose file was deleted or cannot be read is not played.
                        try {
                            player.setDataSource(this, Uri.parse(path))
                        } catch (e: IOException) {
                            return@setOnCheckedChangeListener
                        }
                    }
                }
                else -> {

                }
            }
            try {
                player.prepare()
            } catch (e: IOException) {
                return@setOnCheckedChangeListener
            }
            player.start()
        }


    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        // The toolbar's own title is cleared, and the visible title is shown in mTvTitle instead.
        findViewById<Toolbar>(R.id.mToolbar).title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.mToolbar))
        findViewById<AppCompatTextView>(R.id.mTvTitle).text = getString(R.string.tv_choose_ring)
        mFindGroupView = arrayOf(
                findViewById(R.id.mRBtnFind1),
                findViewById(R.id.mRBtnFind2),
                findViewById(R.id.mRBtnFind3),
                findViewById(R.id.mRBtnFind4)
        )
        mConnectGroupView = arrayOf(
                findViewById(R.id.mRBtnConnect1),
                findViewById(R.id.mRBtnConnect2),
                findViewById(R.id.mRBtnConnect3),
                findViewById(R.id.mRBtnConnect4)
        )
        mDisConnectGroupView = arrayOf(
                findViewById(R.id.mRBtnDisConnect1),
                findViewById(R.id.mRBtnDisConnect2),
                findViewById(R.id.mRBtnDisConnect3),
                findViewById(R.id.mRBtnDisConnect4)
        )
        // Index 1 is used when nothing is stored. A stored value outside 1 to 4 would index past
        // the four-button arrays below.
        val findValue = PrefsHelper.get("key_find_ring", 1) as Int
        val connectValue = PrefsHelper.get("key_connect_ring", 1) as Int
        val disConnectValue = PrefsHelper.get("key_disconnect_ring", 1) as Int
        // Setting isChecked lets each RadioGroup uncheck its other buttons, so one button per
        // group ends up selected.
        mFindGroupView[findValue - 1].isChecked = true
        mConnectGroupView[connectValue - 1].isChecked = true
        mDisConnectGroupView[disConnectValue - 1].isChecked = true

        // A field stays null when nothing is stored. The fourth button then keeps its layout label.
        findRing = PrefsHelper.get("key_custom_find_ring_path", RingBean::class.java)
        connectRing = PrefsHelper.get("key_custom_connect_ring_path", RingBean::class.java)
        disConnectRing = PrefsHelper.get("key_custom_disconnect_ring_path", RingBean::class.java)

        // The fourth button shows the custom ring's title in place of its layout label.
        findRing?.let {
            findViewById<RadioButton>(R.id.mRBtnFind4).text = it.ringTitle
        }
        connectRing?.let {
            findViewById<RadioButton>(R.id.mRBtnConnect4).text = it.ringTitle
        }
        disConnectRing?.let {
            findViewById<RadioButton>(R.id.mRBtnDisConnect4).text = it.ringTitle
        }
    }

    /**
     * The picker opens only when the group has no custom path. For example, a first tap on
     * mRBtnConnect4 with nothing stored makes the group listener return early, and this method
     * starts the picker with code 1. Once a path exists, a tap only plays it.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<RadioButton>(R.id.mRBtnConnect4) -> {
                if (TextUtils.isEmpty(connectRing?.ringPath)) {
                    CustomRingListActivity.startForResult(this, 1)
                }
            }
            findViewById<RadioButton>(R.id.mRBtnDisConnect4) -> {
                if (TextUtils.isEmpty(disConnectRing?.ringPath)) {
                    CustomRingListActivity.startForResult(this, 2)
                }
            }
            findViewById<RadioButton>(R.id.mRBtnFind4) -> {
                if (TextUtils.isEmpty(findRing?.ringPath)) {
                    CustomRingListActivity.startForResult(this, 3)
                }
            }
        }
    }

    /**
     * Only stopping is done here. The next selection resets the player before reuse.
     */
    override fun onPause() {
        super.onPause()
        if (player.isPlaying) {
            player.stop()
        }
    }


    /**
     * After release the player cannot be used again; the activity ends here, so no listener runs
     * afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    /**
     * 创建菜单
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_custom_ring, menu)
        return true
    }

    /**
     * 选择菜单项
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Unlike onClick, the menu opens the picker even when a custom ring already exists, which
        // is how an existing custom ring is replaced. The request codes match those handled in
        // onActivityResult.
        when (item?.itemId) {
            R.id.menu_connect_ring -> {
                CustomRingListActivity.startForResult(this, 1)
            }
            R.id.menu_disconnect_ring -> {
                CustomRingListActivity.startForResult(this, 2)
            }
            R.id.menu_find_ring -> {
                CustomRingListActivity.startForResult(this, 3)
            }
        }
        // Returning true marks every item as handled, including unknown ones.
        return true
    }

    /**
     * 选择自定义铃声回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or empty result leaves the previous custom ring and its label unchanged.
        // A ring picked through the checked fourth button becomes the group's stored choice.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The request code picks the group: 1 for connect, 2 for disconnect, 3 for find.
            when (requestCode) {
                1 -> {
                    // The returned bean replaces the field, is saved under the group's custom key,
                    // and supplies the fourth button's label.
                    connectRing = data.getParcelableExtra("bean")
                    PrefsHelper.put("key_custom_connect_ring_path", connectRing)
                    findViewById<RadioButton>(R.id.mRBtnConnect4).text = connectRing?.ringTitle
                    if (findViewById<RadioButton>(R.id.mRBtnConnect4).isChecked) PrefsHelper.put("key_connect_ring", 4)
                }
                2 -> {
                    disConnectRing = data.getParcelableExtra("bean")
                    PrefsHelper.put("key_custom_disconnect_ring_path", disConnectRing)
                    findViewById<RadioButton>(R.id.mRBtnDisConnect4).text = disConnectRing?.ringTitle
                    if (findViewById<RadioButton>(R.id.mRBtnDisConnect4).isChecked) PrefsHelper.put("key_disconnect_ring", 4)
                }
                3 -> {
                    findRing = data.getParcelableExtra("bean")
                    PrefsHelper.put("key_custom_find_ring_path", findRing)
                    findViewById<RadioButton>(R.id.mRBtnFind4).text = findRing?.ringTitle
                    if (findViewById<RadioButton>(R.id.mRBtnFind4).isChecked) PrefsHelper.put("key_find_ring", 4)
                }
                else -> {

                }
            }
        }
    }
}
