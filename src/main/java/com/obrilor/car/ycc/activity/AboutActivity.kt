/*
 * Shows the about screen from about_layout and closes it when the back arrow is tapped.
 */
package com.obrilor.car.ycc.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.obrilor.car.ycc.R

import kotlinx.android.synthetic.main.about_layout.*

class AboutActivity:AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_layout)

        // Finishing removes this screen, so the user returns to whichever activity started it.
        back_arrows.setOnClickListener(){
            finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }

}
