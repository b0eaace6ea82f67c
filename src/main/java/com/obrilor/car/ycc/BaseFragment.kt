package com.obrilor.car.ycc

import android.view.KeyEvent

import androidx.fragment.app.Fragment

abstract class BaseFragment:Fragment(){
    /**
     * Returns whether the fragment consumed the key event; callers pass the key on to the activity
     * only when it did not.
     */
    abstract fun onKeyDown(event: KeyEvent?):Boolean
}
