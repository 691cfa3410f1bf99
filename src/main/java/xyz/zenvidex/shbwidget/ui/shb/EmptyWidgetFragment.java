/*
 * Provides the main screen's empty state. Tapping the tip opens a dialog that explains how to add
 * widgets from the launcher. On each resume, the fragment checks the widget store and asks its
 * host to switch to the widgets state once any widget exists. A host is recorded only when the
 * fragment is attached to MainActivity, so otherwise resuming changes nothing.
 */
package xyz.zenvidex.shbwidget.ui.shb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;
import java.util.List;

import kotlin.text.StringsKt;

import xyz.zenvidex.shbwidget.R;
import xyz.zenvidex.shbwidget.db.Widget;
import xyz.zenvidex.shbwidget.db.WidgetStore;
import xyz.zenvidex.shbwidget.ui.MainActivity;
import xyz.zenvidex.shbwidget.ui.StateListener;

public final class EmptyWidgetFragment extends Fragment {
    private View rootView;
    private StateListener host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_empty, container, false);
        this.rootView = view;
        View root = this.rootView;

        root.findViewById(R.id.tvCreateTip).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                EmptyWidgetFragment.this.showCreateWidgetGuide();
            }
        });
        root = this.rootView;

        return root;
    }

    private final void showCreateWidgetGuide() {
        FragmentActivity activity = this.getActivity();
        // The guide needs an attached activity to build the dialog; calling this while detached
        // throws.
        if (activity == null) {
            throw new NullPointerException();
        }

        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(null, "创建桌面小部件");
        // trimIndent removes the common leading spaces and the blank first and last lines of the
        // raw text, so the numbered steps start at the left margin.
        dialog.message(null,
                StringsKt.trimIndent("\n                1.回到系统桌面\n                2.长按或通过其他手势操作弹出小部件选择\n                3.找到Widget+应用，将需要的小部件拖入桌面\n                4.在配置页面进行相关操作\n\n                目前支持两种小部件：\n                1. 扇贝打卡\n                2. 即刻日历\n\n                赶紧去试试吧！\n            "),
                null);
        dialog.positiveButton(null, "我知道了", null);
        dialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only MainActivity becomes the host, and it is used through its StateListener interface;
        // any other context leaves host null.
        if (context instanceof MainActivity) {
            this.host = (StateListener)context;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        List<Widget> widgets = WidgetStore.INSTANCE.getWidgets();
        // A null or empty list keeps this empty state on screen. The check runs on every resume,
        // so returning after adding a widget triggers the switch.
        if (widgets != null && !widgets.isEmpty()) {
            StateListener listener = this.host;
            if (listener != null) {
                listener.showWidgetsState();
            }
        }

    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view map when the view hierarchy is torn down, so no views from the old
        // hierarchy remain in it.
        this.clearViewCache();
    }

    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }

        public static EmptyWidgetFragment newInstance() {
            return new EmptyWidgetFragment();
        }
    }

    public static final Companion Companion = new EmptyWidgetFragment.Companion();
}
