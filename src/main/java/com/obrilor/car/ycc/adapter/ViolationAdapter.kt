/*
 * Binds traffic violation entries to list rows, one entry per row. The row count comes from the
 * supplied list, with null counting as empty. getView reuses recycled rows through a ViewHolder
 * stored in each view's tag and fills five text fields from the entry.
 */
package com.obrilor.car.ycc.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.obrilor.car.ycc.R
import com.obrilor.car.ycc.bean.ViolationItemBean

/**
 * 车辆违章列表适配器
 */
class ViolationAdapter(context: Context, resource: Int, data: List<ViolationItemBean>?) : ArrayAdapter<Any>(context, resource) {
    private val mContext: Context
    private val res: Int
    private val data: List<ViolationItemBean>?

    class ViewHolder(itemView: View) {
        val breakCode: TextView = itemView.findViewById(R.id.break_code)
        val breakPrice: TextView = itemView.findViewById(R.id.break_price)
        val breakContent: TextView = itemView.findViewById(R.id.break_content)
        val breakAddress: TextView = itemView.findViewById(R.id.break_address)
        val breakTime: TextView = itemView.findViewById(R.id.break_time)
    }

    init {
        mContext = context
        res = resource
        this.data = data
    }


    override fun getCount(): Int {
        return data?.size ?: 0
    }


    /**
     * Returns the entry's toString text, not the bean itself.
     */
    override fun getItem(position: Int): String {
        return data!![position].toString()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var convertView = convertView

        // A new row is inflated and tagged only when no recycled view is offered. Reading the tag
        // as a ViewHolder relies on every row this adapter inflates getting one.
        if (convertView == null) {
            convertView = View.inflate(mContext, res, null)
            holder = ViewHolder(convertView)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        // Score and price are wrapped in fixed label text, and the other three fields are shown as
        // stored.
        holder.breakCode.text = "${data?.get(position)?.score}分"
        holder.breakPrice.text = "罚款：${data?.get(position)?.price}"
        holder.breakContent.text = data?.get(position)?.content
        holder.breakAddress.text = data?.get(position)?.address
        holder.breakTime.text = data?.get(position)?.time
        return convertView!!
    }
}
