/*
 * Checks the app's purchase pages under Robolectric against the Play Billing stub and the remote
 * config: prices, card selection, buying, restoring and the links. Every test opens a page through
 * open(), then clicks views and asserts on texts, the user's VIP state and whether the page
 * finishes. A paid purchase is set up beforehand through the stub's static hooks and the server's
 * registerPaidToken. Without them, the stub answers a billing flow as cancelled.
 */
package com.prirara.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.blankj.utilcode.util.SPUtils
import com.prirara.AppTest
import com.prirara.UserManager
import com.prirara.firebase.FirebaseConfigHelper
import com.prirara.freemanvpn.R
import com.prirara.util.SPKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

class PurchasePagesTest : AppTest() {
    private fun <T : Activity> open(page: Class<T>): T {
        val activity = Robolectric.buildActivity(page).setup().get()
        // Polls until the page has logged under QueryProductStep and the latest dialog is hidden.
        // The stub answers product queries through posted callbacks, so asserting straight after
        // setup() would see the page before its prices arrive.
        waitFor { ShadowLog.getLogsForTag("QueryProductStep").isNotEmpty() && !ShadowDialog.getLatestDialog().isShowing }
        return activity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun guidePageShowsTheConfiguredProductsPrice() {
        val page = open(GuidePageActivity::class.java)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_continue).visibility)
        // The 3 days here and the 7 days on GuidePageActivity2 match the trial offers that the
        // BillingClient stub builds for the monthly and yearly products.
        assertEquals("3 days free trial, then $4/month", page.text(R.id.tv_price))
        assertEquals(0.5f, page.findViewById<View>(R.id.tv_close).alpha)
    }

    @Test
    fun guidePageShowsTheYearlySuffixForTheYearlyProduct() {
        // Narrows showProductIds to the yearly id, so the single-product page prices that product
        // instead.
        FirebaseConfigHelper.splashConfig = FirebaseConfigHelper.splashConfig!!.copy(showProductIds = mutableListOf("infinate_gas_year"))
        assertEquals("3 days free trial, then $29/year", open(GuidePageActivity::class.java).text(R.id.tv_price))
    }

    @Test
    fun guidePage2ShowsBothCardsWithTheYearlyOneSelected() {
        val page = open(GuidePageActivity2::class.java)
        assertEquals("$4/month", page.text(R.id.tv_left_price))
        assertEquals("$29/year", page.text(R.id.tv_right_price))
        assertTrue(page.findViewById<View>(R.id.cl_right).isSelected)
        assertEquals("7 days free trial, then $29/year", page.text(R.id.tv_price))
        assertEquals("Save 50%", page.text(R.id.tv_save))
        page.click(R.id.cl_left)
        assertTrue(page.findViewById<View>(R.id.cl_left).isSelected)
        assertFalse(page.findViewById<View>(R.id.cl_right).isSelected)
        assertEquals("3 days free trial, then $4/month", page.text(R.id.tv_price))
    }

    @Test
    fun savingsComeFromTheirConfigOrDefaultTo60() {
        val purchase = FirebaseConfigHelper.purchaseConfig!!
        // Gives every purchase-config product a promoteDesc of 70%, which PayPayActivity shows as
        // its saving.
        FirebaseConfigHelper.purchaseConfig = purchase.copy(products = purchase.products!!.map { it.copy(promoteDesc = "70%") }.toMutableList())
        assertEquals("Save 70%", open(PayPayActivity::class.java).text(R.id.tv_save))
        // With its products present, GuidePageActivity2 showed Save 50% in the test above; with
        // them set to null, it falls back to 60%.
        FirebaseConfigHelper.splashConfig = FirebaseConfigHelper.splashConfig!!.copy(products = null)
        assertEquals("Save 60%", open(GuidePageActivity2::class.java).text(R.id.tv_save))
    }

    @Test
    fun withFewerThanTwoProductsThePurchaseViewsStayHidden() {
        // Removing the yearly product leaves one result from queryProductDetailsAsync, fewer than
        // two, so the page hides the buy views and toasts a network error.
        BillingClient.withdrawProduct("infinate_gas_year")
        val page = open(GuidePageActivity2::class.java)
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_continue).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_grid).visibility)
        assertEquals("Network exception, please try again later", toastText())
    }

    @Test
    fun continueUnpaidEndsTheLoadingAndStays() {
        val page = open(GuidePageActivity::class.java)
        // No paid token is queued, so the stub's launchBillingFlow posts USER_CANCELED. The
        // loading dialog stays up until idle() lets that posted callback run.
        page.click(R.id.tv_continue)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(page.isFinishing)
        assertFalse(UserManager.getInstance().isVip)
    }

    @Test
    fun aPaidPurchaseIsAcknowledgedVerifiedAndMakesTheUserVip() {
        register()
        val main = launchMain()
        // The next billing flow completes with this token and adds it to the stub's owned
        // purchases, so acknowledgePurchase finds it. Registering it with the server makes the
        // purchase check answer isvip true.
        BillingClient.payNextPurchase("paid-token")
        server.registerPaidToken("paid-token")
        val page = open(GuidePageActivity2::class.java)
        page.click(R.id.tv_continue)
        waitFor { page.isFinishing }
        assertTrue(ShadowLog.getLogsForTag("StepInterface").any { it.msg == "0" })
        assertTrue(UserManager.getInstance().isVip)
        // The VIP flag must also reach the stored user info and the main screen that is already
        // open, not only UserManager.
        assertTrue(SPUtils.getInstance().getString(SPKey.USER_INFO).contains("\"isvip\":true"))
        assertEquals("VIP", main.findViewById<TextView>(R.id.tv_vip).text.toString())
        assertEquals("Purchase done, you are VIP now", toastText())
    }

    @Test
    fun aPurchaseTheServerDoesNotConfirmLeavesTheUserFree() {
        register()
        // This token is never registered with the server, so its check leaves isvip false and the
        // page only closes its dialog.
        BillingClient.payNextPurchase("unknown-token")
        val page = open(PayPayActivity::class.java)
        page.click(R.id.tv_continue)
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        assertFalse(page.isFinishing)
        assertFalse(UserManager.getInstance().isVip)
    }

    @Test
    fun restoreWithNoPurchaseToastsAndStays() {
        val page = open(GuidePageActivity2::class.java)
        page.click(R.id.tv_resume_purchase)
        waitFor { toastText() == "No purchase to restore" }
        assertFalse(page.isFinishing)
    }

    @Test
    fun restoreOfAPaidPurchaseMakesTheUserVipAndCloses() {
        register()
        // queryPurchasesAsync returns this owned purchase on restore. The server must also know
        // its token for the user to become VIP.
        BillingClient.addOwnedPurchase("infinate_gas_year", "owned-token")
        server.registerPaidToken("owned-token")
        val page = open(GuidePageActivity2::class.java)
        page.click(R.id.tv_resume_purchase)
        waitFor { page.isFinishing }
        assertTrue(UserManager.getInstance().isVip)
        assertEquals("Purchase restored", toastText())
    }

    @Test
    fun termsAndPrivacyOpenTheirUrlsAndCloseLogsPayClose() {
        val page = open(GuidePageActivity::class.java)
        page.click(R.id.tv_terms_service)
        page.click(R.id.tv_private_policy)
        val opened = listOf(shadowOf(page).nextStartedActivity, shadowOf(page).nextStartedActivity)
        assertEquals(listOf(Intent.ACTION_VIEW, Intent.ACTION_VIEW), opened.map { it.action })
        assertEquals(listOf("https://www.vpnsite.example/tos", "https://www.vpnsite.example/tos"), opened.map { it.dataString })
        page.click(R.id.tv_close)
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("pay_close ") })
        assertTrue(page.isFinishing)
    }
}
