/*
 * Screen that only injects its fields and inflates its layout. Injection comes before
 * super.onCreate, so the progress stack and context stack are set before ActivityBase's onCreate
 * runs and before the layout's fragments are created.
 */
package com.garrevio.whitelabel.activities.f1startactivity

import android.os.Bundle
import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.activities.ActivityBase
import com.garrevio.whitelabel.contextstack.ContextStack
import com.garrevio.whitelabel.contextstack.ProgressStack
import com.garrevio.whitelabel.di.DI
import javax.inject.Inject

/** The F1 start: its layout holds the F1HostFragment. */
class F1StartActivity : ActivityBase() {
    @Inject
    lateinit var progressStack: ProgressStack
    @Inject
    lateinit var contextStack: ContextStack<ActivityBase>

    override fun onCreate(savedInstanceState: Bundle?) {
        DI.getAppComponent().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_f1_start)
    }
}
