/*
 * Hosts a WebView page with two drawer panels, one showing task statistics per category and one
 * listing links read from the user's s2d node, plus a bound clock service and Google sign-in
 * through Credential Manager. Preferences read in onCreate set up the WebView and the timing
 * flags. onStart loads the page, binds the services and signs in, and onStop unbinds them and
 * saves the user-agent index and last task id. recordTask writes counter increments under the
 * current day key, and loadStats works out the week and month keys and reads the month nodes.
 * updateStats folds day data into the Today, Week and Month groups built by buildGroup, and
 * loadStats must have set currentMonthPrefix and weekDays before it runs.
 */
package com.calradex.iczubak.calradex

import androidx.activity.result.ActivityResultRegistry
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import androidx.lifecycle.Lifecycle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ExpandableListView
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsSession
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialOption
import androidx.credentials.GetCredentialRequest
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.firebase.auth.FirebaseAuth
import database.DataSnapshot
import database.DatabaseInstance
import database.DatabaseReference
import database.ServerValue
import session.UserSession
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject
import app.web.BackCallback
import app.web.ClockConnection
import app.web.ClockReceiver
import app.web.JsBridge
import app.web.LinksListener
import app.web.MonthReader
import app.web.CustomTabClickListener
import app.web.LinkAdapter
import app.web.DatabaseInitListener
import app.web.NotificationHelper
import app.web.SignInCallback
import app.web.TimeSlotAdapter
import app.web.ReportHolder
import app.web.TaskRecord
import app.web.SignOutCallback
import app.web.CustomTabsConnection
import app.web.ChromeClient
import app.web.MainActivityHost
import app.web.NavigationClient
import app.web.AdapterNotifier
import app.web.UserAgentClickListener
import ui.UiTask

class MainActivity : AppCompatActivity(), MainActivityHost {

    var statsPanel: View? = null
    var linksPanel: View? = null
    /**
     * Month key in "yyyy/MM" form, set by loadStats only when currentDate parses. updateStats
     * counts a day into the month totals when its key contains this prefix, and its !! throws
     * while the prefix is still null.
     */
    var currentMonthPrefix: String? = null
    @JvmField
    var toolbar: Toolbar? = null
    @JvmField
    var clock: CalraDexClock? = null
    var serviceIntent: Intent? = null
    @JvmField
    var handler: Handler? = null
    @JvmField
    var webView: WebView? = null
    var statsListView: ExpandableListView ? = null
    var linksListView: ExpandableListView ? = null
    @JvmField
    var timeSlotAdapter : TimeSlotAdapter? = null
    @JvmField
    var linkAdapter: LinkAdapter? = null
    lateinit var statsRefreshLayout: SwipeRefreshLayout
    lateinit var linksRefreshLayout: SwipeRefreshLayout
    /**
     * openLinks hands this unchanged to ResultsOpener as the "a" extra, null included.
     */
    @JvmField
    var linksJson: String? = null
    var responseBody: JSONObject? = null
    /**
     * categoryIndex, durationSeconds and spentSeconds are the inputs that recordTask turns into
     * counter increments. buildGroup reads task types 0 to 6 only, matching CATEGORY_LABELS.
     */
    @JvmField
    var categoryIndex = 0
    @JvmField
    var durationSeconds = 0
    @JvmField
    var spentSeconds = 0
    @JvmField
    var taskId: String? = null
    @JvmField
    var lastTaskId: String? = null
    var drawerLayout: DrawerLayout? = null
    /**
     * Day key in "yyyy/MM/dd" form, shared by recordTask, loadStats and updateDayListener. Each of
     * them fills it from the current time when it is null, using Los Angeles time when pacificTime
     * is set, and updateDayListener moves it forward when the day changes.
     */
    @JvmField
    var currentDate : String? = null
    @JvmField
    var customTabsClient: CustomTabsClient? = null
    @JvmField
    var customTabsSession: CustomTabsSession? = null
    var customTabsConnection: CustomTabsConnection? = null
    var credentialManager: CredentialManager? = null
    @JvmField
    var firebaseAuth: FirebaseAuth? = null
    @JvmField
    var currentUser: UserSession? = null
    @JvmField
    var database: DatabaseInstance? = null
    @JvmField
    var dataRef: DatabaseReference? = null
    @JvmField
    var taskActive = false
    @JvmField
    var pacificTime = false
    @JvmField
    var autoSubmit = false
    @JvmField
    var submitPending = false
    @JvmField
    var countDown: Boolean = false
    @JvmField
    var autoReload = false
    @JvmField
    var autoAcquire = false
    @JvmField
    var dingAvail: Boolean = false
    @JvmField
    var dingAet: Boolean = false
    @JvmField
    var reloadPending = false
    @JvmField
    var reloadInterval = 1200000L
    @JvmField
    var continuousInterval: Int = 8000
    /**
     * At -1 the WebView's own agent is kept, and 0 to 4 select a USER_AGENTS entry. It is read
     * from the "dev" preference in onCreate and written back in onStop.
     */
    @JvmField
    var userAgentIndex: Int = -1
    @JvmField
    var clockEnabled = false
    @JvmField
    var variant = 0
    /**
     * clockReceiver listens for BROADCAST_ACTION only between onResume and onPause.
     */
    val intentFilter = IntentFilter(BROADCAST_ACTION)
    val clockReceiver = ClockReceiver(this, 1)
    /**
     * Day keys use the device's default time zone. pacificDateFormat has the same pattern but is
     * switched to Los Angeles time in onCreate, so both produce keys in the same "yyyy/MM/dd"
     * shape.
     */
    @JvmField
    val localDateFormat = SimpleDateFormat("yyyy/MM/dd")
    @JvmField
    val pacificDateFormat = SimpleDateFormat("yyyy/MM/dd")
    /**
     * monthFormat produces the same first seven characters as a day key, which updateStats matches
     * on. shortFormat gives the "dd-MM" label in the Today title.
     */
    val monthFormat = SimpleDateFormat("yyyy/MM")
    val shortFormat = SimpleDateFormat("dd-MM")
    /**
     * Seven day keys, Monday first, rewritten in place by loadStats. updateStats adds a day to the
     * week totals when its key is one of them.
     */
    val weekDays = arrayOf("", "", "", "", "","","")
    @JvmField
    var lastPageUrl: String? = null
    /**
     * updateDayListener passes this same instance to removeListener and to addValueListener, so
     * the listener it removes from an old day node is the one it added.
     */
    @JvmField
    val dataListener = SignOutCallback(this)
    @JvmField
    val s2dListener = LinksListener(this)
    val customTabClickListener = CustomTabClickListener(this)
    @JvmField
    val dbInitListener = DatabaseInitListener(this, 1)
    val linksRefreshListener = DatabaseInitListener(this, 2)

    val navigationClient = NavigationClient(this, this)
    val chromeClient = ChromeClient(this)
    val clockConnection = ClockConnection(this, 1)
    /**
     * Supplies the numeric suffix of the registry key, so the first registration uses
     * "settings_rq#0".
     */
    val requestCodes = AtomicInteger()
    /**
     * Assigned in init because the registry rejects registration once the activity has reached
     * STARTED.
     */
    val settingsLauncher: ActivityResultLauncher<Intent>

    init {
        // Registers the settings launcher with the activity result registry.
        val contract = ActivityResultContracts.StartActivityForResult()
        // Results from the Settings activity, which onOptionsItemSelected launches, are delivered
        // to this listener.
        val callback = DatabaseInitListener(this, 3)
        val registry: ActivityResultRegistry = activityResultRegistry
        val key = "settings_rq#" + requestCodes.getAndIncrement()
        val lifecycle: Lifecycle = this.lifecycle
        // The init block runs during construction, while the lifecycle is still INITIALIZED, so
        // this check passes. A state of STARTED or RESUMED would throw.
        if (lifecycle.currentState.compareTo(Lifecycle.State.STARTED) >= 0) {
            throw IllegalStateException(
                "LifecycleOwner " + this + " is attempting to register while current state is " + lifecycle.currentState +
                        ". LifecycleOwners must call register before they are STARTED."
            )
        }
        settingsLauncher = registry.register(key, this, contract, callback)
    }

    companion object {
        // One thread answers every sign-in and sign-out, so none is left idle per call.
        private val credentialExecutor = Executors.newSingleThreadExecutor()
        /**
         * Indexed by userAgentIndex. Each entry replaces the WebView's agent string outright,
         * whereas the -1 case appends a suffix to the default.
         */
        @JvmField
        val USER_AGENTS = arrayOf(
            // 0; PC
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/121.0.3683.103 Safari/537.36 MERA/",
            // 1; ANDROID 8.0; Pixel 2 XL
            "Mozilla/5.0 (Linux; Android 8.0.0; Pixel 2 XL Build/OPD1.170816.004) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/121.0.3683.103 Mobile Safari/537.36 MERA/0 (FE)",
            // 2; TABLET
            "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 10 Build/MOB31T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/121.0.3683.103 Safari/537.36 MERA/0 (FE)",
            // 3; IPAD
            "Mozilla/5.0 (iPad; CPU OS 11_0 like Mac OS X) AppleWebKit/604.1.34 (KHTML, like Gecko) Version/11.0 Mobile/15A5341f Safari/604.1 MERA/",
            // 4; IPHONE
            "Mozilla/5.0 (iPhone; CPU iPhone OS 13_2_3 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/11.0 Mobile/15E148 Safari/604.1 MERA/"
        )


        /**
         * Position i is the label that buildGroup gives task type i, and recordTask picks the same
         * i through categoryIndex.
         */
        @JvmField
        val CATEGORY_LABELS = arrayOf<String>("DB", "EXP", "IRR", "RR", "SXS", "TTR", "URL")
        /**
         * Each task type i owns three keys: "2i", "2i+1" and "14+i". For example, i = 3 gives "6",
         * "7" and "17". A row is added only when "2i+1" is present; an absent "2i" or "14+i" (a
         * zero that updateStats dropped) counts as 0. The TOTAL row sums the three columns over
         * the added rows.
         */
        fun buildGroup(title: String, counts: HashMap<String, Long?>): ReportHolder {
            val rows: ArrayList<TaskRecord> = ArrayList<TaskRecord>()
            var totalSpent = 0L
            var totalAet = 0L
            var totalCount = 0L
            var spentKey: String
            var countKey: String
            var aetKey: String
            var spent: Long
            var aet: Long
            var count: Long
            // Example: counts {"1": 3, "14": 120} adds one DB row with spent 0, AET 120 and count
            // 3, then a TOTAL of 0, 120 and 3. Type i = 6 uses keys "12", "13" and "20".
            for (i in 0..6) {
                spentKey = "" + 2 * i
                countKey = "" + (2 * i + 1)
                aetKey = "" + (7 * 2 + i)
                //tasks
                if (counts.get(countKey) != null) {
                    spent = counts.get(spentKey) ?: 0L
                    aet = counts.get(aetKey) ?: 0L
                    count = counts.get(countKey)!!
                    rows.add(TaskRecord(CATEGORY_LABELS[i], spent, aet, count))
                    totalSpent += spent
                    totalAet += aet
                    totalCount += count
                }
            }

            // TOTAL is appended even when no type had a count, so an empty map gives a single row
            // of zeros.
            rows.add(TaskRecord("TOTAL", totalSpent, totalAet, totalCount))
            val group = ReportHolder(0)
            group.title = title
            group.items = rows
            return group
        }
        /**
         * Adds update into src key by key. Both sides present: {"5": 2} + {"5": 3} gives {"5": 5}.
         * If only one side is present, its value is kept, so a null update (a hole in a day's list)
         * leaves a saved count.
         */
        fun updateMap(src: HashMap<String, Long?>, update: HashMap<String, Long?>) {
            for (k in update.keys) {
                val savedValue = src.get(k)
                val updateValue = update.get(k)
                // Only the keys of update are visited, so a key present only in src keeps its
                // value.
                if (savedValue != null && updateValue != null)
                    src.put(k, updateValue + savedValue)
                else if (updateValue != null) src.put(k, updateValue)
            }

        }

        /**
         * Flattens the children of snapshot into one JSON object keyed prefix + "/" + child key. A
         * prefix P with a child "17" gives the key "P/17", the same shape as currentDate. A child
         * whose put throws JSONException is left out, and the other children are kept.
         */
        fun snapshotToJson(prefix: String, snapshot: DataSnapshot): JSONObject {
            val json: JSONObject = JSONObject()
            for (child in snapshot.children) {
                val childRef = snapshot.ref.child(child.key)
                try {
                    json.put(prefix + "/" + childRef.key, child.value)
                }
                catch (e: JSONException) {}
            }
            return json
        }
        /**
         * Action matched by intentFilter for clockReceiver.
         */
        const val BROADCAST_ACTION = "com.calradex.sample.broadcastclock"
    }


    /**
     * Turns a JSONObject keyed by day into the three stats groups. Each value is either a list
     * whose index is the counter key or a map already keyed that way. For a list, [0, 0, 0, 3]
     * becomes {"3": 3} because zero entries are dropped. The day equal to currentDate becomes
     * today, days in weekDays are summed into week, and days whose key contains currentMonthPrefix
     * are summed into month.
     */
    fun updateStats(days: JSONObject) {
        statsRefreshLayout.isRefreshing = false
        var today = HashMap<String, Long?>()
        val week = HashMap<String, Long?>()
        val month = HashMap<String, Long?>()
        var list: ArrayList<Long>
        var counts: HashMap<String, Long?>
        val keys: MutableIterator<String> = days.keys()
        var key: String
        var day: HashMap<String, Long?>
        try {
            while (keys.hasNext()) {
                key = keys.next()
                // The runtime class name decides the shape. A class whose name contains "List" is
                // cast to ArrayList<Long>, and anything else to a map.
                if (days.get(key).javaClass.toString().contains("List")) {
                    list = days.get(key) as ArrayList<Long>
                    counts = HashMap()
                    for (i in list.indices) {
                        if (list[i] != 0L)   // sanity check
                            counts[i.toString()] = list[i]
                    }
                } else counts = days.get(key) as HashMap<String, Long?>
                day = counts
                // today takes the day's own map. If no key equals currentDate it stays empty, and
                // the Today group holds only a TOTAL of zeros.
                if(key == currentDate) today = day
                if(weekDays.contains(key)) updateMap(week, day)
                if(key.contains(currentMonthPrefix!!)) {
                    updateMap(month, day)
                }
            }
        }catch (e: JSONException){}

        try {
            // The groups are replaced only when currentDate parses. On a ParseException the
            // previous groups stay, but the list is still refreshed below.
            val date = localDateFormat.parse(currentDate)
            // The group slots are fixed: 0 is Today, 1 is Week and 2 is Month. The Today title
            // shows currentDate as "dd-MM".
            timeSlotAdapter!!.groups[0] = buildGroup("Today (" + shortFormat.format(date) + ")", today)
            timeSlotAdapter!!.groups[1] = buildGroup("Week", week)
            timeSlotAdapter!!.groups[2] = buildGroup("Month", month)
        }
        catch (e: ParseException){}
        // runOnUiThread runs the notifier at once when called on the main thread and posts it to
        // that thread otherwise, so updateStats works from either.
        runOnUiThread(AdapterNotifier(this, 0))
    }

    fun loadLinks() {
        // Reads users/<uid>/s2d once and hands the result to s2dListener. database and currentUser
        // must both be set, or the !! throws.
        database!!.getReference("users/" + currentUser!!.profile.uid + "/s2d").readOnce(s2dListener)
    }

    /**
     * Setup runs in this order: layout and toolbar, auth and credential manager, a snackbar,
     * preference values, WebView settings, drawer panels with their adapters, then the clock
     * service start and the back callback. Preferences come before the WebView setup because
     * userAgentIndex chooses its agent string.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        toolbar = findViewById<View>(R.id.app_bar) as Toolbar
        runOnUiThread(UiTask(16,this, "CalraDex"))
        setSupportActionBar(toolbar)

        firebaseAuth = FirebaseAuth.getInstance()
        val context = baseContext
        credentialManager = CredentialManager.create(context)
        val layout = findViewById<View>(R.id.drawerLayout) as DrawerLayout
        drawerLayout = layout

        // Build a "Synchronising..." snackbar; its parent is the nearest
        // CoordinatorLayout or the content frame.
        var view: View? = layout
        var rootView: ViewGroup? = null
        // Walks up from the drawer. A CoordinatorLayout or the content FrameLayout ends the
        // search. Any other FrameLayout passed on the way is kept as the fallback, so the highest
        // one wins when neither end condition is met.
        do {
            if (view is CoordinatorLayout) {
                rootView = view
                break
            }
            if (view is FrameLayout) {
                if (view.id == android.R.id.content) {
                    rootView = view
                    break
                }
                rootView = view
            }
            if (view != null) {
                val parent = view.parent
                view = if (parent is View) parent else null
            }
        } while (view != null)
        // With no CoordinatorLayout or FrameLayout among the drawer and its ancestors, onCreate
        // throws here.
        if (rootView == null) {
            throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
        }
        val parentContext = rootView.context
        val inflater = LayoutInflater.from(parentContext)
        // getResourceId returns -1 for an attribute the theme lacks, and the layout chosen for the
        // content view depends on whether both styles are present. recycle releases the TypedArray
        // once both ids are read.
        val styles = parentContext.obtainStyledAttributes(intArrayOf(R.attr.snackbarButtonStyle, R.attr.snackbarTextViewStyle))
        val buttonStyle = styles.getResourceId(0, -1)
        val textStyle = styles.getResourceId(1, -1)
        styles.recycle()
        // Inflated with attachToRoot false, so the content view is not added to rootView.
        val content = inflater.inflate(
            if (buttonStyle != -1 && textStyle != -1) 2131492961 else 2131492900,
            rootView, false
        ) as SnackbarContentLayout
        // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed, and its message is set to
        // the sync text below.
        val snackbar: Snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_INDEFINITE)
        val accessibilityManager = rootView.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        val contentLayout = (snackbar.view as ViewGroup).getChildAt(0) as SnackbarContentLayout
        val messageView = contentLayout.messageView

        messageView.text = "Synchronising..."
        // The no-argument Handler binds to the calling thread's Looper, which here is the main
        // thread.
        handler = Handler()
        val timeZone = TimeZone.getTimeZone("America/Los_Angeles")
        pacificDateFormat.timeZone = timeZone
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        pacificTime = sharedPreferences.getBoolean("pref_Pacific", false)
        autoSubmit = sharedPreferences.getBoolean("pref_autoSubmit", false)
        countDown = sharedPreferences.getBoolean("pref_countDown", false)
        // Read with getInt, matching the putInt that onStop uses under the same key.
        userAgentIndex = sharedPreferences.getInt("dev", -1)
        autoReload = sharedPreferences.getBoolean("pref_autoReload", false)
        // Stored as strings. A non-numeric value throws NumberFormatException here. The defaults
        // are 1200000 ms (20 minutes) for the reload interval and 8000 ms for continuousInterval.
        reloadInterval = java.lang.Long.parseLong(sharedPreferences.getString("pref_reloadInterval", "1200000"))
        autoAcquire = sharedPreferences.getBoolean("pref_autoAcquire", false)
        continuousInterval = Integer.parseInt(sharedPreferences.getString("pref_continuous", "8000"))
        dingAvail = sharedPreferences.getBoolean("pref_dingAvail", false)
        dingAet = sharedPreferences.getBoolean("pref_dingAET", false)
        // "notask" is the value when no last task id has been saved yet.
        lastTaskId = sharedPreferences.getString("lst", "notask")

        webView = findViewById(2131296548)
        // JavaScript and DOM storage are on, and zoom works by gesture with the on-screen controls
        // hidden. File URLs may load but may not read other file URLs or other origins, and mixed
        // content uses compatibility mode.
        val settings = webView!!.settings
        settings.setJavaScriptEnabled(true)
        settings.setDomStorageEnabled(true)
        settings.setBuiltInZoomControls(true)
        settings.setDisplayZoomControls(false)
        settings.setAllowFileAccess(true)
        settings.setAllowFileAccessFromFileURLs(false)
        settings.setAllowUniversalAccessFromFileURLs(false)
        settings.setSaveFormData(true)
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        webView!!.webViewClient = navigationClient
        webView!!.webChromeClient = chromeClient
        // Page scripts reach JsBridge under the global name LBT.
        webView!!.addJavascriptInterface(JsBridge(this, this), "LBT")
        // userAgentIndex must be -1 or a valid USER_AGENTS index (0 to 4), or the lookup throws. At
        // -1 the WebView's default agent is kept, with a suffix appended.
        if (userAgentIndex >= 0) {
            webView!!.settings.userAgentString = USER_AGENTS[userAgentIndex]
        } else {
            webView!!.settings.userAgentString = webView!!.settings.userAgentString + " MERA/0 (FE)"
        }
        // Passing true also removes disk-cached files, so every onCreate starts the WebView with
        // an empty cache.
        webView!!.clearCache(true)
        statsPanel = findViewById(R.id.drawerLayout0)
        linksPanel = findViewById(R.id.drawerLayout00)
        // Pull-to-refresh on the stats list and on the links list goes to two DatabaseInitListener
        // instances that differ only in their second argument.
        statsRefreshLayout = findViewById(2131296820)
        statsRefreshLayout.setOnRefreshListener(dbInitListener)
        linksRefreshLayout = findViewById(2131296269)
        linksRefreshLayout.setOnRefreshListener(linksRefreshListener)

        statsListView = findViewById(R.id.expandableListView1)
        val statsAdapter = TimeSlotAdapter(this)
        timeSlotAdapter = statsAdapter
        statsListView!!.setAdapter(statsAdapter)

        linksListView = findViewById(R.id.expandableListView0)
        val linksAdapter = LinkAdapter(this)
        linkAdapter = linksAdapter
        linksListView!!.setAdapter(linksAdapter)
        linksListView!!.setOnChildClickListener(customTabClickListener)
        // Registering the toggle as a drawer listener makes its icon follow the drawer's open
        // state.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
        val drawer = drawerLayout!!
        drawer.addDrawerListener(toggle)
        // serviceIntent is kept for bindService in onStart, and startService here makes the
        // service started as well as bound.
        val clockIntent = Intent(this, CalraDexClock::class.java)
        serviceIntent = clockIntent
        startService(clockIntent)
        // Passing the activity as LifecycleOwner makes BackCallback receive back presses only
        // while the activity is at least STARTED, and removes it when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackCallback(this))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.app_bar, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.user_agent -> {
                val builder = AlertDialog.Builder(this)
                val titleView = layoutInflater.inflate(R.layout.bottom_sheet_layout, null)
                builder.setCustomTitle(titleView)

                // UserAgentClickListener receives the position of the item picked in the dialog.
                val picker = UserAgentClickListener(this)
                builder.setItems(R.array.select_dialog_itemsREC, picker)
                builder.create().show()

            }
            R.id.action_resultsPage -> {
                webView!!.loadUrl("https://www.raterhub.com/evaluation/rater")
            }
            // Refresh reloads whichever drawer panel is open. With neither open, it reloads
            // lastPageUrl or the default page.
            2131296333 -> if (drawerLayout!!.isDrawerOpen(statsPanel!!)) {
                // The spinner is turned on here, and for the stats panel updateStats turns it off.
                statsRefreshLayout.setRefreshing(true)
                loadStats()
            }
            else if (drawerLayout!!.isDrawerOpen(linksPanel!!)) {
                linksRefreshLayout.setRefreshing(true)
                loadLinks()
            }
            else
                webView!!.loadUrl( lastPageUrl ?: "https://www.raterhub.com/evaluation/rater")
            R.id.action_settings -> {
                val intent = Intent(this, Settings::class.java)
                // The result comes back to the DatabaseInitListener registered in init.
                settingsLauncher.launch(intent)
            }
            R.id.action_signOut -> {
                val manager = credentialManager!!
                // No cancellation signal is passed. The call runs on credentialExecutor and
                // reports to a new SignOutCallback, a different instance from dataListener.
                val request = ClearCredentialStateRequest()
                val executor = credentialExecutor
                val callback = SignOutCallback(this)
                manager.clearCredentialStateAsync(request, null, executor, callback)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Removes the registration made in onResume, so the receiver is active only while the
        // activity is resumed.
        unregisterReceiver(clockReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // From API 33 the registration goes through NotificationHelper.registerReceiverCompat, and
        // older versions use the plain registerReceiver.
        if (Build.VERSION.SDK_INT >= 33) {
            NotificationHelper.registerReceiverCompat(this, clockReceiver, intentFilter)
            return
        }
        registerReceiver(clockReceiver, intentFilter)
    }

    override fun onStart() {
        super.onStart()
        // The default page is loaded only when no lastPageUrl has been set.
        if(lastPageUrl == null) {
            webView!!.loadUrl( "https://www.raterhub.com/evaluation/rater")

        }
        // Binds to the custom tabs service only when no client is held. If binding fails the
        // connection is dropped, so onStop does not unbind a service that was never bound.
        if (customTabsClient == null) {
            val connection = CustomTabsConnection(this)
            customTabsConnection = connection
            val succeeded = CustomTabsClient.bindCustomTabsService(
                this,
                "com.android.chrome", connection
            )
            if (!succeeded) {
                customTabsConnection = null
            }
        }

        // Bound on every start and unbound in onStop. The BIND_ABOVE_CLIENT flag tells the system
        // to treat the service as more important than this app.
        bindService(serviceIntent!!, clockConnection, BIND_ABOVE_CLIENT)
        // Sign in unless a user and a database reference are present.
        currentUser = firebaseAuth!!.currentUser
        if ((currentUser != null) && (dataRef != null)) {
            return
        }
        signIn()

    }

    override fun onStop() {
        super.onStop()

        val connection = customTabsConnection
        if(connection != null) {
            // After unbinding, the client and session are cleared, so getCustomTabsSession returns
            // null until a new connection supplies a client.
            unbindService(connection)
            customTabsClient = null
            customTabsSession = null
        }
        unbindService(clockConnection)
        // apply writes asynchronously. "lst" is written only when lastTaskId is non-null, so the
        // saved value stays otherwise.
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        editor.putInt("dev", userAgentIndex)
        val last = lastTaskId
        if(last != null)
            editor.putString("lst", last)
        editor.apply()
    }

    /** on click methods */
    fun openLinks(view: View) {
        // Opens ResultsOpener with linksJson and a side code: "L" for quarterL, "LR" for
        // quarterLR, and "R" for any other view id.
        val id = view.id
        val intent = Intent(this, ResultsOpener::class.java)
        intent.putExtra("a", linksJson)
        val sides = if(id == R.id.quarterL) "L" else if(id == R.id.quarterLR) "LR" else "R"
        intent.putExtra("s", sides)
        startActivity(intent)
    }

    fun setMode(view: View) {
        // Only the r40 view turns time-spent mode on, and any other view turns it off. An
        // unchanged mode returns early, so the list is not refreshed.
        val id = view.id
        val showTimeSpent = id == R.id.r40
        if(showTimeSpent == timeSlotAdapter!!.showTimeSpent) return
        timeSlotAdapter!!.showTimeSpent = showTimeSpent
        runOnUiThread(AdapterNotifier(this, 1))
    }

    fun recordTask() {
        // Copies the three task fields before the clock is reset, then records the finished task's
        // id as lastTaskId, which onStop saves.
        val spent: Int = spentSeconds
        val aet: Int = durationSeconds
        var category: Int = categoryIndex
        lastTaskId = taskId
        // clock must be set whenever clockEnabled is true, or the !! throws.
        if(clockEnabled) {
            clock!!.let {
                // When spentSeconds exceeds continuousInterval, the clock keeps running from now.
                // Otherwise its ticker is stopped and notification 1914 is cancelled. Both paths
                // reset elapsed and paused time.
                if (continuousInterval < spent) it.startMillis = SystemClock.uptimeMillis()
                else {

                    it.handler.removeCallbacks(it.tickRunnable)
                    it.notificationManager.cancel(null, 1914)
                    it.isRunning = false
                }
                it.elapsedMillis = 0L
                it.pausedMillis = 0L
            }

        }
        taskActive = false
        // Falls back to today's key, in Los Angeles time when pacificTime is set.
        if(currentDate == null) currentDate = (if (pacificTime) pacificDateFormat else localDateFormat).format(Date())
        val updates = HashMap<String, Any>()
        // categoryIndex selects task type i, and the keys follow buildGroup's layout. For categoryIndex = 2, "4"
        // gets spentSeconds, "5" gets 1 and "16" gets durationSeconds.
        val index = 2 * category
        updates[index.toString()] = ServerValue.increment(spent.toLong())
        updates[(index + 1).toString()] = ServerValue.increment(1L)
        category += 14
        updates[category.toString()] = ServerValue.increment(aet.toLong())
        // dataRef must be set here. The day key has the "yyyy/MM/dd" shape. loadStats reads at its
        // "yyyy/MM" prefix, and snapshotToJson rebuilds full keys as prefix + "/" + child key.
        val day = dataRef!!.child(currentDate)

        // Apply the counter increments and send them as one multi-path update.
        day.updateChildren(updates)
    }

    /** firebase methods */
    fun loadStats() {
        // Fills weekDays with the Monday-to-Sunday week around currentDate and sets
        // currentMonthPrefix to its month, then reads the month node or nodes covering that week.
        // currentDate is parsed with localDateFormat even when it was formatted in Los Angeles
        // time. Both formats share one pattern, so the parse gives that calendar day in the device
        // zone.
        val calendar = Calendar.getInstance()
        if(currentDate == null) currentDate = (if (pacificTime) pacificDateFormat else localDateFormat).format(Date())
        try {
            val date = localDateFormat.parse(currentDate)
            calendar.setTime(date)
            currentMonthPrefix = monthFormat.format(date)
        }
        catch (e: ParseException){}

        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so 2 - day steps back to Monday.
        // Wednesday (4) gives -2 and Monday gives 0. Sunday gives 1, which is moved to -6 so that
        // Sunday ends the week.
        var startDay = -calendar.get(Calendar.DAY_OF_WEEK) + 2
        if(startDay > 0) startDay -= 7
        calendar.add(Calendar.DATE, startDay)
        for(i in 0..6) {
            weekDays[i] = localDateFormat.format(calendar.time)
            calendar.add(Calendar.DATE, 1)
        }
        // When a week crosses into a new month, its two ends have different "yyyy/MM" prefixes and
        // MonthReader receives both. Otherwise its third argument is null.
        val first = weekDays[0].substring(0, 7)
        val last = weekDays[6].substring(0, 7)

        // Without dataRef nothing is read, and sign-in starts instead.
        if(dataRef != null) {
            if(first == last)
                dataRef!!.child(first).readOnce(MonthReader(this, first, null))
            else
                dataRef!!.child(first).readOnce(MonthReader(this, first, last))
        } else signIn()
    }

    // Lazily creates the custom tabs session.
    fun getCustomTabsSession(): CustomTabsSession? {
        val client = customTabsClient
        // The cached session is dropped whenever customTabsClient is null.
        if (client == null) customTabsSession = null
        else if (customTabsSession == null) {
            customTabsSession = client.newSession(CustomTabsCallback())
        }
        return customTabsSession
    }
    /**
     * Keeps dataListener attached to the node of the current day key, and switches nodes when the
     * formatted date changes.
     */
    fun updateDayListener() {
        val now = Date()
        // Acts only when the date has rolled over. dataListener is passed to removeListener on the
        // old day's node and to addValueListener on the new day's node.
        if(currentDate != null) {
            val day = (if (pacificTime) pacificDateFormat else localDateFormat).format(now)
            if(day != currentDate) {
                dataRef!!.child(currentDate).removeListener(dataListener)
                currentDate = day
                dataRef!!.child(day).addValueListener(dataListener)
            }
        }
        else {
            val day = if (pacificTime) pacificDateFormat.format(Date()) else localDateFormat.format(Date())
            currentDate = day
            val ref = dataRef
            if(ref != null) {
                // First run: removeListener is called and then addValueListener, on the same day node.
                ref.child(day).removeListener(dataListener)
                dataRef!!.child(currentDate).addValueListener(dataListener)
            }
        }
    }

    /**
     * Requests a Google ID credential with the server client id from resources.
     * setFilterByAuthorizedAccounts(false) offers any account on the device, not only those that
     * signed in before. The activity is the context the credential UI starts from, and the result
     * arrives at SignInCallback on credentialExecutor.
     */
    fun signIn() {
        val builder = GetGoogleIdOption.Builder().setFilterByAuthorizedAccounts(false)
            .setServerClientId(getString(R.string.default_web_client_id))
        val option = builder.build()
        val options = ArrayList<CredentialOption>()
        options.add(option)
        val request = GetCredentialRequest(options)
        val cancel = CancellationSignal()
        val executor = credentialExecutor
        val callback = SignInCallback(this)
        credentialManager!!.getCredentialAsync(this, request, cancel, executor, callback)
    }

}
