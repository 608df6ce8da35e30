/*
 * Checks the restaurant order flow and other trips-service screens against the API replacement.
 * Order tests seed the cart in shared preferences in the layout the menu screens use, then open
 * the order summary and change quantities or pick vouchers. They compare the shown totals with the
 * amount on the server's payment page, reached through Pay Now. Other tests drive the payment
 * page's JavaScript bridge, the item and area comparators, the notification tabs and the posts
 * list. Tests that pay sign in through TestApp first.
 */
package com.garlevio.darmoresidence

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garlevio.darmoresidence.model.resto.ItemsResponse
import com.garlevio.darmoresidence.model.service.AreaResponse
import com.garlevio.darmoresidence.ui.notification.NotificationActivity
import com.garlevio.darmoresidence.ui.notification.NotificationListFragment
import com.garlevio.darmoresidence.ui.trips.service.recommendationarea.*
import com.garlevio.darmoresidence.ui.trips.service.restaurant.*
import com.google.android.material.tabs.TabLayout
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Trips services: restaurant order, recommended areas, notifications, posts. */
@RunWith(RobolectricTestRunner::class)
class TripsServicesTest {
    /**
     * Read on every use, so it is always the application of the running test.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Starts the server before any screen is built.
     */
    @Before
    fun startServer() { TestApp.server }

    /** The cart as the menu screens store it, one file a restaurant: by default RS1, Nasi Goreng x2 and Es Teh x1. */
    private fun storeCart(vararg restos: Pair<String, List<Pair<Triple<String, String, Int>, Int>>> =
        arrayOf("RS1" to listOf(Triple("I1", "Nasi Goreng", 35000) to 2, Triple("I3", "Es Teh", 10000) to 1))) {
        // dataCartOrder holds the restaurant count and restoCode1 to restoCodeN, numbered from 1.
        // Each restaurant's items go to their own dataRestoOrderN file, with dataSize and per-item
        // keys numbered from 0. Every value is stored as a string, and each item gets tax 10 and
        // service 5.
        val cart = app.getSharedPreferences("dataCartOrder", Context.MODE_PRIVATE).edit().putString("dataSizeCart", "${restos.size}")
        restos.forEachIndexed { i, (code, items) ->
            cart.putString("restoCode${i + 1}", code)
            val sp = app.getSharedPreferences("dataRestoOrder${i + 1}", Context.MODE_PRIVATE).edit().putString("dataSize", "${items.size}")
            items.forEachIndexed { k, (it, q) ->
                sp.putString("itemId$k", it.first).putString("itemName$k", it.second).putString("itemPrice$k", "${it.third}")
                    .putString("itemQuantity$k", "$q").putString("itemIndex$k", "$k").putString("itemTax$k", "10")
                    .putString("itemTaxId$k", "1").putString("itemService$k", "5").putString("itemServiceId$k", "2")
                    .putString("itemSpecifications$k", "-").putString("itemModifiers$k", "-").putString("itemPhoto$k", "-")
            }
            // commit rather than apply, so the values are written before the activity reads them.
            sp.commit()
        }
        cart.commit()
    }

    /** Pay now with the first quick reply as delivery; returns the server's payment page. */
    private fun payNow(a: Activity): String {
        // tvComplete1 is the first quick reply, which supplies the delivery choice that Pay Now
        // requires.
        a.findViewById<View>(R.id.tvComplete1).performClick()
        a.findViewById<View>(R.id.btnPayNow).performClick()
        // Pay Now starts the payment screen once its call returns. Its WebView must load a page
        // under the server's pay/resto/ path, whose content is then fetched directly over HTTP.
        assertTrue(TestApp.waitFor { shadowOf(a).peekNextStartedActivity() != null })
        val pay = TestApp.follow(a, PayNowDetailRestoActivity::class.java)
        val url = shadowOf(pay.findViewById<WebView>(R.id.wvPayNow)).lastLoadedUrl
        assertTrue(url, url.startsWith(TestApp.server.baseUrl() + "pay/resto/O"))
        return URL(url).readText()
    }

    /** The payment page's amount due, in the screen's spelling ("Rp. 92,400"). */
    private fun due(page: String) = "Rp. " + Regex("id=\"amount\">Rp ([0-9.]+)<").find(page)!!.groupValues[1].replace('.', ',')

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun totals(a: Activity) =
        listOf(R.id.txtSubtotal, R.id.txtTotalService, R.id.txtTotalTax, R.id.txtTotal).map { text(a, it) }
    /**
     * Reads only the rows that are laid out, in screen order, which covers every row of the short
     * lists here.
     */
    private fun rows(rv: RecyclerView, id: Int) =
        (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(id).text.toString() }
    /**
     * The first row whose text contains [s]; throws if none matches.
     */
    private fun row(rv: RecyclerView, id: Int, s: String) =
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(id).text.contains(s) }
    /**
     * Expects the latest dialog to be an AlertDialog with a message.
     */
    private fun dialogMessage() =
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun orderSummaryTotalsFollowPlusAndMinus() {
        storeCart()
        val a = Robolectric.buildActivity(DetailOrderRestaurantActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rvDetailItem)
        assertTrue(TestApp.waitFor { rv.childCount == 2 })
        assertEquals(listOf("Nasi Goreng", "Es Teh"), rows(rv, R.id.txtItemName))
        // The figures fit 5% service on the subtotal and 10% tax on subtotal plus service: 2 x
        // 35,000 + 10,000 = 80,000; 4,000 service; 10% of 84,000 = 8,400; total 92,400.
        assertEquals(listOf("Rp. 80,000", "Rp. 4,000", "Rp. 8,400", "Rp. 92,400"), totals(a))
        row(rv, R.id.txtItemName, "Es Teh").findViewById<View>(R.id.btnPlus).performClick()
        // A fixed half-second pause, since the condition never holds, lets the first change settle
        // before the second click.
        TestApp.waitFor(500) { false }
        row(rv, R.id.txtItemName, "Nasi Goreng").findViewById<View>(R.id.btnMinus).performClick()
        assertTrue(TestApp.waitFor { rows(rv, R.id.txtItemQuantity) == listOf("1", "2") })
        // Quantities 1 and 2 give 35,000 + 20,000 = 55,000, then 2,750 service, 5,775 tax on
        // 57,750, and 63,525 in all.
        assertEquals(listOf("Rp. 55,000", "Rp. 2,750", "Rp. 5,775", "Rp. 63,525"), totals(a))
        assertEquals("PAY NOW | Rp. 63,525", text(a, R.id.txtPayNow))
        val cart = app.getSharedPreferences("dataRestoOrder1", Context.MODE_PRIVATE)
        // The changed quantities are written back to the stored cart.
        assertEquals(listOf("1", "2"), listOf(cart.getString("itemQuantity0", ""), cart.getString("itemQuantity1", "")))
        row(rv, R.id.txtItemName, "Nasi Goreng").findViewById<View>(R.id.btnMinus).performClick()
        // Minus on a quantity of one removes the row.
        assertTrue(TestApp.waitFor { rows(rv, R.id.txtItemName) == listOf("Es Teh") })
        assertEquals("Rp. 20,000", text(a, R.id.txtSubtotal))
        TestApp.signIn()
        // Es Teh alone is 20,000 + 1,000 service + 2,100 tax = 23,100, the same amount the server
        // asks.
        assertEquals("Rp. 23,100", due(payNow(a)))
    }

    @Test
    fun voucherChosenInVoucherScreenShowsDiscountUntilTheCartChanges() {
        storeCart()
        val c = Robolectric.buildActivity(DetailOrderRestaurantActivity::class.java).setup()
        val a = c.get()
        a.findViewById<View>(R.id.btnVoucher).performClick()
        val v = TestApp.follow(a, VoucherActivity::class.java)
        val rv = v.findViewById<RecyclerView>(R.id.rvVoucherResto)
        assertTrue(TestApp.waitFor { rv.childCount == 2 })
        v.findViewById<EditText>(R.id.etVoucherCode).setText("NOPE")
        v.findViewById<Button>(R.id.btnApplyVoucher).performClick()
        assertTrue(TestApp.waitFor { ShadowDialog.getLatestDialog() != null })
        assertEquals("Voucher not found", dialogMessage())
        // Picking a listed voucher closes the voucher screen.
        row(rv, R.id.txtVoucherCode, "RESTO10").performClick()
        assertTrue(TestApp.waitFor { v.isFinishing })
        // The detail screen is paused and resumed, as it would be on returning from the voucher
        // screen.
        c.pause().resume()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llDiscount).visibility)
        // RESTO10 shows 8,000 off 80,000; the total of 83,160 fits 72,000 plus 3,600 service plus
        // 7,560 tax.
        assertEquals("Rp. 8,000", text(a, R.id.txtDiskon))
        assertEquals("Rp. 83,160", text(a, R.id.txtTotal))
        // a change through the list drops the voucher: the totals and the order go without it
        val items = a.findViewById<RecyclerView>(R.id.rvDetailItem)
        assertTrue(TestApp.waitFor { items.childCount == 2 })
        row(items, R.id.txtItemName, "Es Teh").findViewById<View>(R.id.btnPlus).performClick()
        assertTrue(TestApp.waitFor { text(a, R.id.txtSubtotal) == "Rp. 90,000" })
        assertEquals(View.GONE, a.findViewById<View>(R.id.llDiscount).visibility)
        // Without the voucher: 90,000 plus 4,500 service plus 9,450 tax.
        assertEquals(listOf("Rp. 90,000", "Rp. 4,500", "Rp. 9,450", "Rp. 103,950"), totals(a))
        TestApp.signIn()
        assertEquals("Rp. 103,950", due(payNow(a)))
    }

    @Test
    fun payNowNeedsDeliveryThenServerAsksTheShownTotal() {
        TestApp.signIn()
        // Two restaurants and three items, one of each, for a 90,000 subtotal.
        storeCart("RS1" to listOf(Triple("I1", "Nasi Goreng", 35000) to 1, Triple("I3", "Es Teh", 10000) to 1),
            "RS2" to listOf(Triple("I4", "Club Sandwich", 45000) to 1))
        val c = Robolectric.buildActivity(DetailOrderRestaurantActivity::class.java).setup()
        val a = c.get()
        a.findViewById<View>(R.id.btnPayNow).performClick()
        // Pay Now before a delivery choice only shows this message.
        assertEquals("Please Add Delivery Information", dialogMessage())
        a.findViewById<View>(R.id.btnVoucher).performClick()
        val v = TestApp.follow(a, VoucherActivity::class.java)
        // A typed code is applied without choosing it from the list.
        v.findViewById<EditText>(R.id.etVoucherCode).setText("HEMAT5000")
        v.findViewById<Button>(R.id.btnApplyVoucher).performClick()
        assertTrue(TestApp.waitFor { v.isFinishing })
        c.pause().resume()
        // 90,000 less 5,000 is 85,000; adding 4,250 service and 8,925 tax gives 98,175, which the
        // server's page must also ask.
        assertEquals(listOf("Rp. 90,000", "Rp. 5,000", "Rp. 98,175"), listOf(R.id.txtSubtotal, R.id.txtDiskon, R.id.txtTotal).map { text(a, it) })
        assertEquals("PAY NOW | Rp. 98,175", text(a, R.id.txtPayNow))
        assertEquals("Rp. 98,175", due(payNow(a)))
    }

    @Test
    fun paymentPageBridgeCopiesAndRedirects() {
        // The payment screen reads the page address from paynowDetail.
        app.getSharedPreferences("paynowDetail", Context.MODE_PRIVATE).edit()
            .putString("webView", TestApp.server.baseUrl() + "pay/resto/O1").commit()
        val pay = Robolectric.buildActivity(PayNowDetailRestoActivity::class.java).setup().get()
        // The bridge object the screen registered under the JavaScript name Android, called here
        // as the page would call it.
        val bridge = shadowOf(pay.findViewById<WebView>(R.id.wvPayNow)).getJavascriptInterface("Android") as WebAppInterface
        // A copy message puts its data on the clipboard.
        bridge.postMessage("""{"act":"copy","data":"VA 8808123"}""")
        val clip = (pay.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("VA 8808123", clip.getItemAt(0).text.toString())
        // A redirect message opens its address in an ACTION_VIEW intent.
        bridge.postMessage("""{"act":"redirect","data":"https://bank.example/pay"}""")
        val next = shadowOf(pay).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://bank.example/pay", next.action to next.dataString)
    }

    @Test
    fun restaurantItemComparatorsOrderAsNamed() {
        // Two items share a price, so the tie-breaking comparators can be told apart.
        val items = listOf("Teh" to 10000, "Nasi" to 35000, "Air" to 10000).map { (n, p) ->
            ItemsResponse().apply { name = n; price = p }
        }
        fun by(c: Comparator<ItemsResponse>) = items.sortedWith(c).map { it.name }
        assertEquals(listOf("Air", "Nasi", "Teh"), by(SortByNameAsc()))
        assertEquals(listOf("Teh", "Nasi", "Air"), by(SortByNameDesc()))
        // sortedWith is stable, so for the shared price Teh stays before Air as in the input.
        assertEquals(listOf("Teh", "Air", "Nasi"), by(SortByPriceAsc()))
        assertEquals(listOf("Nasi", "Teh", "Air"), by(SortByPriceDesc()))
        // With names as the tie-breaker, Air comes before Teh; the descending form reverses both
        // keys.
        assertEquals(listOf("Air", "Teh", "Nasi"), by(SortByPriceWithNameAsc()))
        assertEquals(listOf("Nasi", "Teh", "Air"), by(SortByPriceWithNameDesc()))
    }

    @Test
    fun areaComparatorsOrderByNameAndDistance() {
        // Two areas share a distance, and the last has neither a name nor a distance.
        val areas = listOf("Bungkul" to 2.0, "Ampel" to 2.0, "Cak Har" to 1.0, null to null).map { (n, j) ->
            AreaResponse().apply { namaLokasi = n; jarakLokasi = j }
        }
        // Applies the comparators in turn; because sortedWith is stable, a later sort keeps the
        // earlier order among its ties.
        fun by(vararg c: Comparator<AreaResponse>) = c.fold(areas) { l, x -> l.sortedWith(x) }.map { it.namaLokasi }
        // A null name sorts first ascending and last descending.
        assertEquals(listOf(null, "Ampel", "Bungkul", "Cak Har"), by(AreaNamaLokasiComparator()))
        assertEquals(listOf("Cak Har", "Bungkul", "Ampel", null), by(AreaNamaLokasiDescendingComparator()))
        // A null distance sorts first ascending too.
        assertEquals(listOf(null, "Cak Har", "Bungkul", "Ampel"), by(AreaJarakLokasiComparator()))
        assertEquals(listOf("Bungkul", "Ampel", "Cak Har", null), by(AreaJarakLokasiDescendingComparator()))
        // Sorting by name first, then by distance, leaves Ampel before Bungkul within their shared
        // 2.0.
        assertEquals(listOf(null, "Cak Har", "Ampel", "Bungkul"),
            by(AreaNamaLokasiComparator(), AreaJarakAfterNamaComparator()))
        // The descending distance pass also keeps Ampel before Bungkul, so ties follow the earlier
        // name order here as well.
        assertEquals(listOf("Ampel", "Bungkul", "Cak Har", null),
            by(AreaNamaLokasiComparator(), AreaJarakAfterNamaDescendingComparator()))
    }

    @Test
    fun notificationTabsAndPagesListServerItemsInStep() {
        val a = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        val tabs = a.findViewById<TabLayout>(R.id.tab_layout_notification)
        val pager = a.findViewById<ViewPager>(R.id.view_pager_notification)
        // The two tab titles must match the pager's two pages.
        assertEquals(listOf("NOTIFICATIONS", "MESSAGE"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(2, pager.adapter!!.count)
        // Finds a list page by its type argument; null until that fragment exists and has a view.
        fun page(type: String) = a.supportFragmentManager.fragments.filterIsInstance<NotificationListFragment>()
            .firstOrNull { it.arguments?.getString("type") == type }?.view?.findViewById<RecyclerView>(R.id.rvNotification)
        // Selecting a tab moves the pager, and the message page loads its two server items.
        tabs.getTabAt(1)!!.select()
        assertTrue(TestApp.waitFor { pager.currentItem == 1 && page("message")?.childCount == 2 })
        assertEquals(listOf("Housekeeping", "Front office"), rows(page("message")!!, R.id.txtNotificationTitle))
        // Setting the pager page moves the tab selection back, and the notification page loads its
        // own items.
        pager.currentItem = 0
        assertTrue(TestApp.waitFor { tabs.selectedTabPosition == 0 && page("notification")?.childCount == 2 })
        assertEquals(listOf("Pool maintenance", "Welcome"), rows(page("notification")!!, R.id.txtNotificationTitle))
    }

    @Test
    fun testPostsListsServerPostsAndHttpCode() {
        val a = Robolectric.buildActivity(testPostsActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rvPost)
        // Three posts come from the server; the status label shows the HTTP code of the reply.
        assertTrue(TestApp.waitFor { rv.childCount == 3 })
        assertEquals("200", text(a, R.id.tvResponse))
        assertEquals(listOf("Welcome to Garden Hotel", "New restaurant menu", "City guide"), rows(rv, R.id.tvTitle))
    }
}
