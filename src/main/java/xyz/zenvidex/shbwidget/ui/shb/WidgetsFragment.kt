/*
 * Shows the stored widgets in a two-column grid and opens a config screen when a card is tapped.
 * On view creation it reads the widget list from WidgetStore, hands it to WidgetsGridAdapter and
 * installs a click listener. onResume reads the store again and compares the result with the held
 * list. When a config screen returns RESULT_OK under request code 100, one entry is reloaded by
 * id. The held list is changed in place before the adapter is notified, and an empty store is
 * reported to the host through StateListener.
 */
package xyz.zenvidex.shbwidget.ui.shb

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.Serializable
import xyz.zenvidex.shbwidget.R
import xyz.zenvidex.shbwidget.db.Widget
import xyz.zenvidex.shbwidget.db.WidgetStore
import xyz.zenvidex.shbwidget.ui.MainActivity
import xyz.zenvidex.shbwidget.ui.StateListener
import xyz.zenvidex.shbwidget.ui.adapter.WidgetsGridAdapter
import xyz.zenvidex.shbwidget.ui.calendar.CalendarConfigActivity

class WidgetsFragment : Fragment() {
    private lateinit var rootView: View
    private lateinit var widgetGrid: RecyclerView
    /**
     * Set in onViewCreated and compared against each later read from the store; replaceWidgets and
     * refreshWidget rewrite this same list in place.
     */
    private var widgets: List<Widget>? = null
    private lateinit var widgetsAdapter: WidgetsGridAdapter
    private var callback: StateListener? = null
    private val cache: HashMap<*, *>? = null
    companion object {

        fun newInstance() =
            WidgetsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_widgets, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        widgetGrid = rootView.findViewById(R.id.widgetGridView)
        widgets = WidgetStore.INSTANCE.widgets
        widgetGrid.layoutManager = GridLayoutManager(activity,2)

        // activity is non-null here because the view is only created while the fragment is
        // attached.
        widgetsAdapter = WidgetsGridAdapter(widgets, activity!!)
        widgetsAdapter.setListener(object : WidgetsGridAdapter.OnWidgetClickListener {

            override fun onItemClick(appWidgetId: Int?, widgetType: Int) {
                // The card's widget type picks the config screen: 0 opens the ShB config and 1
                // opens the calendar config. Any other type does nothing.
                when (widgetType) {
                    0 -> {
                        val intent = Intent(activity, ShBConfigActivity::class.java).apply {
                            putExtra(
                                "app_id",
                                appWidgetId as Serializable?
                            )
                        }
                        // Both config screens use request code 100, so onActivityResult handles
                        // their results the same way.
                        startActivityForResult(intent, 100)
                    }

                    1 -> {
                        val intent = Intent(activity, CalendarConfigActivity::class.java).apply {
                            putExtra("app_id", appWidgetId as Serializable?)
                        }
                        startActivityForResult(intent, 100)
                    }
                }
            }
        }
        )

        widgetGrid.adapter = widgetsAdapter
    }

    override fun onResume() {
        super.onResume()
        val latest = WidgetStore.INSTANCE.widgets
        refreshIfChanged(widgets, latest)
    }

    // 处理配置页回传后的刷新操作。
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK)
            {
                var id: Int = -1
                if(data != null) {
                    id = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,-1)
                }
                // The default of -1 stands for a result without a widget id; only positive ids
                // lead to the toast and the single-item refresh.
                if(id > 0)
                {
                    activity?.let {
                        Toast.makeText(it, "修改成功", Toast.LENGTH_SHORT).show()
                    }
                    refreshWidget(id)
                }
            }
        }
    }



    private fun refreshIfChanged(old: List<Widget>?, new: List<Widget>?) {
        // A null or empty read only signals the empty state; the held list and the grid stay as
        // they are.
        if (new.isNullOrEmpty()) {
            callback?.showEmptyState()
            return
        }

        val oldSize = old?.size ?: 0
        val newSize = new.size

        // A size change, for example 2 held against 3 read, always rebuilds the whole grid.
        if (newSize != oldSize) {
            replaceWidgets(new)
            return
        }

        // With equal sizes, ids from both lists are merged: held ids 1,2 and read ids 2,3 give the
        // set 1,2,3 of size 3, which differs from 2, so the grid is rebuilt. When the ids match,
        // entries whose other fields changed keep their held values.
        val ids = HashSet<Int>()
        new.forEach { ids.add(it.appWidgetId) }
        old?.forEach { ids.add(it.appWidgetId) }
        if (ids.size != newSize) {
            replaceWidgets(new)
        }
    }

    private fun replaceWidgets(new: List<Widget>) {
        (widgets as ArrayList<Widget>).clear()
        (widgets as ArrayList<Widget>).addAll(new)
        // The list is replaced in place, so a full data-set notification is what makes the grid
        // redraw.
        widgetsAdapter.notifyDataSetChanged()
    }

    private fun refreshWidget(widgetId: Int) {
        val updated = WidgetStore.INSTANCE.getWidget(widgetId)
        widgets?.let { list ->
            val count = list.indices
            // Every entry with the matching id is replaced and redrawn by its position; if the
            // store returns null for the id, the entry is left as it is.
            for (i in count) {
                if (list[i].appWidgetId != widgetId) {
                    continue
                }
                if (updated != null) {
                    (widgets as ArrayList<Widget>)[i] = updated
                    widgetsAdapter.notifyItemChanged(i)
                }
            }
        }
    }

    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // With any other host, callback stays null and empty-state signals are dropped.
        if (context is MainActivity) {
            callback = context
        }
    }
}
