package com.garrevio.whitelabel.activities

import android.os.Bundle
import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.di.DI

/** The menu screen, where the start flows end. */
class MainActivity : ActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        DI.getAppComponent().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
