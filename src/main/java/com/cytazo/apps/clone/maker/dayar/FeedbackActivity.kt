/*
 * Collects feedback text and contact details, then hands them to an email app through a mailto
 * intent. Text shorter than 10 characters is refused with a toast. After the mail app starts
 * successfully, a flag is set so the activity closes itself when the user returns to it.
 */
package com.cytazo.apps.clone.maker.dayar

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.crashlytics.android.Crashlytics
import com.cytazo.apps.clone.maker.dayar.util.showToast
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : AppCompatActivity() {

    private var feedbackSent = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        title = getString(R.string.feedback_suggest)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        send.setOnClickListener {

            val content = et_feedback_content.text.toString()


            // The length check already covers the empty case. For example, 9 characters are
            // refused and 10 are accepted, and whitespace counts toward the length.
            if (content.isEmpty() || content.length < 10) {
                showToast(getString(R.string.less_10_word))
            } else {
                val contact = et_contact.text.toString()
                sendEmail("feedback@support.example", "多开反馈", "$content\n\n\n联系方式：$contact")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs on first launch, when the flag is still false, so the activity only
        // closes after it has come back from the mail app.
        if (feedbackSent) {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun sendEmail(address: String, title: String, body: String) {
        try {
            // ACTION_SENDTO with a mailto URI matches only email handlers. If there is none,
            // startActivity throws, the error is toasted and logged, and feedbackSent stays false.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:$address")
            intent.putExtra(Intent.EXTRA_SUBJECT, title)
            intent.putExtra(Intent.EXTRA_TEXT, body)
            startActivity(intent)
            feedbackSent = true
        } catch (e: Exception) {
            showToast(getString(R.string.no_email))
            Crashlytics.logException(e)
        }

    }
}
