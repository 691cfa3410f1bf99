/*
 * Hosts the app's main screen: a content area that swaps between a widget list fragment and an
 * empty-state fragment, plus a bottom sheet with version, contact and find entries. On creation it
 * wires the sheet and menu button, picks the initial fragment from WidgetStore, then asks the Bmob
 * backend for the newest published Version. That asynchronous result fills latestVersion and
 * hasUpdate, which the version row's click handler later reads to decide whether to offer an
 * update. The update flow falls back from a specific market app, to any market app, to the
 * download URL, to a toast.
 */
package xyz.zenvidex.shbwidget.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import cn.bmob.v3.BmobQuery
import cn.bmob.v3.exception.BmobException
import cn.bmob.v3.listener.FindListener

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.dimen
import org.jetbrains.anko.startActivity

import xyz.zenvidex.shbwidget.App
import xyz.zenvidex.shbwidget.R
import xyz.zenvidex.shbwidget.db.WidgetStore
import xyz.zenvidex.shbwidget.entity.Version
import xyz.zenvidex.shbwidget.ui.about.FindActivity
import xyz.zenvidex.shbwidget.ui.shb.EmptyWidgetFragment
import xyz.zenvidex.shbwidget.ui.shb.WidgetsFragment

class MainActivity : AppCompatActivity(), StateListener {
    /**
     * Assigned in setupBottomSheet, which must run before setupMenuButton's click handler can
     * touch it.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>

    /**
     * Highest-versionCode record from the backend; stays null if the query fails or returns
     * nothing.
     */
    private var latestVersion: Version? = null
    /**
     * Set only when latestVersion is newer than the installed build; never reset to false
     * afterwards.
     */
    private var hasUpdate: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setupBottomSheet()
        setupMenuButton()

        checkLatestVersion()
    }

    private fun setupBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet)

        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            // Only the expanded and collapsed states change the label; dragging, settling or
            // hidden states leave its alpha as it was.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED ->
                        tvAboutLabel.animate().alpha(1f).start()
                    BottomSheetBehavior.STATE_COLLAPSED ->
                        tvAboutLabel.animate().alpha(0f).start()
                }
            }
        })

        // A null or empty widget list both choose the empty-state fragment.
        showContent(!WidgetStore.INSTANCE.widgets.isNullOrEmpty())

        rlVersion.setOnClickListener {
            // Before the version query returns, or when no newer version exists, tapping the row
            // does nothing.
            if (latestVersion != null && hasUpdate) {
                promptUpdate(latestVersion!!)
            }
        }
        rlEmail.setOnClickListener {
            showContactDialog()
        }
        rlFind.setOnClickListener {
            startActivity<FindActivity>()
        }
    }

    private fun setupMenuButton() {
        btnMenu.setOnClickListener {
            // Any state other than expanded, including dragging or settling, is treated as closed
            // and expands the sheet.
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    private fun showContactDialog() {
        MaterialDialog(this).show {
            title(text = "联系开发者")
            message(text = "应用软件运行出问题啦？有好的创意分享？要吐槽某个功能？...欢迎反馈\u0ca0\u1d17\u0ca0")
            positiveButton(text = "联系他") {
                val to = Uri.parse("mailto: ${getString(R.string.email)}")
                val mailIntent = Intent(Intent.ACTION_SENDTO, to)
                // If no app handles the mailto intent, the address is copied to the clipboard
                // instead.
                if (mailIntent.resolveActivity(packageManager) != null) {
                    startActivity(mailIntent)
                } else {
                    copyEmail()
                    val toast = Toast.makeText(this@MainActivity, "未找到邮箱应用，已复制邮箱地址至剪贴板", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
            negativeButton(text = "复制邮箱地址") {
                copyEmail()
                val toast = Toast.makeText(this@MainActivity, "邮箱地址已复制到剪贴板", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    private fun copyEmail() {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", getString(R.string.email)))
    }

    private fun checkLatestVersion() {
        val query = BmobQuery<Version>()
        // Ordering by versionCode descending with a limit of one returns the single newest record.
        query.setLimit(1)
        query.order("-versionCode")
        query.findObjects(object : FindListener<Version>() {
            override fun done(list: MutableList<Version>?, e: BmobException?) {
                if (e == null) {
                    if (list != null && list.isNotEmpty()) {
                        latestVersion = list[0]
                    }
                } else {
                    Log.e("CalendarWidgetUpdate", e.toString())
                }
                // Runs on both success and error, so the status text is always filled in; after an
                // error it shows the installed version as latest.
                updateVersionStatusView()
            }
        })
    }

    /**
     * Compares backend and installed versionCode: for example, installed 5 and remote 7 shows the
     * new-version text and tag icon and sets hasUpdate, while remote 5 or lower falls through to
     * the up-to-date text.
     */
    private fun updateVersionStatusView() {
        val versionCode = App.getAppVersion().versionCode
        val versionName = App.getAppVersion().versionName
        val version = this.latestVersion
        if (version != null) {
            if (version.versionCode > versionCode!!) {
                tvVersionStatus.text = "发现新版本${version.versionName}可更新"
                tvVersionLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, resources.getDrawable(R.drawable.ic_tag_new), null)
                tvVersionLabel.compoundDrawablePadding = dimen(R.dimen.dp_8)
                hasUpdate = true
                // Returning here skips the up-to-date text below.
                return
            }
        }

        tvVersionStatus.text = "${versionName} 已是最新版本"
    }

    /**
     * StateListener callbacks let other code switch the content area when the widget list becomes
     * empty or non-empty.
     */
    override fun showEmptyState() {
        showContent(false)
    }

    override fun showWidgetsState() {
        showContent(true)
    }

    /**
     * replace discards whichever fragment is currently in flContent, so repeated calls never stack
     * fragments.
     */
    private fun showContent(show: Boolean) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (show) {
            fragmentTransaction.replace(R.id.flContent, WidgetsFragment.newInstance())
        } else {
            fragmentTransaction.replace(R.id.flContent, EmptyWidgetFragment.Companion.newInstance())
        }
        fragmentTransaction.commit()
    }

    private fun promptUpdate(latestVersion: Version) {
        MaterialDialog(this).show {
            title(text = "发现新版本 ${latestVersion.versionName}")
            message(text = latestVersion.updateInfo)
            positiveButton(text = "前往应用市场") {
                launchMarket("xyz.zenvidex.shbwidget", "com.coolapk.market")
            }
            negativeButton(text = "暂不更新")
        }
    }

    /**
     * Targets the given market package directly; setPackage restricts resolution to that one app,
     * so if it is not installed the generic path runs.
     */
    private fun launchMarket(appId: String, marketPackage: String) {
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appId"))
        marketIntent.setPackage(marketPackage)
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (marketIntent.resolveActivity(packageManager) != null) {
            startActivity(marketIntent)
        } else {
            openAppMarket()
        }
    }

    /**
     * Second fallback: any app declaring the app-market category, then the backend's download URL
     * in a viewer, and finally a toast telling the user to update through the market.
     */
    private fun openAppMarket() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_APP_MARKET)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            if (latestVersion?.downloadUrl?.isNotEmpty() == true) {
                val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse(latestVersion?.downloadUrl))
                startActivity(marketIntent)
            } else {
                Toast.makeText(this, "请前往酷安应用市场更新", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
    }
}
