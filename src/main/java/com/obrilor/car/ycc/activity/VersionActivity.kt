/*
 * Shows the static version layout; its only behavior is a back arrow that finishes the activity
 * and returns to the previous screen.
 */
package com.obrilor.car.ycc.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.obrilor.car.ycc.R

import kotlinx.android.synthetic.main.version_layout.*

class VersionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.version_layout)
        arrow_back.setOnClickListener { finish() }

    }
}
