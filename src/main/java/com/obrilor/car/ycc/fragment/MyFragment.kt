/*
 * Shows the user page inside MainActivity: it inflates my_layout, sends taps on four views to this
 * fragment's onClick, and shows a user name read from the "userInfo" preferences. If no name is
 * stored, it picks a random entry from userNames, shows it after a greeting and saves it. Later
 * visits show the stored name without the greeting. onCreate must run before onCreateView and
 * onClick, because both use mContext, which is set there.
 */
package com.obrilor.car.ycc.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obrilor.car.ycc.R
import com.obrilor.car.ycc.activity.AboutActivity
import com.obrilor.car.ycc.activity.MainActivity
import com.obrilor.car.ycc.activity.SecretActivity
import com.obrilor.car.ycc.activity.UserAgreementActivity
import com.obrilor.car.ycc.activity.VersionActivity
import java.util.Random

class MyFragment : Fragment(),View.OnClickListener{
    private var mContext: MainActivity?=null
    /**
     * The same name may appear more than once, so it has a higher chance of being picked; "王女士" is
     * listed twice.
     */
    var userNames:Array<String> = arrayOf("李先生","刘先生","赵女士","王女士","马女士","钱女士","孙女士","里女士","王女士","孙先生")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a MainActivity or this cast throws; a null context leaves mContext
        // null, and every later access through ?. then does nothing.
        mContext= context as MainActivity?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView=inflater.inflate(R.layout.my_layout,container,false)
        rootView?.findViewById<LinearLayout>(R.id.secret)?.setOnClickListener(this)
        rootView?.findViewById<LinearLayout>(R.id.version)?.setOnClickListener(this)
        rootView?.findViewById<LinearLayout>(R.id.agreement)?.setOnClickListener(this)
        rootView?.findViewById<ImageView>(R.id.about)?.setOnClickListener(this)
        // The default is "", so a missing key and an empty value are handled the same way by the
        // check below.
        val user = mContext?.applicationContext?.getSharedPreferences("userInfo", android.content.Context.MODE_MULTI_PROCESS)?.getString("userName","")
        if(user != null && user.isNotEmpty()){
            rootView?.findViewById<TextView>(R.id.user)?.text=user
        }else{
            // No stored name yet: pick a random one and remember it
            val random = Random()
            // nextInt(10) returns 0 to 9, so every index is within the array.
            var userName = userNames[random.nextInt(userNames.size)]
            rootView?.findViewById<TextView>(R.id.user)?.text="欢迎 "+userName
            // apply() writes in the background, so a fresh view shortly after may still read the
            // old value.
            mContext?.applicationContext?.getSharedPreferences("userInfo", android.content.Context.MODE_MULTI_PROCESS)?.edit()?.putString("userName",userName)?.apply()
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClick(v: View?) {
        // A null view or an id not listed here does nothing.
        when(v?.id){
            R.id.secret->{
                val i = Intent()
                // This throws if mContext was never set, for example when onCreate ran without a
                // MainActivity host.
                i.setClass(mContext!!,SecretActivity::class.java)
                mContext!!.startActivity(i)
            }
            R.id.version->{
                val i = Intent()
                i.setClass(mContext!!,VersionActivity::class.java)
                mContext!!.startActivity(i)
            }
            R.id.agreement->{
                val i = Intent()
                i.setClass(mContext!!,UserAgreementActivity::class.java)
                mContext!!.startActivity(i)
            }
            R.id.about->{
                val i = Intent()
                i.setClass(mContext!!,AboutActivity::class.java)
                mContext!!.startActivity(i)
            }

        }
    }
}
