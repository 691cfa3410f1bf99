// Stand-in for the Bmob SDK (served by no registry). The cloud tables are held locally: the table
// of T is the file <T's simple name>.json, a JSON array of rows, in the folder that the system
// property bmob.tables names (default stubs/bmob). A row without createdAt was created when its
// table file was last written. The query orders the rows by one field ('-' first for descending),
// cuts them to the limit, and hands them to the listener on the main thread.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {

    private int limit = 100;
    private String order;

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    /**
     * Bmob also sorts by each field of a comma-separated list; here the whole string names one
     * field.
     */
    public void findObjects(final FindListener<T> listener) {
        List<T> rows = null;
        BmobException error = null;
        try {
            rows = find(listener);
        } catch (Exception e) {
            error = new BmobException("query failed: " + e.getMessage(), e);
        }
        final List<T> result = rows;
        final BmobException failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, failure);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<T> find(FindListener<T> listener) throws Exception {
        Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        File table = new File(System.getProperty("bmob.tables", "stubs/bmob"), type.getSimpleName() + ".json");
        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(table.lastModified()));
        List<JsonObject> found = new ArrayList<>();
        try (Reader reader = new FileReader(table)) {
            for (JsonElement row : new JsonParser().parse(reader).getAsJsonArray()) {
                JsonObject object = row.getAsJsonObject();
                if (!object.has("createdAt")) {
                    object.addProperty("createdAt", created);
                }
                found.add(object);
            }
        }
        if (order != null && !order.isEmpty()) {
            final boolean descending = order.startsWith("-");
            final String field = descending ? order.substring(1) : order;
            Comparator<JsonObject> byField = new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return compareValues(a.get(field), b.get(field));
                }
            };
            found.sort(descending ? byField.reversed() : byField);
        }
        List<T> rows = new ArrayList<>();
        Gson gson = new Gson();
        for (JsonObject object : found.subList(0, Math.min(limit, found.size()))) {
            rows.add(gson.fromJson(object, type));
        }
        return rows;
    }

    /** Numbers compare by value, other values by their text; a missing value comes first. */
    private static int compareValues(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull() || b == null || b.isJsonNull()) {
            return Boolean.compare(a != null && !a.isJsonNull(), b != null && !b.isJsonNull());
        }
        if (a instanceof JsonPrimitive && b instanceof JsonPrimitive
                && ((JsonPrimitive) a).isNumber() && ((JsonPrimitive) b).isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }
}
