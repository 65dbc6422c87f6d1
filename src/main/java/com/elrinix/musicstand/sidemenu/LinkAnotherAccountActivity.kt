/*
 * Screen that shows the current person's name and primary email, with a button to log out and link
 * a different account. The screen does not log out by itself: the button only sets result code 1
 * and closes, and the activity that opened it through createIntent must act on that result. The
 * theme comes from the dark-mode preference and is set before the layout is built.
 */
package com.elrinix.musicstand.sidemenu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.elrinix.musicstand.R
import com.elrinix.musicstand.activities.StagingAwareActivity
import com.elrinix.pco.content.people.PeopleDataHelper
import com.elrinix.pco.content.people.PeopleDataHelperFactory

class LinkAnotherAccountActivity : StagingAwareActivity() {

    companion object {
        private val TAG = LinkAnotherAccountActivity::class.java.simpleName
        private val personDataHelper: PeopleDataHelper = PeopleDataHelperFactory.getInstance().createPeopleDataHelper()

        fun createIntent(context: Context) : Intent {
            return Intent(context, LinkAnotherAccountActivity::class.java)
        }
    }

    private lateinit var name: TextView
    private lateinit var email: TextView
    private lateinit var logoutAndLinkButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        // Dark mode is used when the preference has never been set.
        val isDarkTheme = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("com.elrinix.musicstand.application.DARK_MODE", true)
        if (isDarkTheme) {
            setTheme(R.style.MusicStandDialogWhenLargeScreenStyleActivityDark)
        } else {
            setTheme(R.style.MusicStandDialogWhenLargeScreenStyleActivity)
        }
        // setTheme must run before super.onCreate and setContentView; otherwise the views are
        // inflated with the theme from the manifest.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.link_another_account)

        setTitle(R.string.link_another_account_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // findViewById is declared nullable; all three views are in the layout.
        name = findViewById(R.id.name)!!
        email = findViewById(R.id.email)!!
        logoutAndLinkButton = findViewById(R.id.logout_and_link_button)!!
        logoutAndLinkButton.setOnClickListener {
            setResult(1)
            finish()
        }

        // The name and email are read once when the screen is created, so changes made while it is
        // open are not shown.
        name.text = personDataHelper.getCurrentPersonName(this)
        email.text = personDataHelper.getCurrentPersonPrimaryEmail(this)
    }

    /**
     * The action bar's up arrow behaves like back, and returning true tells the framework the
     * navigation was handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onBackPressed()
        return true
    }
}
