package tw.dorlenor.com.a703.driver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the device's part for the app under Robolectric: starts activities the way Android would
 * (results, finish(), back), lets the main looper and the app's background threads settle after
 * each action, and prints what is on the screen. Used by the start command (run-app) through
 * {@link AppDriverMain} and by the tests.
 */
public class AppDriver {
    /** One activity of the back stack with the request code it was started for (-1: none). */
    static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final Set<Thread> baseline = Thread.getAllStackTraces().keySet();
    private final PrintStream out;
    private int toastsSeen = 0;
    private final List<String> outside = new ArrayList<>();

    public AppDriver(PrintStream out) {
        this.out = out;
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The intents that left the app (a browser, a call, a share) since the last call. */
    public List<String> takeOutside() {
        List<String> r = new ArrayList<>(outside);
        outside.clear();
        return r;
    }

    public Activity launch(Class<? extends Activity> cls, Intent intent) {
        if (intent == null) intent = new Intent();
        intent.setComponent(new ComponentName(app(), cls));
        open(intent, null, -1);
        settle(20000);
        return top();
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            outside.add("activity not in the app: " + intent);
            return;
        }
        Activity prev = top();
        if (prev != null) stack.get(stack.size() - 1).controller.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(new Entry(c, caller, requestCode));
        c.setup();
        if (prev != null && !prev.isFinishing()) {
            for (Entry e : stack) if (e.controller.get() == prev) e.controller.stop();
        }
    }

    /** Lets the app run until its main looper and its own threads are quiet (or maxMs passed). */
    public void settle(long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 4) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = follow();
            if (!moved && !busy()) quiet++;
            else quiet = 0;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    private boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            Thread.State s = t.getState();
            // Threads older than this driver count only while they run the app's code (its pools outlive a test).
            if (t == Thread.currentThread() || t.isDaemon() || baseline.contains(t) && !appCode(e.getValue())) continue;
            if (s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED || s == Thread.State.TIMED_WAITING) {
                return true;
            }
        }
        return false;
    }

    private static boolean appCode(StackTraceElement[] stack) {
        for (StackTraceElement f : stack) {
            if (f.getClassName().startsWith("tw.dorlenor.") || f.getClassName().startsWith("com.bellero.")) return true;
        }
        return false;
    }

    /** Starts the activities the app asked for, and closes the finished ones. */
    private boolean follow() {
        boolean moved = false;
        Map<Intent, Object[]> forResult = new IdentityHashMap<>();
        for (Entry e : new ArrayList<>(stack)) {
            ShadowActivity sa = shadowOf(e.controller.get());
            ShadowActivity.IntentForResult r;
            while ((r = sa.getNextStartedActivityForResult()) != null) {
                forResult.put(r.intent, new Object[]{e.controller.get(), r.requestCode});
            }
        }
        List<Intent> started = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app()).getNextStartedActivity()) != null) started.add(i);
        for (Intent fr : forResult.keySet()) if (!containsSame(started, fr)) started.add(fr);
        for (Intent intent : started) {
            Object[] fr = forResult.get(intent);
            ComponentName cn = intent.getComponent();
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                // The app targets SDK 25: its permissions are granted when it is installed.
                String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                shadowOf(app()).grantPermissions(names);
                Activity who = fr == null ? top() : (Activity) fr[0];
                who.onRequestPermissionsResult(fr == null ? 0 : (Integer) fr[1], names, new int[names.length]);
                moved = true;
                continue;
            }
            if (cn == null || !cn.getPackageName().equals(app().getPackageName()) && classMissing(cn)) {
                outside.add(describe(intent));
            } else {
                open(intent, fr == null ? top() : (Activity) fr[0], fr == null ? -1 : (Integer) fr[1]);
            }
            moved = true;
        }
        for (int k = stack.size() - 1; k >= 0; k--) {
            Entry e = stack.get(k);
            Activity a = e.controller.get();
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            boolean wasTop = k == stack.size() - 1;
            stack.remove(k);
            if (!a.isDestroyed()) {
                e.controller.pause().stop().destroy();
            }
            if (e.requestCode >= 0 && e.caller != null && !e.caller.isDestroyed()) {
                ShadowActivity sa = shadowOf(a);
                shadowOf(e.caller).callOnActivityResult(e.requestCode, sa.getResultCode(), sa.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                Entry t = stack.get(stack.size() - 1);
                if (!t.controller.get().isFinishing()) t.controller.restart().resume();
            }
            moved = true;
        }
        return moved;
    }

    private static boolean containsSame(List<Intent> list, Intent x) {
        for (Intent i : list) if (i == x) return true;
        return false;
    }

    private static boolean classMissing(ComponentName cn) {
        try {
            Class.forName(cn.getClassName());
            return false;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }

    private static String describe(Intent intent) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && inner != null) {
            return "chooser: " + describe(inner);
        }
        StringBuilder b = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) b.append(' ').append(intent.getData());
        if (intent.getExtras() != null) {
            for (String k : intent.getExtras().keySet()) b.append(' ').append(k).append('=').append(intent.getExtras().get(k));
        }
        return b.toString();
    }

    // ---- finding views -------------------------------------------------------------------

    private List<View> roots() {
        List<View> r = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int k = dialogs.size() - 1; k >= 0; k--) {
            Dialog d = dialogs.get(k);
            if (d.isShowing() && d.getWindow() != null) r.add(d.getWindow().getDecorView());
        }
        if (top() != null) r.add(top().getWindow().getDecorView());
        return r;
    }

    /** A view by its id name, or by its text when the target is written in quotes; ID#N is the N-th view with that id. */
    public View find(String target) {
        int[] nth = {1};
        int hash = target.lastIndexOf('#');
        if (!target.startsWith("\"") && hash > 0) {
            nth[0] = Integer.parseInt(target.substring(hash + 1));
            target = target.substring(0, hash);
        }
        for (View root : roots()) {
            View v = find(root, target, nth);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + target + " on the screen");
    }

    private View find(View v, String target) {
        return find(v, target, new int[]{1});
    }

    private View find(View v, String target, int[] nth) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (matches(v, target) && --nth[0] == 0) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) {
                View f = find(g.getChildAt(k), target, nth);
                if (f != null) return f;
            }
        }
        return null;
    }

    private boolean matches(View v, String target) {
        if (target.startsWith("\"")) {
            String text = target.replace("\"", "");
            return v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text);
        }
        return v.getId() != View.NO_ID && target.equals(idName(v));
    }

    private String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    // ---- actions -----------------------------------------------------------------------------

    public void tap(String target) {
        View v = null;
        try {
            v = find(target);
        } catch (IllegalArgumentException notShown) {
            if (!tapRow(target)) throw notShown;
        }
        if (v != null) click(v, null, -1, null);
        settle(20000);
    }

    /** Clicks v as a finger would: the nearest own click listener, else the list row it is in. */
    private static void click(View v, AdapterView<?> list, int pos, View row) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
            if (c == row || c.getParent() instanceof AdapterView) {
                if (list == null) {
                    list = (AdapterView<?>) c.getParent();
                    pos = list.getPositionForView(c);
                }
                list.performItemClick(c, pos, list.getAdapter().getItemId(pos));
                return;
            }
        }
        v.performClick();
    }

    /** Taps the row (of any list on the screen) that shows the text, scrolled into view or not. */
    private boolean tapRow(String target) {
        for (View root : roots()) {
            for (AdapterView<?> list : lists(root, new ArrayList<>())) {
                Adapter ad = list.getAdapter();
                for (int k = 0; ad != null && k < ad.getCount(); k++) {
                    View row = ad.getView(k, null, list);
                    View v = find(row, target);
                    if (v != null) {
                        click(v, list, k, row);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static List<AdapterView<?>> lists(View v, List<AdapterView<?>> found) {
        if (v.getVisibility() != View.VISIBLE) return found;
        if (v instanceof AdapterView) found.add((AdapterView<?>) v);
        else if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) lists(((ViewGroup) v).getChildAt(k), found);
        }
        return found;
    }

    public void longTap(String target) {
        find(target).performLongClick();
        settle(20000);
    }

    public void type(String target, String text) {
        View v = find(target);
        ((EditText) v).setText(text);
        settle(5000);
    }

    public void item(String target, int n) {
        View v = find(target);
        if (v instanceof Spinner) {
            ((Spinner) v).setSelection(n);
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter adapter = list.getAdapter();
            View row = adapter.getView(n, null, list);
            list.performItemClick(row, n, adapter.getItemId(n));
        } else if (v instanceof ViewPager) {
            ((ViewPager) v).setCurrentItem(n);
        } else if (v instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) v;
            r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            r.layout(0, 0, 1080, 1920);
            r.findViewHolderForAdapterPosition(n).itemView.performClick();
        } else {
            throw new IllegalArgumentException(target + " has no items");
        }
        settle(20000);
    }

    public void back() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int k = dialogs.size() - 1; k >= 0; k--) {
            if (dialogs.get(k).isShowing()) {
                dialogs.get(k).onBackPressed();
                settle(20000);
                return;
            }
        }
        if (top() != null) top().onBackPressed();
        settle(20000);
    }

    public void dialog(String buttonText) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int k = dialogs.size() - 1; k >= 0; k--) {
            Dialog d = dialogs.get(k);
            if (!d.isShowing()) continue;
            View b = find(d.getWindow().getDecorView(), "\"" + buttonText + "\"");
            if (b != null) {
                b.performClick();
                settle(20000);
                return;
            }
        }
        throw new IllegalArgumentException("no dialog button " + buttonText);
    }

    public void menu(String item) {
        Activity a = top();
        Menu m = shadowOf(a).getOptionsMenu();
        if (m == null) throw new IllegalArgumentException("no options menu");
        for (int k = 0; k < m.size(); k++) {
            MenuItem mi = m.getItem(k);
            String idName = mi.getItemId() == 0 ? "" : a.getResources().getResourceEntryName(mi.getItemId());
            if (item.equals(idName) || item.equals(String.valueOf(mi.getTitle()))) {
                a.onOptionsItemSelected(mi);
                settle(20000);
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + item);
    }

    public void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        settle(20000);
    }

    /** Starts an activity of the app, or runs a service of the app with the intent. */
    public void start(Class<?> cls, Intent intent) throws Exception {
        intent.setComponent(new ComponentName(app(), cls));
        if (Activity.class.isAssignableFrom(cls)) {
            open(intent, null, -1);
        } else if (IntentService.class.isAssignableFrom(cls)) {
            IntentService s = Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().get();
            Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            m.setAccessible(true);
            m.invoke(s, intent);
        } else if (Service.class.isAssignableFrom(cls)) {
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            ((BroadcastReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(app(), intent);
        }
        settle(20000);
    }

    public void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream f = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
    }

    // ---- printing ----------------------------------------------------------------------------

    /** What a person sees: the activity, its visible views, list rows, dialogs, toasts. */
    public String screen() {
        StringBuilder b = new StringBuilder();
        Activity a = top();
        if (killed()) return "== (the app's process has ended)\n";
        b.append("== ").append(a == null ? "(no activity: the app has closed)" : a.getClass().getName()).append('\n');
        if (a != null) print(a.getWindow().getDecorView(), 1, b);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!d.isShowing() || d.getWindow() == null) continue;
            b.append("-- dialog\n");
            print(d.getWindow().getDecorView(), 1, b);
        }
        List<Toast> toasts = shadowOf(app()).getShownToasts();
        for (int k = toastsSeen; k < toasts.size(); k++) {
            b.append("-- toast: ").append(toastText(toasts.get(k))).append('\n');
        }
        toastsSeen = toasts.size();
        for (String o : takeOutside()) b.append("-- started outside the app: ").append(o).append('\n');
        return b.toString();
    }

    private static String toastText(Toast toast) {
        try {
            java.lang.reflect.Field f = ShadowToast.class.getDeclaredField("text");
            f.setAccessible(true);
            Object text = f.get(org.robolectric.shadow.api.Shadow.extract(toast));
            return text != null ? text.toString() : texts(toast.getView());
        } catch (ReflectiveOperationException e) {
            return texts(toast.getView());
        }
    }

    private void print(View v, int depth, StringBuilder b) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : null;
        if (v instanceof android.webkit.WebView) text = "page " + ((android.webkit.WebView) v).getUrl();
        boolean show = id != null || (text != null && !text.isEmpty());
        if (show) {
            indent(b, depth).append(id == null ? "-" : id).append("  ").append(v.getClass().getSimpleName());
            if (text != null && !text.isEmpty()) b.append("  \"").append(text.replace('\n', ' ')).append('"');
            if (v instanceof CompoundButton) b.append(((CompoundButton) v).isChecked() ? "  [x]" : "  [ ]");
            b.append('\n');
        }
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter ad = list.getAdapter();
            if (ad != null) {
                int n = Math.min(ad.getCount(), 40);
                for (int k = 0; k < n; k++) {
                    String row;
                    try {
                        row = texts(ad.getView(k, null, list));
                    } catch (RuntimeException e) {
                        row = "(row not drawn: " + e + ")";
                    }
                    indent(b, depth + 1).append("row ").append(k).append(": ").append(row).append('\n');
                }
            }
            return;
        }
        if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
            indent(b, depth + 1).append("page ").append(((ViewPager) v).getCurrentItem() + 1).append(" of ")
                    .append(((ViewPager) v).getAdapter().getCount()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) print(g.getChildAt(k), show ? depth + 1 : depth, b);
        }
    }

    private static StringBuilder indent(StringBuilder b, int depth) {
        for (int k = 0; k < depth; k++) b.append("  ");
        return b;
    }

    /** The texts of a view and its children, joined. */
    public static String texts(View v) {
        List<String> parts = new ArrayList<>();
        collect(v, parts);
        return String.join(" | ", parts);
    }

    private static void collect(View v, List<String> parts) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (!t.isEmpty()) parts.add(t.replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), parts);
        }
    }

    // ---- scripts -----------------------------------------------------------------------------

    /** Runs one script line; returns false at the end of the script. */
    public boolean run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return true;
        out.println("> " + line);
        List<String> w = words(line);
        String verb = w.get(0);
        switch (verb) {
            case "tap": tap(w.get(1)); break;
            case "longtap": longTap(w.get(1)); break;
            case "type": type(w.get(1), w.size() > 2 ? w.get(2).replace("\"", "") : ""); break;
            case "item": item(w.get(1), Integer.parseInt(w.get(2))); break;
            case "back": back(); break;
            case "dialog": dialog(w.get(1).replace("\"", "")); break;
            case "menu": menu(w.get(1).replace("\"", "")); break;
            case "broadcast": broadcast(intent(new Intent(w.get(1)), w)); break;
            case "start": start(Class.forName(className(w.get(1))), intent(new Intent(), w)); break;
            case "wait": settle(Long.parseLong(w.get(1))); waitFor(Long.parseLong(w.get(1))); break;
            case "shot": shot(w.get(1)); out.println("saved " + w.get(1)); return true;
            case "screen": break;
            case "quit": return false;
            default: out.println("unknown action: " + verb); return true;
        }
        out.print(screen());
        return !killed();
    }

    /** Whether the app ended its own process (the exit confirm does). */
    public boolean killed() {
        return org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid());
    }

    private void waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) settle(Math.max(1, end - System.currentTimeMillis()));
    }

    private String className(String name) {
        return name.contains(".") && !name.startsWith(".") ? name : app().getPackageName() + (name.startsWith(".") ? "" : ".") + name;
    }

    private static Intent intent(Intent i, List<String> w) {
        for (int k = 2; k < w.size(); k++) {
            String[] kv = w.get(k).split("=", 2);
            if (kv.length == 2) i.putExtra(kv[0], kv[1].replace("\"", ""));
        }
        return i;
    }

    /** Splits a line into words; text in quotes stays one word (with its quotes). */
    static List<String> words(String line) {
        List<String> w = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (char ch : line.toCharArray()) {
            if (ch == '"') quoted = !quoted;
            if (ch == ' ' && !quoted) {
                if (cur.length() > 0) w.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(ch);
            }
        }
        if (cur.length() > 0) w.add(cur.toString());
        return w;
    }

    /** Reads actions from the reader until its end or "quit", printing the screen after each. */
    public void runScript(BufferedReader in) throws Exception {
        String line;
        while ((line = in.readLine()) != null) {
            try {
                if (!run(line)) break;
            } catch (Exception | AssertionError e) {
                out.println("!! " + e);
            }
        }
    }

    static BufferedReader reader(String file) throws Exception {
        return new BufferedReader(file == null || file.isEmpty()
                ? new InputStreamReader(System.in, "UTF-8")
                : new InputStreamReader(new java.io.FileInputStream(file), "UTF-8"));
    }
}
