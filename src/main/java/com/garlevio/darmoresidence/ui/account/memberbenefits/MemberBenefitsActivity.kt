/*
 * Shows the static member benefits layout with the action bar hidden; tapping the back image runs
 * the default back handling, which leaves the screen.
 */
package com.garlevio.darmoresidence.ui.account.memberbenefits

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.darmoresidence.R

class MemberBenefitsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_member_benefits)

        findViewById<ImageView>(R.id.btnBackMemberBenefits).setOnClickListener {
            super.onBackPressed()
        }
    }
}
