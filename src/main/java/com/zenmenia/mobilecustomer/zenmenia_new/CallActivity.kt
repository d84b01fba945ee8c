/*
 * Shows an incoming call's caller, read from the DataNotification JSON extra, and offers two
 * buttons. Either button starts MainActivity with a trimmed copy of the call JSON, placed under
 * the extra AcceptCall or CancelCall.
 */
package com.zenmenia.mobilecustomer.zenmenia_new

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zenmenia.mobilecustomer.R
import org.json.JSONObject

/**
 * The incoming call screen: shows the call from the DataNotification JSON and answers it by
 * starting MainActivity with the AcceptCall or CancelCall JSON.
 */
class CallActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        // The extra has to hold a JSON object; when it is missing, the empty string is parsed,
        // which throws JSONException.
        val call = JSONObject(intent.getStringExtra("DataNotification").orEmpty())
        findViewById<TextView>(R.id.text_caller).text = call.optString("source")
        findViewById<TextView>(R.id.button_accept).setOnClickListener { answer("AcceptCall", call) }
        findViewById<TextView>(R.id.button_decline).setOnClickListener { answer("CancelCall", call) }
    }

    private fun answer(extra: String, call: JSONObject) {
        val json = JSONObject()
        // Only these four keys are carried over; a key the call lacks gives opt null, and
        // org.json's put with null leaves that key out.
        for (key in listOf("source", "eventType", "joinUrl", "callId")) {
            json.put(key, call.opt(key))
        }
        startActivity(Intent(this, MainActivity::class.java).putExtra(extra, json.toString()))
        // The call screen closes after handing the call on, so Back does not return to it.
        finish()
    }
}
