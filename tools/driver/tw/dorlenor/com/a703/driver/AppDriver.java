/*
 * Drives the app's activities under Robolectric the way a device would, and prints the screen
 * after each scripted action. The actions (tap, type, form, pull, item, ...) find views through
 * roots(), which searches the top activity's dialogs first, then its popups, then its own window.
 * Each action ends with settle(), which pumps the main looper, runs follow() to start requested
 * activities and services and to close finished ones, and waits for the app's own threads. The
 * back stack lives in stack and top() reads its last entry, so an action that opens or finishes an
 * activity changes what the next find() sees. run() parses one script line, dispatches it and
 * prints screen(), which remembers the toasts and notifications it has already printed.
 */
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
import android.widget.DatePicker;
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
        /**
         * Owns the activity's lifecycle: open() creates the activity through it, and follow() and
         * closed() take it through pause, stop and destroy.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * The activity that gets onActivityResult when this one finishes with a requestCode of 0
         * or more; it is null for launch() and start().
         */
        final Activity caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * The back stack, oldest first, where the last entry is the screen shown. Only open() adds
     * entries, and only follow() and closed() remove them.
     */
    private final List<Entry> stack = new ArrayList<>();
    /** The threads that were there before the app ran (the host's, not the app's). */
    private static Set<Thread> baseline;
    private final PrintStream out;
    /**
     * How many toasts have already been printed; screen() prints only the toasts at this index or
     * later.
     */
    private int toastsSeen = 0;
    /** The notifications shown on the last screen, by tag/id: each one is printed when it is new or changed. */
    private Map<String, String> notesSeen = new java.util.HashMap<>();
    /**
     * Descriptions of intents that could not be handled inside the app; takeOutside() drains them
     * and screen() prints them.
     */
    private final List<String> outside = new ArrayList<>();

    public AppDriver(PrintStream out) {
        this.out = out;
        // Only the first driver in the JVM records the baseline, so threads started later by an
        // app are never taken for host threads; busy() still counts a baseline thread while its
        // stack is in the app's code.
        synchronized (AppDriver.class) {
            if (baseline == null) baseline = Thread.getAllStackTraces().keySet();
        }
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public Activity top() {
        // This is null when the stack is empty, for example after the last activity finished or
        // after closed().
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The intents that left the app (a browser, a call, a share) since the last call. */
    public List<String> takeOutside() {
        // The list is copied before it is cleared, so the caller's result is not emptied by a
        // later call.
        List<String> r = new ArrayList<>(outside);
        outside.clear();
        return r;
    }

    public Activity launch(Class<? extends Activity> cls, Intent intent) {
        if (intent == null) intent = new Intent();
        // The component is always set from cls, whatever the intent held before.
        intent.setComponent(new ComponentName(app(), cls));
        // There is no caller and the request code is -1, so finishing this activity never delivers
        // a result.
        open(intent, null, -1);
        settle(20000);
        return top();
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> cls;
        try {
            // An intent that names a class missing from the classpath cannot be built into an
            // activity, so it is recorded as leaving the app and the stack is not changed.
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            outside.add("activity not in the app: " + intent);
            return;
        }
        Activity prev = top();
        // The current top is paused before the new activity is built and set up, which keeps
        // Android's order of pausing the old screen before the new one is created.
        if (prev != null) stack.get(stack.size() - 1).controller.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(new Entry(c, caller, requestCode));
        // setup() takes the new activity through create, start, postCreate and resume and makes it
        // visible.
        c.setup();
        // The previous activity is stopped only after the new one is up, and not at all if it is
        // already finishing, because follow() destroys it then. The entry is found by identity,
        // since prev is no longer the last entry.
        if (prev != null && !prev.isFinishing()) {
            for (Entry e : stack) if (e.controller.get() == prev) e.controller.stop();
        }
    }

    /** Lets the app run until its main looper and its own threads are quiet (or maxMs passed). */
    public void settle(long maxMs) {
        // Two clocks are used here. end is wall time, so settle returns after at most about maxMs
        // real milliseconds. clock is the looper's uptime at the start, which limits waiting for a
        // background message to one second of that uptime.
        long end = System.currentTimeMillis() + maxMs;
        long clock = android.os.SystemClock.uptimeMillis();
        // Four quiet rounds in a row end the wait, about 100 ms of wall time at 25 ms per round;
        // any round with activity sets the count back to zero.
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 4) {
            // The task list is refreshed every round, so the app sees the current top activity as
            // it changes.
            tasks();
            shadowOf(Looper.getMainLooper()).idle();
            // follow() reports whether it started, ran or closed anything. Such a round is never
            // quiet, so the loop keeps going while the app moves between screens.
            boolean moved = follow();
            // A background looper's message due soon waits for the clock, for a second of it at most.
            if (!moved && !busy() && !(backgroundDue() && android.os.SystemClock.uptimeMillis() - clock < 1000)) quiet++;
            else quiet = 0;
            try {
                // The real sleep gives background threads, such as network calls and pools, time
                // to run. idleFor then moves the main looper's clock by the same 25 ms, so delayed
                // main-thread messages come due as wall time passes.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once, even if the app is still working.
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    /** The device's task list: the app's top activity while it has one open. */
    private void tasks() {
        // Sets the shadow's task list, so code that asks ActivityManager for its running tasks
        // finds the app's top activity, or no task once the stack is empty.
        android.app.ActivityManager am = (android.app.ActivityManager) app().getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningTaskInfo> list = new ArrayList<>();
        if (top() != null) {
            android.app.ActivityManager.RunningTaskInfo info = new android.app.ActivityManager.RunningTaskInfo();
            info.topActivity = top().getComponentName();
            list.add(info);
        }
        shadowOf(am).setTasks(list);
    }

    private boolean busy() {
        // A thread counts as busy when it is RUNNABLE, BLOCKED or TIMED_WAITING, so one that
        // sleeps or polls with a timeout keeps settle waiting. Some threads never count: WAITING
        // ones, the calling thread, pool workers parked in getTask, and host or daemon threads
        // whose stack is outside the app's code.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t == Thread.currentThread() || idleWorker(e.getValue())
                    || (t.isDaemon() || baseline.contains(t)) && !runsApp(e.getValue())) continue;
            Thread.State s = t.getState();
            if (s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED || s == Thread.State.TIMED_WAITING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a background looper has a message due within a second (Picasso shows its finished
     * pictures after a 200 ms batch): its clock is the main looper's, which only settle moves on.
     */
    private static boolean backgroundDue() {
        // Every looper except the main one is checked. getWhen() is an uptime in ms, so a message
        // due at uptime 5400 counts once the clock reads 4400 or more.
        for (Looper l : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            android.os.Message m = l == Looper.getMainLooper() ? null : firstMessage(l.getQueue());
            if (m != null && m.getWhen() <= android.os.SystemClock.uptimeMillis() + 1000) return true;
        }
        return false;
    }

    /** The first message of a looper's queue (read as it stands: asking its thread could wait on it). */
    private static android.os.Message firstMessage(android.os.MessageQueue q) {
        try {
            // Reads the private head of the queue by reflection. If that field is not there, the
            // result is null and backgroundDue sees no message.
            java.lang.reflect.Field f = android.os.MessageQueue.class.getDeclaredField("mMessages");
            f.setAccessible(true);
            return (android.os.Message) f.get(q);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** A pool thread waiting for its next task. */
    private static boolean idleWorker(StackTraceElement[] stack) {
        for (StackTraceElement f : stack) {
            // Any frame of a method named getTask, in a class whose name ends in
            // ThreadPoolExecutor, marks the thread as idle, whatever package the executor is in.
            if (f.getMethodName().equals("getTask") && f.getClassName().endsWith("ThreadPoolExecutor")) return true;
        }
        return false;
    }

    /** Whether a thread is in the app's own code (its pool threads live on from test to test). */
    private static boolean runsApp(StackTraceElement[] stack) {
        for (StackTraceElement f : stack) {
            String c = f.getClassName();
            // Frames of the driver's own package are left out, so a host thread that is running
            // the driver is not taken for the app.
            if ((c.startsWith("tw.dorlenor.com.a703.") || c.startsWith("com.bellero.")) && !c.startsWith("tw.dorlenor.com.a703.driver.")) return true;
        }
        return false;
    }

    /** Starts the activities the app asked for, and closes the finished ones. */
    private boolean follow() {
        boolean moved = false;
        // Keyed by identity, because Intent does not override equals, and two starts with equal
        // contents must stay apart.
        Map<Intent, Object[]> forResult = new IdentityHashMap<>();
        // The started-for-result queue is the instrumentation's, shared by all activities: the
        // caller is the activity on top. A plain start is logged there too, with no request code:
        // it is not a start for a result.
        ShadowActivity.IntentForResult r;
        // Each record is given top() as its caller, since the queue does not say which activity
        // started it. Records with a requestCode below 0 are plain starts and are dropped here,
        // because getNextStartedActivity reports them too.
        while (top() != null && (r = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            if (r.requestCode >= 0) forResult.put(r.intent, new Object[]{top(), r.requestCode});
        }
        Intent service;
        // Services run synchronously inside this round. A service that fails is recorded in
        // outside and does not stop the round.
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            try {
                runService(Class.forName(service.getComponent().getClassName()), service);
            } catch (Exception e) {
                outside.add("service not run: " + service + " (" + e + ")");
            }
            moved = true;
        }
        List<Intent> started = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app()).getNextStartedActivity()) != null) started.add(i);
        // A start-for-result intent that is not also among the plain starts is added, compared by
        // identity, so each intent is opened once.
        for (Intent fr : forResult.keySet()) if (!containsSame(started, fr)) started.add(fr);
        for (Intent intent : started) {
            // fr is null for a plain start; then the caller is top() and the request code is -1,
            // so no result is ever delivered for it.
            Object[] fr = forResult.get(intent);
            ComponentName cn = intent.getComponent();
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                // The app targets SDK 25: its permissions are granted when it is installed.
                String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                // The permissions are granted in the shadow. The caller then gets
                // onRequestPermissionsResult with an int array of zeros, which is
                // PERMISSION_GRANTED for every name. Without a recorded request code, the request
                // code passed is 0.
                shadowOf(app()).grantPermissions(names);
                Activity who = fr == null ? top() : (Activity) fr[0];
                who.onRequestPermissionsResult(fr == null ? 0 : (Integer) fr[1], names, new int[names.length]);
                moved = true;
                // A permission request is answered here and is never opened as an activity.
                continue;
            }
            // An intent goes outside when it has no component, or when its package differs from
            // the app's and its class cannot be loaded. A foreign class that can be loaded is
            // opened like one of the app's own.
            if (cn == null || !cn.getPackageName().equals(app().getPackageName()) && classMissing(cn)) {
                outside.add(describe(intent));
            } else {
                open(intent, fr == null ? top() : (Activity) fr[0], fr == null ? -1 : (Integer) fr[1]);
            }
            moved = true;
        }
        // Walks the stack from the top down, so removing entry k leaves the lower indexes valid,
        // and several activities that finished in one round are all closed, the top one first.
        for (int k = stack.size() - 1; k >= 0; k--) {
            Entry e = stack.get(k);
            Activity a = e.controller.get();
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            // wasTop has to be read before the removal shrinks the stack.
            boolean wasTop = k == stack.size() - 1;
            stack.remove(k);
            // An activity that is finishing but not yet destroyed is taken through pause, stop and
            // destroy. One that is already destroyed is only dropped from the stack.
            if (!a.isDestroyed()) {
                e.controller.pause().stop().destroy();
            }
            // A result goes to the caller only for starts with a request code, and never to a
            // caller that is already destroyed. The result code and intent are whatever the shadow
            // recorded for the finishing activity. onActivityResult runs before the caller is
            // restarted below.
            if (e.requestCode >= 0 && e.caller != null && !e.caller.isDestroyed()) {
                ShadowActivity sa = shadowOf(a);
                shadowOf(e.caller).callOnActivityResult(e.requestCode, sa.getResultCode(), sa.getResultIntent());
            }
            // The new top is brought back only when the closed activity was the top: it gets
            // restart, resume and window focus, as a stopped activity does when the user returns
            // to it.
            if (wasTop && !stack.isEmpty()) {
                Entry t = stack.get(stack.size() - 1);
                // A new top that is itself finishing stays stopped; the next step of the loop
                // reaches it and closes it.
                if (!t.controller.get().isFinishing()) t.controller.restart().resume().windowFocusChanged(true);
            }
            moved = true;
        }
        return moved;
    }

    /**
     * Compares by identity, the same way forResult is keyed.
     */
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
        // A chooser is described by the intent it wraps, with "chooser: " in front, and recurses
        // if that intent is a chooser too.
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && inner != null) {
            return "chooser: " + describe(inner);
        }
        // Prints the action, then the data and each extra. For example, an ACTION_SEND with one
        // extra gives "android.intent.action.SEND android.intent.extra.TEXT=hi". An intent without
        // an action starts with "null".
        StringBuilder b = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) b.append(' ').append(intent.getData());
        if (intent.getExtras() != null) {
            for (String k : intent.getExtras().keySet()) b.append(' ').append(k).append('=').append(intent.getExtras().get(k));
        }
        return b.toString();
    }

    // ---- finding views -------------------------------------------------------------------

    private List<View> roots() {
        // The order decides which window a search hits first: dialogs newest first, then popups
        // newest first, then the activity's own window. A view under an open dialog is found only
        // when no dialog or popup has a match.
        List<View> r = new ArrayList<>();
        List<Dialog> dialogs = dialogs();
        for (int k = dialogs.size() - 1; k >= 0; k--) r.add(dialogs.get(k).getWindow().getDecorView());
        r.addAll(popups());
        if (top() != null) r.add(top().getWindow().getDecorView());
        return r;
    }

    /** The open dialogs of the top activity, oldest first: a device shows a dialog over its own activity alone. */
    private List<Dialog> dialogs() {
        List<Dialog> r = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps only dialogs that are still showing, have a window and belong to the top
            // activity; contains() drops a dialog that the shadow lists twice.
            if (d.isShowing() && d.getWindow() != null && top() != null && activity(d.getContext()) == top() && !r.contains(d)) r.add(d);
        }
        return r;
    }

    /** The activity that a context (a ContextThemeWrapper, say) wraps, or null. */
    private static Activity activity(android.content.Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        // After the loop, c is either an Activity or the first context that is not a wrapper, such
        // as the application. That gives null, so such a window never matches top().
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The popup windows shown over the top activity, newest first. */
    private List<View> popups() {
        List<View> r = new ArrayList<>();
        // Lists every window view in the process. Popups are told apart by a class name that
        // starts with that of PopupWindow, which covers its nested decor-view class.
        for (View w : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            // Inserting at index 0 reverses the order of getWindowViews().
            if (activity(w.getContext()) == top() && w.getClass().getName().startsWith("android.widget.PopupWindow")) r.add(0, w);
        }
        return r;
    }

    /** A view by its id name, or by its text when the target is written in quotes; ID#N is the N-th view with that id. */
    public View find(String target) {
        // nth is a one-element array, so the count goes down across the whole recursive search and
        // across roots. For example, "save#2" returns the second visible view with id save,
        // counting dialogs first and then the activity.
        int[] nth = {1};
        int hash = target.lastIndexOf('#');
        // A quoted target is text and keeps any # it holds. For an id, only a # after the first
        // character splits it, and a suffix that is not a number throws NumberFormatException.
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
        // A view that is not VISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The search goes depth first in child order, parents before children. nth drops by one on
        // each match, and the view whose match brings it to zero is returned.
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
            // All quotes are removed, and the view's trimmed text must equal the rest exactly,
            // case included. Only TextViews and their subclasses, such as buttons and edit texts,
            // can match text.
            String text = target.replace("\"", "");
            return v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text);
        }
        return v.getId() != View.NO_ID && target.equals(idName(v));
    }

    private String idName(View v) {
        try {
            // getResourceEntryName throws for ids that were made in code and have no resource,
            // which gives null here.
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    // ---- actions -----------------------------------------------------------------------------

    public void tap(String target) {
        // When no shown view matches, tapRow tries the rows of every list on the screen; the
        // original error is thrown only if that fails as well.
        View v = null;
        try {
            v = find(target);
        } catch (IllegalArgumentException notShown) {
            if (!tapRow(target)) throw notShown;
        }
        if (v != null) {
            // A clickable view drawn over the target takes the tap instead, as it would take a
            // finger's.
            View over = cover(v);
            if (over != null) over.performClick();
            else click(v, null, -1, null);
        }
        settle(20000);
    }

    /**
     * The visible clickable view, drawn above v in v's window, that covers all that shows of v,
     * or null: a finger that reaches for v meets that view instead. In a parent that scrolls the
     * finger can move v first: then the views that scroll with v must cover it whole, and the
     * others all that shows of that parent.
     */
    private static View cover(View v) {
        // A view that is not in a window has no place on the screen, so nothing covers it.
        if (!v.isAttachedToWindow()) return null;
        android.graphics.Rect shows = new android.graphics.Rect();
        View shown = null;
        // First pass: the nearest ancestor that can scroll and shows a part of itself becomes
        // shown, and shows is set to its visible rectangle. v itself is never taken in this pass.
        for (View a = v; a != null && shown == null; a = a.getParent() instanceof View ? (View) a.getParent() : null) {
            boolean scrolls = a.canScrollVertically(1) || a.canScrollVertically(-1) || a.canScrollHorizontally(1) || a.canScrollHorizontally(-1);
            if (a != v && scrolls && a.getGlobalVisibleRect(shows) && !shows.isEmpty()) shown = a;
        }
        // Second pass, run only when no scrolling ancestor was found: the nearest view from v
        // upward that shows a part of itself, usually v.
        for (View a = v; a != null && shown == null; a = a.getParent() instanceof View ? (View) a.getParent() : null) {
            if (a.getGlobalVisibleRect(shows) && !shows.isEmpty()) shown = a;
        }
        // Neither v nor any ancestor shows on the screen, so nothing is taken to cover it and the
        // caller clicks v itself.
        if (shown == null) return null;
        View[] over = {null};
        // The walk starts at the window's root view. whole is v's full rectangle in window
        // coordinates, and shows is the visible rectangle the passes above left.
        above(v.getRootView(), v, shown, windowRect(v), shows, false, new boolean[1], over);
        return over[0];
    }

    private static android.graphics.Rect windowRect(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Position in the window plus size, with no clipping, so a view that is partly scrolled
        // out keeps its whole rectangle.
        return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /**
     * Walks the views in drawing order and keeps, of those after target's own, the last clickable
     * one that covers target: whole for the views inside shown (they scroll with it), else all
     * that shows of shown.
     */
    private static void above(View c, View target, View shown, android.graphics.Rect whole, android.graphics.Rect shows,
                              boolean inside, boolean[] passed, View[] over) {
        // An invisible view and its subtree can neither cover the target nor be walked.
        if (c.getVisibility() != View.VISIBLE) return;
        android.graphics.Rect r = new android.graphics.Rect();
        // Only views reached after the target's subtree ended count, since they are drawn above
        // it. Inside shown, a candidate must contain the target's whole rectangle; outside, all of
        // shown's visible part. The last one found wins. For example, a clickable overlay at
        // 0,0-1080,1920 covers a button at 100,200-300,260 only if it is drawn after the button.
        if (passed[0] && c.isClickable() && (inside ? windowRect(c).contains(whole) : c.getGlobalVisibleRect(r) && r.contains(shows))) {
            over[0] = c;
        }
        // The target's own children are not walked, since they belong to what is tapped.
        if (c != target && c instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int k = 0; k < ((ViewGroup) c).getChildCount(); k++) children.add(((ViewGroup) c).getChildAt(k));
            children.sort((a, b) -> Float.compare(a.getZ(), b.getZ())); // stable: the drawing order
            // inside turns true for everything below shown, which switches the test to the
            // target's whole rectangle.
            for (View child : children) above(child, target, shown, whole, shows, inside || c == shown, passed, over);
        }
        // passed is set only after the target's subtree, so neither its descendants nor its
        // ancestors, which are reached before it, ever count as covering it.
        if (c == target) passed[0] = true;
    }

    /** Clicks v as a finger would: the nearest own click listener, else the list row it is in. */
    private static void click(View v, AdapterView<?> list, int pos, View row) {
        // Walks from v up through its parents and acts on the first one that handles a tap.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            // A SlidingDrawer's handle is served by the drawer's own touch handling. A down and an
            // up, 50 ms apart, at the handle's centre in the drawer's coordinates are sent to the
            // drawer.
            if (c.getParent() instanceof android.widget.SlidingDrawer && ((android.widget.SlidingDrawer) c.getParent()).getHandle() == c) {
                // A drawer's handle: the drawer takes the finger first (it opens or closes unless locked).
                float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
                long t = android.os.SystemClock.uptimeMillis();
                ((View) c.getParent()).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                ((View) c.getParent()).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // its slide
                return;
            }
            // The first view with its own OnClickListener takes the click, so a listener on v wins
            // over one on its row or its list.
            if (c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
            // A list row is either the row that was passed in or a direct child of an AdapterView.
            // When no list was given, the position comes from getPositionForView on the live list.
            if (c == row || c.getParent() instanceof AdapterView) {
                if (list == null) {
                    list = (AdapterView<?>) c.getParent();
                    pos = list.getPositionForView(c);
                }
                // performItemClick calls the list's OnItemClickListener with the row, its position
                // and the adapter's id for that position.
                list.performItemClick(c, pos, list.getAdapter().getItemId(pos));
                return;
            }
        }
        // When no listener or list was found anywhere up the tree, v's own performClick still
        // runs, which toggles a CompoundButton, for example.
        v.performClick();
    }

    /** Taps the row (of any list on the screen) that shows the text, scrolled into view or not. */
    private boolean tapRow(String target) {
        // Each row is built fresh with getView(k, null, list), so rows far below the visible part
        // are found too. A built row is not attached, so cover() is asked about the list instead.
        for (View root : roots()) {
            for (AdapterView<?> list : views(root, AdapterView.class, new ArrayList<>())) {
                Adapter ad = list.getAdapter();
                for (int k = 0; ad != null && k < ad.getCount(); k++) {
                    View row = ad.getView(k, null, list);
                    View v = find(row, target);
                    if (v != null) {
                        View over = cover(list);
                        if (over != null) over.performClick();
                        else click(v, list, k, row);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The visible views of a type (lists, web views) under v, not looking inside one that is found. */
    private static <T> List<T> views(View v, Class<T> type, List<T> found) {
        // A matching view ends its branch, so a list inside a found list is not reported
        // separately.
        if (v.getVisibility() != View.VISIBLE) return found;
        if (type.isInstance(v)) found.add(type.cast(v));
        else if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) views(((ViewGroup) v).getChildAt(k), type, found);
        }
        return found;
    }

    public void longTap(String target) {
        // Unlike tap, there is no row search and no covering view: the found view gets
        // performLongClick directly.
        find(target).performLongClick();
        settle(20000);
    }

    /** Two quick taps at the middle of the view, as touches (for views that watch touches, not clicks). */
    public void doubleTap(String target) {
        View v = find(target);
        v.computeScroll(); // Robolectric draws no frames: a scroll under way goes where the clock says
        for (int k = 0; k < 2; k++) {
            // The coordinates are local to v, at its centre, for example 540, 960 for a 1080 by
            // 1920 view. All four events take the same uptime, because the clock does not move
            // between them.
            touch(v, android.view.MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
            touch(v, android.view.MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        }
        settle(20000);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        // The down time and the event time are both the current uptime. The event is recycled
        // after the synchronous dispatch.
        android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    public void type(String target, String text) {
        // setText replaces the whole content and fires any TextWatchers; a target that is not an
        // EditText throws ClassCastException.
        View v = find(target);
        ((EditText) v).setText(text);
        // Lets the app run for at most 5 seconds after typing.
        settle(5000);
    }

    /** Presses the keyboard's action key (Go, Search, Done...) in a text field. */
    public void submit(String target) {
        TextView v = (TextView) find(target);
        // IME_MASK_ACTION keeps only the action bits of imeOptions. A field with no action set (0)
        // gets IME_ACTION_DONE; one set to actionSearch|flagNoExtractUi gives IME_ACTION_SEARCH.
        int action = v.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        v.onEditorAction(action == 0 ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
        settle(20000);
    }

    /**
     * Fills the first form of the page that a web view shows (the fields name=value; its other
     * fields keep their values) and sends it, as the view's browser engine would: a GET link goes
     * to the app's WebViewClient first (it may take it over), the answer becomes the page (the
     * client hears it start and finish), and a "javascript:window.NAME.method(...)" that the app
     * loads meanwhile calls its JavaScript interface NAME with the page's body HTML.
     */
    public void form(String target, java.util.Map<String, String> values) throws Exception {
        // The target "-" picks the only web view on the screen, for a web view that has no id.
        android.webkit.WebView w = (android.webkit.WebView) (target.equals("-") ? webView() : find(target));
        org.robolectric.shadows.ShadowWebView sw = shadowOf(w);
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL d = sw.getLastLoadDataWithBaseURL();
        // The page is the HTML last passed to loadDataWithBaseURL if there is one; otherwise the
        // last loaded URL is fetched again.
        String base = d != null ? d.baseUrl : sw.getLastLoadedUrl();
        String html = d != null ? d.data : fetch(base, "GET", null);
        org.jsoup.nodes.Element f = org.jsoup.Jsoup.parse(html, base).selectFirst("form");
        StringBuilder q = new StringBuilder();
        // Only input elements with a name are sent, in document order. A value from the caller
        // replaces the field's value attribute, and both the name and the value are URL-encoded:
        // fields q and page=1 with q set to cats give q=cats&page=1.
        for (org.jsoup.nodes.Element in : f.select("input[name]")) {
            String v = values.containsKey(in.attr("name")) ? values.get(in.attr("name")) : in.attr("value");
            q.append(q.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(in.attr("name"), "UTF-8")).append('=').append(java.net.URLEncoder.encode(v, "UTF-8"));
        }
        // A form with an empty or missing action is sent to the page's own address.
        String url = f.absUrl("action").isEmpty() ? base : f.absUrl("action");
        boolean post = f.attr("method").equalsIgnoreCase("post");
        // For GET, the new query replaces any query the URL already had: /list.php?x=1 becomes
        // /list.php?q=cats&page=1.
        if (!post) url = url.replaceAll("\\?.*$", "") + "?" + q;
        android.webkit.WebViewClient client = sw.getWebViewClient();
        // Only GET requests are offered to the client. When it takes the URL over, nothing is
        // fetched and the page does not change.
        if (!post && client != null && client.shouldOverrideUrlLoading(w, url)) {
            settle(20000);
            return;
        }
        String answer;
        try {
            // A connection failure is reported to the client as ERROR_CONNECT with the exception's
            // text, and the page is left as it was.
            answer = fetch(url, post ? "POST" : "GET", post ? q.toString() : null);
        } catch (java.io.IOException e) {
            if (client != null) client.onReceivedError(w, android.webkit.WebViewClient.ERROR_CONNECT, e.toString(), url);
            settle(20000);
            return;
        }
        // The URL loaded before the answer is shown, kept to see whether the app loads something
        // new during onPageStarted.
        String js = sw.getLastLoadedUrl();
        // The final URL serves as both the base URL and the history URL, which page() later
        // compares with getUrl().
        w.loadDataWithBaseURL(url, answer, "text/html", "utf-8", url);
        if (client != null) client.onPageStarted(w, url, null);
        String now = sw.getLastLoadedUrl();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("javascript:window\\.(\\w+)\\.(\\w+)\\((.*)\\);?").matcher(String.valueOf(now));
        // The bridge is called only when the app loaded a new URL, that URL matches the pattern,
        // and it names an interface that is registered.
        if (now != null && !now.equals(js) && m.matches() && sw.getJavascriptInterface(m.group(1)) != null) {
            StringBuilder arg = new StringBuilder();
            // The argument is split on + and each part is trimmed. document.body.innerHTML becomes
            // the answer's body HTML; any other part loses its first and last character, its
            // quotes. So 'x'+document.body.innerHTML gives x followed by the body.
            for (String part : m.group(3).split("\\+")) {
                part = part.trim();
                arg.append(part.equals("document.body.innerHTML") ? org.jsoup.Jsoup.parse(answer).body().html() : part.substring(1, part.length() - 1));
            }
            Object bridge = sw.getJavascriptInterface(m.group(1));
            // The method must be declared on the interface object's own class and take a single
            // String.
            Method call = bridge.getClass().getDeclaredMethod(m.group(2), String.class);
            call.setAccessible(true);
            call.invoke(bridge, arg.toString());
        }
        if (client != null) client.onPageFinished(w, url);
        settle(20000);
    }

    /** The one web view on the screen (a web view that the app makes in code has no id). */
    private View webView() {
        List<android.webkit.WebView> found = new ArrayList<>();
        for (View root : roots()) views(root, android.webkit.WebView.class, found);
        // Both zero and several web views throw, with the count in the message.
        if (found.size() != 1) throw new IllegalArgumentException(found.size() + " web views on the screen, not one");
        return found.get(0);
    }

    private static String fetch(String url, String method, String body) throws java.io.IOException {
        // With a status of 400 or more, getInputStream throws an IOException, which form() reports
        // to the client as a connection error.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Pulls a list up past its last row with a finger, as one does to load the next page. */
    public void pull(String target) {
        android.widget.AbsListView list = (android.widget.AbsListView) find(target);
        // Scrolls by half the list's height at a time, at most 100 times, until the last item is
        // visible; a footer row counts in getCount(). Math.max(..., 1) keeps a list of height 0
        // moving by one pixel.
        for (int k = 0; k < 100 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
            list.scrollListBy(Math.max(list.getHeight() / 2, 1)); // to its end (a footer row too)
        }
        if (list.getLastVisiblePosition() < list.getCount() - 1) { // not laid out yet
            list.setSelection(Math.max(0, list.getCount() - 2)); // the last row at the top: a footer takes no selection
            // Measures and lays the list out at its current size so the selection takes effect and
            // rows are built, then lets the app run for up to 2 seconds.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            settle(2000);
        }
        long t = android.os.SystemClock.uptimeMillis();
        // The finger's path in list coordinates at x 10: it goes down at y 900 and moves up to y
        // 100, with events 20 ms apart, 140 ms in all, so the drag covers 800 px. The last two
        // points are both 100, so the up comes after the finger has stopped moving.
        int[] ys = {900, 850, 800, 700, 600, 300, 100, 100};
        for (int k = 0; k < ys.length; k++) {
            // The first event is the down, the last is the up, and all between are moves.
            int action = k == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : k == ys.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * k, action, 10, ys[k], 0));
        }
        settle(20000);
    }

    public void item(String target, int n) {
        View v = find(target);
        // A spinner only has its selection set to item n; no click is made on it.
        if (v instanceof Spinner) {
            ((Spinner) v).setSelection(n);
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter adapter = list.getAdapter();
            // The row is built fresh from the adapter rather than taken from the screen, so an
            // item below the visible part works too; n is 0-based.
            View row = adapter.getView(n, null, list);
            click(row, list, n, row); // a row with its own click listener takes the finger itself
        } else if (v instanceof ViewPager) {
            ((ViewPager) v).setCurrentItem(n);
        } else if (v instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) v;
            // The RecyclerView is measured and laid out at 1080 by 1920 first, because its view
            // holders exist only after layout. Only items that fit in that size get a holder.
            r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            r.layout(0, 0, 1080, 1920);
            r.findViewHolderForAdapterPosition(n).itemView.performClick();
        } else {
            throw new IllegalArgumentException(target + " has no items");
        }
        settle(20000);
    }

    /** Turns the date picker on the screen (a dialog's first) to "yyyy/M/d", as its wheels would. */
    public void date(String ymd) {
        // The picker's month is 0-based, so "Y/3/5" becomes updateDate(Y, 2, 5).
        String[] p = ymd.split("/");
        // Dialogs are searched first, so a picker in a dialog wins over one in the activity.
        for (View root : roots()) {
            DatePicker dp = datePicker(root);
            if (dp != null) {
                dp.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
                settle(5000);
                return;
            }
        }
        throw new IllegalArgumentException("no date picker on the screen");
    }

    private static DatePicker datePicker(View v) {
        // Unlike find(), this search ignores visibility.
        if (v instanceof DatePicker) return (DatePicker) v;
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            DatePicker dp = datePicker(((ViewGroup) v).getChildAt(k));
            if (dp != null) return dp;
        }
        return null;
    }

    public void back() {
        // The newest dialog gets the back press when one is showing. Otherwise the top activity
        // gets it, and follow() then closes the activity if it finishes and delivers its result.
        List<Dialog> dialogs = dialogs();
        if (!dialogs.isEmpty()) dialogs.get(dialogs.size() - 1).onBackPressed();
        else if (top() != null) top().onBackPressed();
        settle(20000);
    }

    public void dialog(String buttonText) {
        List<Dialog> dialogs = dialogs();
        for (int k = dialogs.size() - 1; k >= 0; k--) {
            Dialog d = dialogs.get(k);
            // Buttons are matched by their exact trimmed text, newest dialog first. The quotes are
            // added so find() treats the argument as text.
            View b = find(d.getWindow().getDecorView(), "\"" + buttonText + "\"");
            if (b != null) {
                b.performClick();
                settle(20000);
                return;
            }
        }
        throw new IllegalArgumentException("no dialog button " + buttonText);
    }

    private boolean pickerDialogShown() {
        for (Dialog d : dialogs()) {
            if (d instanceof android.app.DatePickerDialog || d instanceof android.app.TimePickerDialog) return true;
        }
        return false;
    }

    /** Picks a date (y, m 1-12, d) or a time (h, min) in the open picker dialog and confirms it. */
    public void pick(int... value) {
        List<Dialog> dialogs = dialogs();
        for (int k = dialogs.size() - 1; k >= 0; k--) {
            Dialog d = dialogs.get(k);
            // The number of values picks the kind: three for a date dialog, two for a time dialog,
            // and a dialog of the other kind is skipped. The month is given as 1-12 and passed
            // 0-based. The positive button then confirms the choice.
            if (d instanceof android.app.DatePickerDialog && value.length == 3) {
                ((android.app.DatePickerDialog) d).updateDate(value[0], value[1] - 1, value[2]);
            } else if (d instanceof android.app.TimePickerDialog && value.length == 2) {
                ((android.app.TimePickerDialog) d).updateTime(value[0], value[1]);
            } else {
                continue;
            }
            ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            settle(20000);
            return;
        }
        throw new IllegalArgumentException("no date or time picker open");
    }

    public void menu(String item) {
        Activity a = top();
        // The options menu is the one the activity's shadow recorded; it is null when the activity
        // made none.
        Menu m = shadowOf(a).getOptionsMenu();
        if (m == null) throw new IllegalArgumentException("no options menu");
        for (int k = 0; k < m.size(); k++) {
            MenuItem mi = m.getItem(k);
            String idName;
            try {
                // An item matches by the entry name of its id or by its exact title. An item with
                // id 0, or with an id that has no resource name, can match only by its title.
                idName = mi.getItemId() == 0 ? "" : a.getResources().getResourceEntryName(mi.getItemId());
            } catch (android.content.res.Resources.NotFoundException e) {
                idName = "";
            }
            if (item.equals(idName) || item.equals(String.valueOf(mi.getTitle()))) {
                // onOptionsItemSelected is called directly, so a click listener set on the
                // MenuItem itself is not run.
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
        // The component is set from cls, replacing whatever the intent held. A receiver is made
        // with its no-argument constructor and its onReceive is called directly, without going
        // through the system.
        intent.setComponent(new ComponentName(app(), cls));
        if (Activity.class.isAssignableFrom(cls)) {
            open(intent, null, -1);
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            ((BroadcastReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(app(), intent);
        } else {
            // Anything that is neither an activity nor a receiver is passed to runService, which
            // does nothing for a class that is not a service.
            runService(cls, intent);
        }
        settle(20000);
    }

    /** Runs a service of the app with the intent, as the system does for a started service. */
    private void runService(Class<?> cls, Intent intent) throws Exception {
        if (IntentService.class.isAssignableFrom(cls)) {
            // The IntentService is created, and onHandleIntent is called by reflection on this
            // thread, so its work is done before start() returns.
            IntentService s = Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().get();
            Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            m.setAccessible(true);
            m.invoke(s, intent);
        } else if (Service.class.isAssignableFrom(cls)) {
            // startCommand(0, 1) calls onStartCommand once, with flags 0 and start id 1; the
            // service is left created afterward.
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
    }

    /** The device's position: a last-known GPS fix, which "my location" reads. */
    public void location(double lat, double lng) {
        android.location.LocationManager lm = (android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The GPS provider is enabled and the fix is stamped with the current time; no settle
        // follows, so the app reads the fix only the next time it asks.
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * An identity set of the surface holders that were already announced, so surfaceCreated
     * reaches each holder's callbacks only once across camera calls.
     */
    private final Set<Object> surfacesMade = java.util.Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * The device's camera: the picture in file (PNG) becomes the next preview frame (NV21: its
     * luminance, then neutral colour) of the camera that the top screen holds. Surfaces of the
     * screen's SurfaceViews that no one has made yet are made first (Robolectric makes none).
     */
    public void camera(String file) throws Exception {
        Activity a = top();
        for (View sv : surfaceViews(a.getWindow().getDecorView(), new ArrayList<>())) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((android.view.SurfaceView) sv).getFakeSurfaceHolder();
            // The callbacks are copied first, so a callback that changes the holder's list does
            // not disturb the loop.
            if (surfacesMade.add(h)) for (android.view.SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) cb.surfaceCreated(h);
        }
        android.hardware.Camera cam = null;
        // The camera is found in the first class, starting from the activity's own and going up to
        // its superclasses, that has a non-null instance field whose type is exactly Camera.
        for (Class<?> c = a.getClass(); c != null && cam == null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() != android.hardware.Camera.class || java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                if (f.get(a) != null) cam = (android.hardware.Camera) f.get(a);
            }
        }
        if (cam == null || !shadowOf(cam).isPreviewing()) {
            out.println("(the camera shows no preview: the frame is not taken)");
        } else {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.File(file));
            int w = img.getWidth(), h = img.getHeight();
            // NV21 holds w*h luminance bytes followed by w*h/2 interleaved chroma bytes; a chroma
            // of 128 means no colour, so the frame is grey. A 640 by 480 picture gives 307200 +
            // 153600 = 460800 bytes.
            byte[] nv21 = new byte[w * h * 3 / 2];
            java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Luminance uses the weights 0.299, 0.587 and 0.114 in integer form: pure red
                    // 255 gives 299*255/1000 = 76. Values above 127 become negative bytes, which
                    // NV21 reads as unsigned.
                    int rgb = img.getRGB(x, y);
                    nv21[y * w + x] = (byte) ((299 * (rgb >> 16 & 0xff) + 587 * (rgb >> 8 & 0xff) + 114 * (rgb & 0xff)) / 1000);
                }
            }
            android.hardware.Camera.Parameters p = cam.getParameters();
            // The preview size is set to the picture's size before the frame is passed to the
            // app's preview callback.
            p.setPreviewSize(w, h);
            cam.setParameters(p);
            shadowOf(cam).invokePreviewCallback(nv21);
        }
        settle(20000);
    }

    private static List<View> surfaceViews(View v, List<View> found) {
        if (v instanceof android.view.SurfaceView) found.add(v);
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) surfaceViews(((ViewGroup) v).getChildAt(k), found);
        }
        return found;
    }

    public void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        // A root that has not been laid out, and so has size 0, still gives a 1 by 1 bitmap.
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
        // Once the process has ended, nothing else is printed, and toasts, notifications and
        // outside intents stay unread until a later call.
        if (killed()) return "== (the app's process has ended)\n";
        b.append("== ").append(a == null ? "(no activity: the app has closed)" : a.getClass().getName()).append('\n');
        if (a != null) print(a.getWindow().getDecorView(), 1, b);
        for (View p : popups()) {
            b.append("-- popup\n");
            print(p, 1, b);
        }
        for (Dialog d : dialogs()) {
            b.append("-- dialog\n");
            print(d.getWindow().getDecorView(), 1, b);
        }
        List<Toast> toasts = shadowOf(app()).getShownToasts();
        // Only the toasts shown since the last call are printed, and toastsSeen moves on to the
        // new total.
        for (int k = toastsSeen; k < toasts.size(); k++) {
            b.append("-- toast: ").append(toastText(toasts.get(k))).append('\n');
        }
        toastsSeen = toasts.size();
        android.app.NotificationManager nm = (android.app.NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Map<String, String> notes = new java.util.HashMap<>();
        for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
            android.os.Bundle x = n.getNotification().extras;
            // A notification without a title or text prints null in its place.
            String note = x.get(android.app.Notification.EXTRA_TITLE) + ": " + x.get(android.app.Notification.EXTRA_TEXT);
            String key = n.getTag() + "/" + n.getId();
            String posted = note + "@" + n.getNotification().when; // posted again: a new time
            notes.put(key, posted);
            // A notification is printed when its tag/id key is new or its text or post time
            // changed. notesSeen is replaced as a whole, so a notification that is cancelled and
            // later posted again is printed again.
            if (!posted.equals(notesSeen.get(key))) b.append("-- notification: ").append(note).append('\n');
        }
        notesSeen = notes;
        for (String o : takeOutside()) b.append("-- started outside the app: ").append(o).append('\n');
        return b.toString();
    }

    private static String toastText(Toast toast) {
        try {
            // The text given to makeText is kept in a private field of the shadow. A toast that
            // has no text there, such as one with a custom view, falls back to the texts of its
            // view.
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
        if (v instanceof android.webkit.WebView) text = "page " + page((android.webkit.WebView) v);
        // A view with neither an id name nor text is not printed, and its children stay at the
        // same depth, so the indentation shows only the levels that are printed.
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
                // At most 40 rows are printed, each built fresh by the adapter, so rows off the
                // screen are included; a row whose getView throws prints the exception instead.
                // The list's children are not walked after this, so no row is printed twice.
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
            // The current page is printed 1-based: item 0 of an adapter with 3 pages prints "page
            // 1 of 3".
            indent(b, depth + 1).append("page ").append(((ViewPager) v).getCurrentItem() + 1).append(" of ")
                    .append(((ViewPager) v).getAdapter().getCount()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int k = 0; k < g.getChildCount(); k++) print(g.getChildAt(k), show ? depth + 1 : depth, b);
        }
    }

    /** A web view's address, or the text of the HTML it was given. */
    private static String page(android.webkit.WebView w) {
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL d = shadowOf(w).getLastLoadDataWithBaseURL();
        // The URL is printed when no HTML was ever given, or when a later load changed getUrl()
        // away from the HTML's history URL. Otherwise the last HTML given is printed as plain
        // text.
        if (d == null || w.getUrl() != null && !w.getUrl().equals(d.historyUrl)) return String.valueOf(w.getUrl());
        return android.text.Html.fromHtml(d.data, 0).toString().trim();
    }

    private static StringBuilder indent(StringBuilder b, int depth) {
        for (int k = 0; k < depth; k++) b.append("  ");
        return b;
    }

    /** The texts of a view and its children, joined. */
    public static String texts(View v) {
        List<String> parts = new ArrayList<>();
        collect(v, parts);
        // The visible texts are joined in depth-first order: a row with Title and 3 items gives
        // "Title | 3 items".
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
        // Blank lines and lines that start with # are skipped without printing anything.
        if (line.isEmpty() || line.startsWith("#")) return true;
        out.println("> " + line);
        // The words keep their quotes; each verb removes them where it needs plain text.
        List<String> w = words(line);
        String verb = w.get(0);
        switch (verb) {
            case "tap": tap(w.get(1)); break;
            case "longtap": longTap(w.get(1)); break;
            case "doubletap": doubleTap(w.get(1)); break;
            case "pull": pull(w.get(1)); break;
            case "location": location(Double.parseDouble(w.get(1)), Double.parseDouble(w.get(2))); break;
            case "type": type(w.get(1), w.size() > 2 ? w.get(2).replace("\"", "") : ""); break;
            case "submit": submit(w.get(1)); break;
            case "form": form(w.get(1), pairs(w)); break;
            case "item": item(w.get(1), Integer.parseInt(w.get(2))); break;
            case "back": back(); break;
            case "dialog": dialog(w.get(1).replace("\"", "")); break;
            case "menu": menu(w.get(1).replace("\"", "")); break;
            case "date": case "time":
                // date and time are the same verb. With a picker dialog open, the value is split
                // on /, : or - into numbers, two for a time and three for a date; otherwise it
                // goes to a DatePicker on the screen as y/M/d.
                if (pickerDialogShown()) pick(java.util.Arrays.stream(w.get(1).split("[/:-]")).mapToInt(Integer::parseInt).toArray());
                else date(w.get(1));
                break;
            case "broadcast": broadcast(intent(new Intent(w.get(1)), w)); break;
            case "start": start(Class.forName(className(w.get(1))), intent(new Intent(), w)); break;
            // wait settles first and then keeps settling until that much wall time has passed, so
            // it never ends early even when the app goes quiet.
            case "wait": settle(Long.parseLong(w.get(1))); waitFor(Long.parseLong(w.get(1))); break;
            // shot returns before the screen is printed.
            case "shot": shot(w.get(1)); out.println("saved " + w.get(1)); return true;
            case "camera": camera(w.get(1)); break;
            case "screen": break;
            case "quit": return false;
            // An unknown verb prints a message, and the script goes on.
            default: out.println("unknown action: " + verb); return true;
        }
        out.print(screen());
        // When the process was killed, the stack is taken down after printing, so later lines run
        // with no activity.
        if (killed()) closed();
        return true;
    }

    /**
     * After the app ended its process: its activities are gone, and the script goes on with the
     * app closed (a push may arrive and be tapped). What the JVM holds is not wiped as a new
     * process would be.
     */
    private void closed() {
        for (int k = stack.size() - 1; k >= 0; k--) {
            ActivityController<? extends Activity> c = stack.get(k).controller;
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        stack.clear();
        // Clearing the record of killed processes makes killed() false again, so screen() prints
        // normally for later actions.
        org.robolectric.shadows.ShadowProcess.clearKilledProcesses();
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
        // A name with a dot that does not start with one is taken as a full class name; otherwise
        // it is relative to the app's package, so .ui.Main and Main give PACKAGE.ui.Main and
        // PACKAGE.Main.
        return name.contains(".") && !name.startsWith(".") ? name : app().getPackageName() + (name.startsWith(".") ? "" : ".") + name;
    }

    private static Intent intent(Intent i, List<String> w) {
        // Words from the third on that have the form key=value become string extras with their
        // quotes removed; words without = are ignored. For example, "broadcast ACTION a=1" gives
        // the extra a="1".
        for (int k = 2; k < w.size(); k++) {
            String[] kv = w.get(k).split("=", 2);
            if (kv.length == 2) i.putExtra(kv[0], kv[1].replace("\"", ""));
        }
        return i;
    }

    private static java.util.Map<String, String> pairs(List<String> w) {
        java.util.Map<String, String> m = new java.util.LinkedHashMap<>();
        // Parsed like the extras in intent(): key=value words after the target, where a later
        // duplicate key replaces the earlier one.
        for (int k = 2; k < w.size(); k++) {
            String[] kv = w.get(k).split("=", 2);
            if (kv.length == 2) m.put(kv[0], kv[1].replace("\"", ""));
        }
        return m;
    }

    /** Splits a line into words; text in quotes stays one word (with its quotes). */
    static List<String> words(String line) {
        List<String> w = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        for (char ch : line.toCharArray()) {
            // The quote toggles before the space check, and the quotes stay in the word: tap "Sign
            // in" gives tap and "Sign in", quotes included. An unclosed quote runs to the end of
            // the line.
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
                // A failing line prints !! with the error, and the script goes on; AssertionError
                // is caught too, so a failed check does not end the run.
                if (!run(line)) break;
            } catch (Exception | AssertionError e) {
                out.println("!! " + e);
            }
        }
    }

    static BufferedReader reader(String file) throws Exception {
        // A null or empty file name reads the script from standard input as UTF-8.
        return new BufferedReader(file == null || file.isEmpty()
                ? new InputStreamReader(System.in, "UTF-8")
                : new InputStreamReader(new java.io.FileInputStream(file), "UTF-8"));
    }
}
