package com.calradex.iczubak.calradex

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.os.RemoteException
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
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.u_2
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.firebase.auth.FirebaseAuth
import d2.A_2
import e.f
import h.B_2
import h.a_2
import h.k_2
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.TreeMap
import java.util.concurrent.Executors
import java.util.regex.Pattern
import l2.m_2
import l2.s_2
import org.json.JSONException
import org.json.JSONObject
import r0.h_2
import app.web.JsBridge
import timer.LinkClickListener
import timer.LinksAdapter
import timer.MainCallback
import timer.ReceiverHelper
import timer.SignInCallback
import timer.StatsAdapter
import timer.StatsGroup
import timer.StatsRow
import timer.SyncCallback
import timer.TabsConnection
import timer.TimerChromeClient
import timer.TimerHost
import timer.TimerWebViewClient
import timer.UiRefresh
import timer.UserAgentPicker
import P.X_2
import U.e_2
import Y1.c_2

class MainActivity : k_2(), TimerHost {

    var statsPanel: View? = null
    var linksPanel: View? = null
    var currentMonthPrefix: String? = null
    var toolbar: Toolbar? = null
    var elapsedClock: CalraDexClock? = null
    var serviceIntent: Intent? = null
    var handler: Handler? = null
    var webView: WebView? = null
    var linkListView: ExpandableListView ? = null
    var sideListView: ExpandableListView ? = null
    var timeSlotAdapter : StatsAdapter? = null
    var linkAdapter: LinksAdapter? = null
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var refreshLayout2: SwipeRefreshLayout
    var sessionKey: String? = null
    var responseBody: JSONObject? = null
    var hours = 0
    var seconds = 0
    var minutes = 0
    var userAgentKey: String? = null
    var lastSync: String? = null
    var drawerLayout: DrawerLayout? = null
    var navigationLink : String? = null
    var credentialsHelper: p0.b_2? = null
    var customTabsProxy: C0.d_2? = null
    var customTabsConnection: TabsConnection? = null
    var credentialManager: e_2? = null
    var firebaseAuth: FirebaseAuth? = null
    var userSession: V1.d_2? = null
    var databaseInstance: Y1.e_2? = null
    var databaseRef: c_2? = null
    var isSyncing = false
    var isPacific = false
    var autoSubmit = false
    var submitPending = false
    var countDown: Boolean = false
    var autoReload = false
    var autoAcquire = false
    var dingAvail: Boolean = false
    var dingAet: Boolean = false
    var reloadPending = false
    var reloadInterval = 1200000L
    var continuousMillis: Int = 8000
    var deviceIndex: Int = -1
    var ready = false
    val intentFilter = IntentFilter(BROADCAST_ACTION)
    val clockReceiver = B_2(this, 1)
    /**
     * Day keys use the device's default time zone. pacificDayFormat has the same pattern but is
     * switched to Los Angeles time in onCreate, so both produce keys in the same "yyyy/MM/dd"
     * shape.
     */
    val dayFormat = SimpleDateFormat("yyyy/MM/dd")
    val pacificDayFormat = SimpleDateFormat("yyyy/MM/dd")
    val monthFormat = SimpleDateFormat("yyyy/MM")
    val shortFormat = SimpleDateFormat("dd-MM")
    /**
     * Filled by loadStats with the seven "yyyy/MM/dd" keys of the current Monday-to-Sunday week.
     * updateStats uses it to decide which day entries count toward "Week".
     */
    val weekDays = arrayOf("", "", "", "", "","","")
    var selectedDate: String? = null
    val userAgentClickListener = SyncCallback(this)
    val customTabsCallback = h_2(this)
    val customTabClickListener = LinkClickListener(this)
    val dbInitListener = MainCallback(this, 1)
    val signOutCallback = MainCallback(this, 2)

    val navigationClient = TimerWebViewClient(this, this)
    val chromeClient = TimerChromeClient(this)
    val lifecycleHelper = Q1.d_2(this, 1)
    val permissionLauncher: f

    init {
        // Registers the settings launcher with the activity result registry.
        val contract = androidx.fragment.app.B_2(2)
        val callback = MainCallback(this, 3)
        val registry: androidx.activity.l_2 = n
        // The counter suffix keeps each launcher key unique, even when several registrations
        // happen on one registry.
        val key = "activity_rq#" + m.getAndIncrement()
        val containers = registry.c
        val lifecycle: u_2 = a
        // Registration is only allowed before the owner reaches STARTED. This block runs from the
        // constructor, where the state is still earlier.
        if (lifecycle.c.compareTo(androidx.lifecycle.n_2.STARTED) >= 0) {
            throw IllegalStateException(
                "LifecycleOwner " + this + " is attempting to register while current state is " + lifecycle.c +
                        ". LifecycleOwners must call register before they are STARTED."
            )
        }
        registry.d(key)
        // An existing container for the key is reused, so observers for the same key accumulate on
        // it.
        var container = containers.get(key) as e.e_2?
        if (container == null) {
            container = e.e_2(lifecycle)
        }
        val observer = e.c_2(registry, key, callback, contract)
        container.a.a(observer)
        container.b.add(observer)
        containers.put(key, container)
        permissionLauncher = f(registry, key, contract, 0)
    }

    companion object {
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


        val TASK_TYPES = arrayOf<String>("DB", "EXP", "IRR", "RR", "SXS", "TTR", "URL")
        /**
         * Each task type i owns three keys: "2i", "2i+1" and "14+i". For example, i = 3 gives "6",
         * "7" and "17". A row is added only when "2i+1" is present, and then "2i" and "14+i" must
         * also be present, or !! throws. The TOTAL row sums the three columns over the added rows.
         */
        fun buildGroup(title: String, syncData: HashMap<String, Long?>): StatsGroup {
            val quarterList: ArrayList<StatsRow> = ArrayList<StatsRow>()
            var tasks = 0L
            var l = 0L
            var e = 0L
            var block: String
            var exp: String
            var rating: String
            var vtCount: Long
            var iteCount: Long
            var expCount: Long
            for (i in 0..6) {
                block = "" + 2 * i
                exp = "" + (2 * i + 1)
                rating = "" + (7 * 2 + i)
                //tasks
                if (syncData.get(exp) != null) {
                    vtCount = syncData.get(block)!!
                    iteCount = syncData.get(rating)!!
                    expCount = syncData.get(exp)!!
                    quarterList.add(StatsRow(TASK_TYPES[i], vtCount, iteCount, expCount))
                    tasks += vtCount
                    l += iteCount
                    e += expCount
                }
            }

            quarterList.add(StatsRow("TOTAL", tasks, l, e))
            val group = StatsGroup(0)
            group.title = title
            group.rows = quarterList
            return group
        }
        /**
         * Adds update into src key by key. Both sides present: {"5": 2} + {"5": 3} gives {"5": 5}.
         * If either side is null, the update value replaces the saved one, so a null update clears
         * a saved count.
         */
        fun updateMap(src: HashMap<String, Long?>, update: HashMap<String, Long?>) {
            for (k in update.keys) {
                val savedValue = src.get(k)
                val updateValue = update.get(k)
                if (savedValue != null && updateValue != null)
                    src.put(k, updateValue + savedValue)
                else src.put(k, updateValue)
            }

        }

        fun snapshotToJson(prefix: String, snapshot: A.j_2): JSONObject {
            val r: JSONObject = JSONObject()
            for (child in snapshot.b as Iterable<l2.q_2>) {
                val childRef = (snapshot.c as c_2).d(child.a.a)
                val node = m_2.j(child.b)
                try {
                    // Keys come out as prefix + "/" + child key, for example "2024/05" + "/" +
                    // "12".
                    r.put(prefix + "/" + childRef.e(), node.a.value)
                }
                catch (e: JSONException) {}
            }
            return r
        }
        const val BROADCAST_ACTION = "com.calradex.sample.broadcastclock"
    }


    fun updateStats(obj: JSONObject) {
        refreshLayout.isRefreshing = false
        var today = HashMap<String, Long?>()
        val week = HashMap<String, Long?>()
        val month = HashMap<String, Long?>()
        var rets: ArrayList<Long>
        var ret: HashMap<String, Long?>
        val keys: MutableIterator<String> = obj.keys()
        var key: String
        var task: HashMap<String, Long?>
        try {
            while (keys.hasNext()) {
                key = keys.next()
                // Values are told apart by their runtime class name. A List becomes an index-keyed
                // map, and anything else must already be a HashMap, or the cast throws.
                if (obj.get(key).javaClass.toString().contains("List")) {
                    rets = obj.get(key) as ArrayList<Long>
                    ret = HashMap()
                    for (i in rets.indices) {
                        // Zero entries are dropped, so the index is absent rather than 0. For
                        // buildGroup an absent "2i+1" hides that task row.
                        if (rets[i] != 0L)   // sanity check
                            ret[i.toString()] = rets[i]
                    }
                } else ret = obj.get(key) as HashMap<String, Long?>
                task = ret
                if(key == navigationLink) today = task
                if(weekDays.contains(key)) updateMap(week, task)
                // Requires loadStats to have set currentMonthPrefix first, otherwise !! throws.
                // Any key containing the month prefix counts toward the month totals.
                if(key.contains(currentMonthPrefix!!)) {
                    updateMap(month, task)
                }
            }
        }catch (e: JSONException){}

        try {
            // The groups are replaced only when navigationLink parses. On a ParseException the
            // previous groups stay, but the list is still refreshed below.
            val date = dayFormat.parse(navigationLink)
            timeSlotAdapter!!.groups[0] = buildGroup("Today (" + shortFormat.format(date) + ")", today)
            timeSlotAdapter!!.groups[1] = buildGroup("Week", week)
            timeSlotAdapter!!.groups[2] = buildGroup("Month", month)
        }
        catch (e: ParseException){}
        runOnUiThread(UiRefresh(this, 0))
    }

    fun loadLinks() {
        databaseInstance!!.a("users/" + userSession!!.b.a_3 + "/s2d").b(customTabsCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        toolbar = findViewById<View>(R.id.app_bar) as Toolbar
        runOnUiThread(G.k_2(16,this, "CalraDex"))
        s(toolbar)

        firebaseAuth = FirebaseAuth.getInstance()
        val context = baseContext
        credentialManager = e_2(context, false)
        val layout = findViewById<View>(R.id.drawerLayout) as DrawerLayout
        drawerLayout = layout

        // Build a "Synchronising..." snackbar; its parent is the nearest
        // CoordinatorLayout or the content frame.
        var view: View? = layout
        var rootView: ViewGroup? = null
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
        if (rootView == null) {
            throw IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.")
        }
        val parentContext = rootView.context
        val inflater = LayoutInflater.from(parentContext)
        val styles = parentContext.obtainStyledAttributes(L1.k_2.y)
        val resourceId = styles.getResourceId(0, -1)
        val resourceId1 = styles.getResourceId(1, -1)
        styles.recycle()
        val content = inflater.inflate(
            if (resourceId != -1 && resourceId1 != -1) 2131492961 else 2131492900,
            rootView, false
        ) as SnackbarContentLayout
        val snackbar: L1.k_2 = L1.k_2(parentContext, rootView, content, content)
        val accessibilityManager = rootView.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        val contentLayout = snackbar.i_2.getChildAt(0) as SnackbarContentLayout
        val mActionTextView = contentLayout.messageView

        mActionTextView.text = "Synchronising..."
        handler = Handler()
        val timeZone = TimeZone.getTimeZone("America/Los_Angeles")
        pacificDayFormat.timeZone = timeZone
        val sharedPreferences = getSharedPreferences(z0.w_2.a(this), 0)
        isPacific = sharedPreferences.getBoolean("pref_Pacific", false)
        autoSubmit = sharedPreferences.getBoolean("pref_autoSubmit", false)
        countDown = sharedPreferences.getBoolean("pref_countDown", false)
        deviceIndex = sharedPreferences.getInt("dev", -1)
        autoReload = sharedPreferences.getBoolean("pref_autoReload", false)
        // Stored as strings. A non-numeric value throws NumberFormatException here. The defaults
        // are 1200000 ms (20 minutes) for the reload interval and 8000 ms for continuousMillis.
        reloadInterval = java.lang.Long.parseLong(sharedPreferences.getString("pref_reloadInterval", "1200000"))
        autoAcquire = sharedPreferences.getBoolean("pref_autoAcquire", false)
        continuousMillis = Integer.parseInt(sharedPreferences.getString("pref_continuous", "8000"))
        dingAvail = sharedPreferences.getBoolean("pref_dingAvail", false)
        dingAet = sharedPreferences.getBoolean("pref_dingAET", false)
        lastSync = sharedPreferences.getString("lst", "notask")

        webView = findViewById(2131296548)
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
        webView!!.addJavascriptInterface(JsBridge(this, this), "LBT")
        // deviceIndex must be -1 or a valid USER_AGENTS index (0 to 4), or the lookup throws. At
        // -1 the WebView's default agent is kept, with a suffix appended.
        if (deviceIndex >= 0) {
            webView!!.settings.userAgentString = USER_AGENTS[deviceIndex]
        } else {
            webView!!.settings.userAgentString = webView!!.settings.userAgentString + " MERA/0 (FE)"
        }
        webView!!.clearCache(true)
        statsPanel = findViewById(R.id.drawerLayout0)
        linksPanel = findViewById(R.id.drawerLayout00)
        refreshLayout = findViewById(2131296820)
        refreshLayout.setOnRefreshListener(dbInitListener)
        refreshLayout2 = findViewById(2131296269)
        refreshLayout2.setOnRefreshListener(signOutCallback)

        linkListView = findViewById(R.id.expandableListView1)
        val adp = StatsAdapter(this)
        timeSlotAdapter = adp
        linkListView!!.setAdapter(adp)

        sideListView = findViewById(R.id.expandableListView0)
        val adp1 = LinksAdapter(this)
        linkAdapter = adp1
        sideListView!!.setAdapter(adp1)
        sideListView!!.setOnChildClickListener(customTabClickListener)
        val toggle = a_2(this, drawerLayout)
        val drawer = drawerLayout!!
        if (drawer.y == null) {
            drawer.y = ArrayList()
        }
        drawer.y.add(toggle)
        val clockIntent = Intent(this, CalraDexClock::class.java)
        serviceIntent = clockIntent
        // Started here and bound in onStart, so the service outlives each bind and unbind pair.
        startService(clockIntent)
        m().a(this, androidx.fragment.app.x_2(this))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.app_bar, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.user_agent -> {
                val builder = M.k_2(this)
                val v = getLayoutInflater().inflate(R.layout.bottom_sheet_layout, null)
                val params = builder.c as h.e_2
                params.e = v

                val picker = UserAgentPicker(this)
                params.l = params.a.resources.getTextArray(R.array.select_dialog_itemsREC)
                params.n = picker
                builder.c().show()

            }
            R.id.action_resultsPage -> {
                webView!!.loadUrl("https://www.raterhub.com/evaluation/rater")
            }
            // Refresh reloads whichever drawer panel is open. With neither open, it reloads
            // selectedDate or the default page.
            2131296333 -> if (DrawerLayout.j(statsPanel)) {
                refreshLayout.setRefreshing(true)
                loadStats()
            }
            else if (DrawerLayout.j(linksPanel)) {
                refreshLayout2.setRefreshing(true)
                loadLinks()
            }
            else
                webView!!.loadUrl( selectedDate ?: "https://www.raterhub.com/evaluation/rater")
            R.id.action_settings -> {
                val intent = Intent(this, Settings::class.java)
                permissionLauncher.t0(intent)
            }
            R.id.action_signOut -> {
                val r = credentialManager!!
                val reset = U.a_2()
                val on = Bundle()
                val conn1 = Executors.newSingleThreadExecutor()
                val callback = SyncCallback(this)
                val provider = P0.i.a(P0.i(r.a, 8), "androidx.credentials.TYPE_CLEAR_CREDENTIAL_STATE")
                // Without a credential provider, sign-out only reports the absence.
                if (provider == null) {
                    V.a_2()
                } else {
                    provider.onClearCredential(reset, null, conn1, callback)
                }
            }
        }
        // Every item also goes through the superclass, so its result is what gets returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Must stay paired with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(clockReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // API 33 added the exported or not-exported flag for runtime receivers, so registration
        // goes through the helper there.
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverHelper.register(this, clockReceiver, intentFilter)
            return
        }
        registerReceiver(clockReceiver, intentFilter)
    }

    override fun onStart() {
        super.onStart()
        // The default page is loaded only when no selectedDate has been set.
        if(selectedDate == null) {
            webView!!.loadUrl( "https://www.raterhub.com/evaluation/rater")

        }
        if (credentialsHelper == null) {
            val temp = TabsConnection(this)
            customTabsConnection = temp
            temp.context = applicationContext
            val intent =
                Intent("android.support.customtabs.action.CustomTabsService")
            intent.setPackage("com.android.chrome")
            val succeeded = bindService(
                intent,
                temp, BIND_AUTO_CREATE or BIND_WAIVE_PRIORITY
            )
            // Cleared on failure so onStop only unbinds a connection that was actually bound.
            if (!succeeded) {
                customTabsConnection = null
            }
        }

        // Always bound here, which is why onStop unbinds it without a check.
        bindService(serviceIntent!!, lifecycleHelper, BIND_ABOVE_CLIENT)
        // Sign in unless a user and a database reference are present.
        userSession = firebaseAuth!!.f
        // Sign-in is skipped only when both a user and a database reference exist.
        if ((userSession != null) && (databaseRef != null)) {
            return
        }
        signIn()

    }

    override fun onStop() {
        super.onStop()

        val connection = customTabsConnection
        if(connection != null) {
            unbindService(connection)
            credentialsHelper = null
            customTabsProxy = null
        }
        unbindService(lifecycleHelper)
        val prefs = getSharedPreferences(z0.w_2.a(this), 0)
        val spe = prefs.edit()
        spe.putInt("dev", deviceIndex)
        val last = lastSync
        // "lst" is written only when non-null. "dev" is always written, so a -1 index is persisted
        // too.
        if(last != null)
            spe.putString("lst", last)
        spe.apply()
    }

    /** on click methods */
    fun openLinks(view: View) {
        val x = view.id
        val courseDetailsIntent = Intent(this, ResultsOpener::class.java)
        courseDetailsIntent.putExtra("a", sessionKey)
        // Any view other than the two quarter buttons maps to "R".
        val t = if(x == R.id.quarterL) "L" else if(x == R.id.quarterLR) "LR" else "R"
        courseDetailsIntent.putExtra("s", t)
        startActivity(courseDetailsIntent)
    }

    fun setMode(view: View) {
        val x = view.id
        val bool = x == R.id.r40
        // Nothing is refreshed when the mode does not change.
        if(bool == timeSlotAdapter!!.primaryMode) return
        timeSlotAdapter!!.primaryMode = bool
        runOnUiThread(UiRefresh(this, 1))
    }

    fun recordTask() {
        val skipped: Int = minutes
        val tasks: Int = seconds
        var vtCount: Int = hours
        lastSync = userAgentKey
        if(ready) {
            elapsedClock!!.let {
                // When minutes exceeds continuousMillis, the clock keeps running from now.
                // Otherwise its ticker is stopped and notification 1914 is cancelled. Both paths
                // reset elapsed and paused time.
                if (continuousMillis < skipped) it.startTime = SystemClock.uptimeMillis()
                else {

                    it.handler.removeCallbacks(it.ticker)
                    it.notificationManager.b.cancel(null, 1914)
                    it.running = false
                }
                elapsedClock!!.elapsedTime = 0L
                elapsedClock!!.pausedTime = 0L
            }

        }
        isSyncing = false
        // Falls back to today's key, in Los Angeles time when isPacific is set.
        if(navigationLink == null) navigationLink = (if (isPacific) pacificDayFormat else dayFormat).format(Date())
        val l = HashMap<String, Any>()
        // hours selects task type i, and the keys follow buildGroup's layout. For hours = 2, "4"
        // gets minutes, "5" gets 1 and "16" gets seconds.
        val index = 2 * vtCount
        l[index.toString()] = Y1.j_2.a(skipped.toLong())
        l[(index + 1).toString()] = Y1.j_2.a(1L)
        vtCount += 14
        l[vtCount.toString()] = Y1.j_2.a(tasks.toLong())
        val d = databaseRef!!.d(navigationLink)

        // Validate the counter increments and apply them as one multi-path update.
        val converted = h2.b_2.f(l)
        g2.m_2.c(converted is Map<*, *>)
        val childUpdates = converted as Map<String, Any?>
        val basePath = d.b
        val pattern: Pattern = g2.n_2.a
        // The TreeMap orders the paths, so an ancestor sorts directly before its descendants. That
        // lets the loop below catch overlaps by comparing neighbours only.
        val childNode: TreeMap<d2.f, s_2> = TreeMap<d2.f, s_2>()
        for (entry in childUpdates.entries) {
            val path = d2.f(entry.key)
            val value = entry.value
            val childPath = basePath.j(path)
            A_2(childPath).g(value)
            val childName = if (!path.isEmpty()) path.t().a else ""
            // ".sv" and ".value" may not appear as the last segment of an update path. ".priority"
            // is turned into a priority node rather than a plain value.
            if (childName == ".sv" || childName == ".value") {
                throw Y1.b_2("Path '" + path + "' contains disallowed child name: " + childName)
            }
            val node: s_2 =
                if (childName == ".priority") X.c_2.O(path, value) else X.b_2.a(value, l2.k_2.e)

            g2.n_2.c(value)
            childNode[path] = node
        }
        var validatedPathObject: d2.f? = null
        for (updatePath in childNode.keys) {
            g2.m_2.c(
                validatedPathObject == null || validatedPathObject.r(updatePath) < 0
            )
            // An update may not contain both a path and one of its ancestors. Every path in it
            // must be disjoint.
            if (validatedPathObject != null && validatedPathObject.s(updatePath)) {
                throw Y1.b_2("Path '$validatedPathObject' is an ancestor of '$updatePath' in an update.")
            }
            validatedPathObject = updatePath
        }
        val v = d2.a_2.t(childNode)
        // The write completes through this task source. Nothing here waits on the result.
        val source = TaskCompletionSource<Void>()
        val resultListener = g2.l_2(source)
        val completionListener = g2.h_2(source.task, resultListener)
        d.a.k(X_2(d, v, completionListener, childUpdates, 1))
    }

    /** firebase methods */
    fun loadStats() {
        val calender = Calendar.getInstance()
        if(navigationLink == null) navigationLink = (if (isPacific) pacificDayFormat else dayFormat).format(Date())
        try {
            val date = dayFormat.parse(navigationLink)
            calender.setTime(date)
            currentMonthPrefix = monthFormat.format(date)
        }
        catch (impossibleCalenderException: ParseException){}

        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so 2 - day is the offset back to
        // Monday. Wednesday (4) gives -2. Sunday gives +1, which becomes -6, so Sunday closes the
        // week instead of starting one.
        var startDay = -calender.get(Calendar.DAY_OF_WEEK) + 2
        if(startDay > 0) startDay -= 7
        calender.add(Calendar.DATE, startDay)
        for(i in 0..6) {
            weekDays[i] = dayFormat.format(calender.time)
            calender.add(Calendar.DATE, 1)
        }
        // Taking the first seven characters gives "yyyy/MM". When the week crosses a month
        // boundary, first and last differ and the two-month reader is used.
        val first = weekDays[0].substring(0, 7)
        val last = weekDays[6].substring(0, 7)

        if(databaseRef != null) {
            if(first == last)
                databaseRef!!.d(first).b(p0.b_2(this, first, 7, false))
            else
                databaseRef!!.d(first).b(C0.d_2(this, first, last))
        } else signIn()
    }

    // Lazily creates the custom tabs session.
    fun getCustomTabsSession(): C0.d_2? {
        val client = credentialsHelper
        // The cached session is dropped whenever credentialsHelper is null.
        if (client == null) customTabsProxy = null
        else if (customTabsProxy == null) {
            var session: C0.d_2? = null
            val tabsCallback = r2.d_2(17)
            val service = client.b as b.d_2
            val sessionCallback = r.b_2(tabsCallback)
            try {
                if ((service as b.b_2).d(sessionCallback)) {
                    session = C0.d_2(service, sessionCallback, client.c as ComponentName, 17)
                }
            } catch (remoteException: RemoteException) {
            }
            customTabsProxy = session
        }
        return customTabsProxy
    }
    fun updateDayListener() {
        val format = Date()
        // Acts only when the date has rolled over. userAgentClickListener is passed to f on the
        // old day's node and to c on the new day's node.
        if(navigationLink != null) {
            val day = (if (isPacific) pacificDayFormat else dayFormat).format(format)
            if(day != navigationLink) {
                databaseRef!!.d(navigationLink).f(userAgentClickListener)
                navigationLink = day
                databaseRef!!.d(day).c(userAgentClickListener)
            }
        }
        else {
            val day = if (isPacific) pacificDayFormat.format(Date()) else dayFormat.format(Date())
            navigationLink = day
            val ref = databaseRef
            if(ref != null) {
                // First run: f is called and then c, on the same day node.
                ref.d(day).f(userAgentClickListener)
                databaseRef!!.d(navigationLink).c(userAgentClickListener)
            }
        }
    }

    fun signIn() {
        val option = m1.a_2()
        val options = ArrayList<m1.a_2>()
        options.add(option)
        val cred = U.k_2(A2.i.v0(options))
        val cancel = CancellationSignal()
        val executor = Executors.newSingleThreadExecutor()
        val callback = SignInCallback(this)
        val provider = P0.i.a(P0.i(this, 8), cred)
        // With no provider, the failure is logged and SignInCallback is never invoked.
        if (provider == null) {
            V.d_2(
                "getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added",
                3
            )
            return
        }
        provider.onGetCredential(this, cred, cancel, executor, callback)
    }

}
