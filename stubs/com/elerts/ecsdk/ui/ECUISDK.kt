// Stand-in for the Elerts safety-reporting SDK's screen (com.elerts.ecsdk.ui.ECUISDK, not served):
// a plain screen showing its "title" extra. Started for a result (a report), it answers RESULT_OK
// with no error (the result extras the app reads: elert_error_code 0, no elert_error_message) when
// closed, as a report that was sent.
package com.elerts.ecsdk.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

class ECUISDK : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra("title") })
        if (callingActivity != null) {
            setResult(RESULT_OK, Intent().putExtra("elert_error_code", 0))
        }
    }
}
