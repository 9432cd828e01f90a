/*
 * Shows the user's points screen: the balance and speed values from UserManager, the first page of
 * point records, and a line chart of points per month. initData attaches the list adapter, fills
 * the speed fields, then starts the chart and list requests. Each ViewModel call returns LiveData
 * of Result<Any>, and the callbacks here cast it to the expected response type. Chart results go
 * into chartEntries and chartMonths, which setupChart and the x-axis formatter both read by index.
 * onResume refreshes the balance each time the screen comes back to the front.
 */
package com.valbenor.app.project.activity.shop

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.CommonPageRequest
import com.valbenor.app.project.bean.response.ChartResponseItem
import com.valbenor.app.project.bean.response.IntegralsListReponse
import com.valbenor.app.project.bean.response.IntegralsListReponseItem
import com.valbenor.app.project.view.CoinsExplaintionDilalog
import com.valbenor.base.BaseAct
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.ValueFormatter
import app.ui.setDebouncedClickListener
import app.integration.UserManager
import kotlin.math.abs

class MyPointsActivity : BaseAct() {

    companion object Launcher {

        fun createIntent(context: Context): Intent {
            return Intent(context, MyPointsActivity::class.java)
        }
    }

    /**
     * Each row shows the sign explicitly: an integral of 5 shows "+5", and -3 shows "-3", because
     * abs removes the value's own minus before one is prepended. A null integral throws at the !!
     * check.
     */
    private val pointsAdapter by lazy{
        object: BaseQuickAdapter<IntegralsListReponseItem, BaseViewHolder>(R.layout.item_points_list_rcy){
            override fun convert(holder: BaseViewHolder, item: IntegralsListReponseItem) {
                holder.setText(R.id.tvTitle,item.reason)
                    .setText(R.id.tvTime,item.createTime)
                holder.getView<TextView>(R.id.tvPointNum).apply {
                    if (item.integral!!>=0){
                        text="+"+item.integral
                    }else{
                        text="-"+abs(item.integral!!)
                    }
                }
            }

        }
    }

    // 图表数据点及其对应的月份
    private val chartEntries = mutableListOf<Entry>()
    /**
     * Parallel lists: entry i has x value i, and chartMonths[i] is the month shown under it. Only
     * onChartDataLoaded adds to them, and it appends without clearing.
     */
    private val chartMonths = mutableListOf<Float>()

    private val viewModel: MyPointsActivityViewModel by lazy {
        ViewModelProvider(this).get(MyPointsActivityViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.activity_my_points

    override fun initViews() {
        // 返回
        findViewById<AppCompatImageView>(R.id.backButton).setDebouncedClickListener {
            finish()
        }
        //跳转详情
        findViewById<AppCompatImageView>(R.id.pointsDetailButton).setDebouncedClickListener {
            UserManager.checkLogin(this) {
               startActivity(PointsDetailActivity.createIntent(this))
            }

        }
        findViewById<TextView>(R.id.coinsExplanationText).setDebouncedClickListener {
            CoinsExplaintionDilalog().show(supportFragmentManager,"CoinsExplaintionDilalog")
        }
    }

    override fun initListener() {

    }
    override fun initData(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.pointsList).adapter = pointsAdapter

        // Speed shows 0 when there is no user info or no speed value.
        findViewById<TextView>(R.id.speedText).text = "${UserManager.getUserInfo()?.speed?:0}"
        findViewById<TextView>(R.id.acceleratedText).text = "${UserManager.getUserInfo()?.accelerated}"
        observeChartData()
        // Only page 1 is requested, with a page size of 3, and no other page is loaded here.
        loadPoints(1)
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, the balance updates after the user logs in elsewhere
        // and returns; while logged out, the field shows the login/register prompt instead.
        if (UserManager.isLoggedIn()) {
            findViewById<TextView>(R.id.integralText).text = UserManager.getUserInfo()?.integral
        } else {
            findViewById<TextView>(R.id.integralText).text = "登录/注册"
        }
    }

    private fun loadPoints(page: Int) {
        showLoading()
        // Each call creates a new LiveData bound to this activity's lifecycle. The loading
        // indicator shown above is dismissed in onPointsLoaded on both success and failure.
        viewModel.fetchPoints(CommonPageRequest(pageno = page, pagesize = 3)).observe(this){
            onPointsLoaded(it)
        }
    }
    /**
     * The cast matches the type that fetchPoints emits on success, and setList replaces the list
     * contents with data.data.
     */
    private fun onPointsLoaded(result: Result<Any>) {
        dismissLoading()
        result.onSuccess {
           val data =  it as IntegralsListReponse
            pointsAdapter.setList(data.data)
        }.onFailure {
            ToastUtils.showShort(it.message)
        }
    }


    // 观察图表数据更新
    private fun observeChartData() {
        viewModel.fetchChart().observe(this) { result ->
            onChartDataLoaded(result)
        }
    }

    /**
     * For example, three items with integrals 10, 20 and 15 and dates 4, 5 and 6 give entries
     * (0,10), (1,20) and (2,15) and months 4f, 5f and 6f. An empty list skips setupChart, so the
     * chart gets no data.
     */
    private fun onChartDataLoaded(result: Result<Any>) {
        result.onSuccess {
            val data = it as MutableList<ChartResponseItem>
            if (data.isNotEmpty()) {
                data.forEachIndexed { index, responseItem ->
                    chartEntries.add(Entry(index.toFloat(), responseItem.integral!!.toFloat()))
                    chartMonths.add(responseItem.date!!.toFloat())
                }
                setupChart()
            }
        }.onFailure {
            ToastUtils.showShort(it.message)
        }
    }
    // 初始化和设置图表
    private fun setupChart() {
        val dataSet =
            LineDataSet(chartEntries, "")

        // The data is tied to the left axis, which is the only y-axis left enabled further down.
        dataSet.axisDependency = YAxis.AxisDependency.LEFT

        val chart = findViewById<LineChart>(R.id.pointsChart)
        chart.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        chart.xAxis.setDrawGridLines(false)
        chart.axisLeft.setDrawGridLines(true)
        // 设置图表描述
        chart.description.isEnabled = false

        // 获取X轴并设置格式化方法
        val xAxis = chart.xAxis
        xAxis.setDrawGridLines(false)
        // A granularity of 1 keeps the axis labels on whole indices, so each label lines up with a
        // chartMonths position.
        xAxis.setGranularity(1f)
        xAxis.setAxisLineWidth(1f)
        xAxis.position = XAxis.XAxisPosition.BOTTOM

// 设置X轴文字颜色
        xAxis.textColor = Color.parseColor("#CCD2DE")

// 设置X轴值的格式化方法，添加月份单位
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val index = value.toInt()
                // The x value is an entry index; with data of three months, value 2f reads the
                // third month and shows e.g. "5.0月". A value outside the entries, as the axis
                // widened around a single month asks for, gets no label.
                return chartMonths.getOrNull(index)?.let { it.toString() + "月" } ?: ""
            }
        }

        // The right axis is hidden, so values are read only on the left axis.
        val yAxis = chart.axisRight
        yAxis.isEnabled = false

        dataSet.setColor(Color.parseColor("#FFCF48"))
        dataSet.setDrawCircles(false)
        dataSet.setDrawFilled(true)
        // With filling enabled, this drawable paints the area under the line.
        dataSet.fillDrawable = ContextCompat.getDrawable(
            this,
            R.drawable.shape_mall_chart_bg
        )
        // 设置Y轴文字颜色
        chart.axisLeft.textColor = Color.parseColor("#CCD2DE")

        // 关联数据集并刷新图表
        val lineData = LineData(dataSet)
        chart.data = lineData
        // invalidate forces a redraw so the newly assigned data appears.
        chart.invalidate()
    }
}
