/*
 * Runs the setup screen for a home-screen widget: it reads the widget id from the launching
 * intent, fills the form from any config stored in WidgetStore, and checks each entered user ID
 * against ShBService before confirming. Lookups run off the main thread, update the shared userId
 * and idValid fields, and flip in the found user's avatar. On confirm, the form is checked in
 * order (ID present, ID verified, title present, color set). The result is written into a
 * ShBConfig and passed to a ShBRenderer created once, together with the loading dialog built in
 * onCreate.
 */
package xyz.zenvidex.shbwidget.ui.shb

import android.animation.Animator
import android.animation.ObjectAnimator
import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.checkbox.checkBoxPrompt
import com.afollestad.materialdialogs.checkbox.isCheckPromptChecked
import com.afollestad.materialdialogs.color.colorChooser
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.mingle.widget.ShapeLoadingDialog
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.shb_activity_configuration.*

import retrofit2.HttpException

import xyz.zenvidex.shbwidget.R
import xyz.zenvidex.shbwidget.data.network.api.ShBService
import xyz.zenvidex.shbwidget.db.ShBConfig
import xyz.zenvidex.shbwidget.db.WidgetStore
import xyz.zenvidex.shbwidget.entity.ShanbayUser
import xyz.zenvidex.shbwidget.updater.ShBRenderer
import xyz.zenvidex.shbwidget.updater.WidgetUpdater
import xyz.zenvidex.shbwidget.util.CircleImageTransformation
import xyz.zenvidex.shbwidget.util.GuidePreferences

class ShBConfigActivity : AppCompatActivity(), View.OnClickListener {
    private var config: ShBConfig? = null
    /**
     * Reset to false at the start of every lookup and set true only when a lookup succeeds, so it
     * always refers to the most recently requested ID.
     */
    private var idValid: Boolean = false
    private var userId: String? = null
    private var title: String? = null
    private var color = Color.parseColor("#FF1F896E")
    private val repository = ShBService.factory.createService()

    /**
     * Tracks which avatar view is showing, so the next avatar loads into the hidden view before
     * the flip.
     */
    private var showingUser = false

    /**
     * Stays null when the intent has no extras, and confirm then fails at appWidgetId!!.
     */
    private var appWidgetId: Int? = null

    private val prefHelper by lazy { GuidePreferences(this) }

    private lateinit var gradientDrawable: GradientDrawable

    /**
     * Built lazily on the first confirm from the config at that moment, then reused by later
     * confirms.
     */
    private var widgetUpdater: WidgetUpdater? = null
    private var loadingDialog: ShapeLoadingDialog? = null
    lateinit var appWidgetManager: AppWidgetManager

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.shb_activity_configuration)


        findViewById<RelativeLayout>(R.id.rlSelectColor).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.btnConfirm).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.btnExit).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.rlContent).setOnClickListener(this)

        val oval = findViewById<View>(R.id.shapeOvalView)
        // Assumes the oval view's background is a GradientDrawable; any other drawable throws a
        // ClassCastException here.
        gradientDrawable = oval.background as GradientDrawable

        // 点击屏幕，收起键盘

        rlContent.setOnTouchListener { _, _ ->
            clearFocus()
            // Returning false leaves the touch unconsumed, so the layout's normal handling still
            // runs after the focus change.
            false
        }

        // Losing focus is what triggers a lookup; loadChangedUserInfo skips blank or unchanged
        // IDs.
        etId.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val etInput = findViewById<TextInputEditText>(R.id.etId)
                val id = etInput.text.toString()
                loadChangedUserInfo(id)
            }
        }


        val extras = intent.extras
        if (extras != null) {
            appWidgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }
        // getInt with the standard key returns INVALID_APPWIDGET_ID when the key is absent, so the
        // "app_id" extra is tried next. Bundle.getInt gives 0 if that key is missing too.
        if (appWidgetId == null || appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            appWidgetId = extras?.getInt("app_id")
        }

        appWidgetId?.let { id ->
            val widget = WidgetStore.INSTANCE.getWidget(id)

            if (widget != null) {
                config = widget.config
                config?.let {
                    // userId is set before loadUserInfo, so the later focus-loss check sees the
                    // stored ID as unchanged and does not query it again.
                    userId = it.userId
                    title = it.title
                    color = it.color

                    etId.setText(it.userId)
                    etTitle.setText(it.title)

                    gradientDrawable.setColor(it.color)

                    loadUserInfo(it.userId)
                }

            } else {
                // 自动弹出键盘，输入扇贝ID
                etId.post {
                    etId.requestFocus()
                }
            }
        }

        // The guide appears only for a widget with no stored config, and only until the user
        // chooses to hide it.
        if (!prefHelper.isGuideHidden && config == null)
            showGuide()


        // Built after the form is filled and handed to ShBRenderer on confirm.
        loadingDialog = ShapeLoadingDialog.Builder(this)
            .loadText("加载中...")
            .build()
    }

    private fun showGuide() { // 弹框显示设置指南
        MaterialDialog(this).show {
            title(R.string.guide)
            message(
                text = """
            扇贝ID：
            打开扇贝APP->"我的"，头像右侧即可看到如"扇贝ID：abcxyz"

            标题：
            将在小部件上方显示,比如："扇贝打卡"

            颜色：
            小部件中已打卡部分小方块的颜色
        """.trimIndent()
            )
            checkBoxPrompt(R.string.guide_no_notify) {
            }
            // The "don't remind" choice is saved only when the positive button is pressed;
            // dismissing the dialog any other way keeps the guide enabled.
            positiveButton(R.string.guide_confirm) { dialog ->
                prefHelper.isGuideHidden = dialog.isCheckPromptChecked()
            }

        }

    }

    override fun onClick(v: View?) {

        // Matches by comparing the clicked view with each findViewById result. A click on
        // rlContent matches no branch and does nothing.
        when (v) {
            findViewById<RelativeLayout>(R.id.rlSelectColor) -> {
                clearFocus()
                showColorPicker()
            }
            findViewById<MaterialButton>(R.id.btnConfirm) -> { // 确认
                confirm()
            }
            findViewById<MaterialButton>(R.id.btnExit) -> { // 退出
                finish()
            }


        }


    }

    private fun confirm() { // 确认按钮
        val id = etId.text.toString()
        // An ID edited since its last lookup is looked up now, as leaving the field does.
        loadChangedUserInfo(id)
        // userId is overwritten here even if loadChangedUserInfo skipped the lookup, so the checks
        // below always run on the text currently in the field.
        userId = id
        title = etTitle.text.toString()
        if (TextUtils.isEmpty(userId)) {
            Toast.makeText(this, "请填写扇贝ID", Toast.LENGTH_SHORT).show()
            return
        }
        // idValid only becomes true after a successful lookup of this ID, so confirming before the
        // lookup returns is rejected even when the ID is correct.
        if (!idValid) {
            Toast.makeText(this, "请填写正确的扇贝ID", Toast.LENGTH_SHORT).show()
            return
        }

        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show()
            return
        }
        if (color == 0) {
            Toast.makeText(this, "请选择颜色", Toast.LENGTH_SHORT).show()
            return
        }
        // An existing config is changed in place rather than replaced.
        if (config != null) {
            config!!.userId = userId
            config!!.title = title
            config!!.color = color
        } else {
            // The first argument is null and the last is 0. The `!!` operators are safe for userId
            // and title because of the checks above, but not for appWidgetId.
            config = ShBConfig(null, appWidgetId!!, userId!!, title!!, color, 0)
        }


        appWidgetManager = AppWidgetManager.getInstance(this)

        appWidgetId?.let {
            if (widgetUpdater == null) {
                // Created only once, so a second confirm reuses the renderer built around the
                // config from the first.
                widgetUpdater = ShBRenderer(config!!, loadingDialog)
            }
            widgetUpdater?.let { updater ->

                updater.update(this, it)
            }

        }

    }

    private fun loadChangedUserInfo(id: String) {
        // Example: entering "abc", leaving the field, then confirming with "abc" sends one
        // request. Changing it to "abd" sends another and resets idValid.
        if (id.isNotBlank() && id != userId) {
            userId = id
            loadUserInfo(id)
        }
    }

    private fun loadUserInfo(userId: String) { // 输入扇贝ID时，加载用户信息
        idValid = false
        // The request runs on the io scheduler and both callbacks run on the main thread, where
        // the views are touched.
        repository.getUser(userId)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                // A response for an older ID can arrive after a newer lookup has started and set
                // idValid to true, because responses are not matched to the current ID.
                applyUserInfo(true, it)

            }, { err: Throwable ->
                if (err is HttpException) {
                    // Only statuses 400–409 mark the ID as not found; other HTTP errors and
                    // non-HTTP failures leave the UI unchanged and the ID unverified.
                    if (err.code().toString().startsWith("40")) { // 40x
                        applyUserInfo(false, null)
                    }

                }

            })
    }

    private fun clearFocus() {
        // 转移焦点，隐藏键盘
        rlContent.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(rlContent.windowToken, 0)
    }

    private fun showColorPicker() { // 显示颜色选择器
        val colors = resources.getIntArray(R.array.colors)

        MaterialDialog(this).show {
            title(R.string.select_color)
            colorChooser(colors) { _, clr ->
                color = clr
                gradientDrawable.setColor(clr)
            }
            positiveButton(R.string.select_color_ok)
        }
    }

    private fun applyUserInfo(isValidId: Boolean, user: ShanbayUser?) { // 填充用户信息
        // Only the valid branch shows an avatar and name. On an invalid ID the previous avatar and
        // name stay on screen.
        idValid = isValidId
        if (idValid) {
            idInputLayout.error = ""
            user?.let {
                // Example: on the first success showingUser is false, so the avatar loads into
                // ivBack, ivLogo flips out and ivBack flips in. The flag then becomes true, so the
                // next success loads into ivLogo and flips back.
                if (showingUser) {
                    Picasso.get().load(it.avatarUrl).transform(CircleImageTransformation())
                        .into(ivLogo)

                    flipViews(ivBack, ivLogo)
                } else {
                    Picasso.get().load(it.avatarUrl).transform(CircleImageTransformation())
                        .into(ivBack)
                    flipViews(ivLogo, ivBack)

                }


                tvUserName.text = it.nickName
                tvUserName.visibility = View.VISIBLE //immediately display user name

                showingUser = !showingUser
            }

        } else {
            idInputLayout.error = "未查到该用户，请核对扇贝ID"
        }

    }

    /**
     * The whole flip lasts one second. view1 turns 0→90° in 500 ms, then the listener starts the
     * second 500 ms turn of view2 from -90° to 0°.
     */
    private fun flipViews(view1: View, view2: View) {
        val viewAnimator = ObjectAnimator.ofFloat(
            view1, "rotationY", 0f, 90f
        )
        val viewAnimator2 = ObjectAnimator.ofFloat(
            view2, "rotationY", -90f, 0f
        )

        viewAnimator.addListener(FlipAnimatorListener(view1, viewAnimator2, view2))
        viewAnimator.setDuration(500).start()
    }

    /**
     * Chains the two halves of a flip. When the first rotation ends, it hides the turned-away
     * view, starts the second rotation and makes the incoming view visible. The repeat, cancel and
     * start callbacks do nothing.
     */
    class FlipAnimatorListener(
        private val hideView: View,
        private val animator: ObjectAnimator,
        private val showView: View
    ) :
        Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {

        }

        override fun onAnimationEnd(animation: Animator?) {
            // Hiding the first view only after its rotation ends keeps it from showing beside the
            // incoming one while it is edge-on.
            hideView.visibility = View.GONE
            animator.setDuration(500).start()
            showView.visibility = View.VISIBLE
        }

        override fun onAnimationCancel(animation: Animator?) {

        }

        override fun onAnimationStart(animation: Animator?) {

        }

    }


}
