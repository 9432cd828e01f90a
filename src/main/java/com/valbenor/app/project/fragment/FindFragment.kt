/*
 * Builds a find screen with a horizontal strip of hot news above tabbed news lists. On each resume
 * it asks the view model for the dictionary entries of one category and for a hot news list. The
 * entries become the tabs of a pager with one RecyclerView page each, and the first entry's news
 * is loaded at once. Selecting a tab loads news for that entry's dictionaryCode. Results come back
 * as LiveData observed with the fragment as lifecycle owner, and failures are shown as short
 * toasts.
 */
package com.valbenor.app.project.fragment

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valbenor.app.project.R
import com.valbenor.app.project.bean.request.DictByCategorRequest
import com.valbenor.app.project.bean.request.QueryInformationRequest
import com.valbenor.app.project.bean.response.DictByCategorResponse
import com.valbenor.app.project.bean.response.InformationList
import com.valbenor.base.BaseFgm
import com.valbenor.base.widget.NoScrollViewPager
import com.valbenor.base.widget.TabViewPageApt
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fgm_find.*

class FindFragment : BaseFgm() {

    // Created on first use with the fragment as owner, so the same view model instance is kept for
    // this fragment across configuration changes.
    private val viewModel: FindFragmentViewModel by lazy {
        ViewModelProvider(this).get(FindFragmentViewModel::class.java)
    }

    // Both adapters take the fragment so their rows can start the detail screen from it; the hot
    // adapter feeds the horizontal strip and the news adapter is shared by every tab page.
    private val hotNewsAdapter: HotNewsAdapter by lazy { HotNewsAdapter(this) }
    private val newsAdapter: NewsAdapter by lazy { NewsAdapter(this) }

    override fun getLayoutId(): Int {
        return R.layout.fgm_find
    }

    override fun initListener() {
    }

    override fun initViews() {
        rcyHotNews.layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rcyHotNews.adapter = hotNewsAdapter
        viewPager.scroll = false
    }

    override fun lazyLoad() {
    }

    // Both queries run on every resume, so dictionaries and hot news are fetched again each time
    // the fragment comes back to the foreground.
    override fun onResume() {
        super.onResume()
        queryDictionaries(
            DictByCategorRequest(
                "08"
            )
        )
        // The hot query sends an empty first argument and "1" as the second, the reverse shape of
        // the per-tab queries below.
        queryHotNews(
            QueryInformationRequest(
                "",
                "1"
            )
        )
    }

    // On success the list's data replaces the strip's items; on failure the exception's message is
    // shown as a short toast.
    private fun handleHotNewsResult(result: Result<InformationList?>) {
        if (result.isSuccess) {
            val list = result.getOrNull() as InformationList
            hotNewsAdapter.setList(list.data)
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    // Same handling as the hot strip, but the data goes to the adapter shared by all tab pages.
    private fun handleNewsResult(result: Result<InformationList?>) {
        if (result.isSuccess) {
            val list = result.getOrNull() as InformationList
            newsAdapter.setList(list.data)
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    private fun handleDictResult(result: Result<MutableList<DictByCategorResponse>?>) {
        if (result.isSuccess) {
            setupTabs(result.getOrNull() as MutableList<DictByCategorResponse>)
        } else {
            ToastUtils.showShort(result.exceptionOrNull()?.message)
        }
    }

    private fun queryDictionaries(request: DictByCategorRequest) {
        // Observing with the fragment as owner means results arrive only while it is started, and
        // observation ends when it is destroyed.
        viewModel.loadDictByCategory(request).observe(this, { handleDictResult(it) })
    }

    private fun queryHotNews(request: QueryInformationRequest) {
        viewModel.loadInformationList(request).observe(this, { handleHotNewsResult(it) })
    }

    private fun queryNews(request: QueryInformationRequest) {
        viewModel.loadInformationList(request).observe(this, { handleNewsResult(it) })
    }

    // Inflates one RecyclerView per dictionary entry, each holding the same newsAdapter, so the
    // news loaded last shows on whichever page is in view; an empty list gives a pager with no
    // pages.
    private fun createTabPages(tabs: MutableList<DictByCategorResponse>): List<RecyclerView> {
        return mutableListOf<RecyclerView>().apply {
            for (index in tabs.indices) {
                val rcy = layoutInflater.inflate(R.layout.rcy_news_message, null) as RecyclerView
                rcy.layoutManager = LinearLayoutManager(activity)
                rcy.adapter = newsAdapter
                add(rcy)
            }
        }
    }

    private fun setupTabs(dictionaries: MutableList<DictByCategorResponse>) {
        viewPager.adapter = TabViewPageApt(createTabPages(dictionaries))

        for (index in dictionaries.indices) {
            tabLayout.addTab(tabLayout.newTab())
        }
        // Listeners of an earlier setup are dropped first; setupWithViewPager adds the pager's own
        // again. It rebuilds the tabs from the pager adapter, which is why the titles are written
        // afterwards.
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.customView?.run {
                    isSelected = false
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Marks the tab's custom view selected and loads news for the entry at the same
            // position; choosing the third tab, for example, queries
            // dictionaries[2].dictionaryCode.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.run {
                    isSelected = true
                }
                val dictionaryCode = dictionaries[tab!!.position].dictionaryCode

                queryNews(
                    QueryInformationRequest(
                        dictionaryCode,
                        ""
                    )
                )
            }
        })

        // getTabAt returns null past the last tab, so the final index is skipped
        for (index in 0..dictionaries.size) {
            tabLayout.getTabAt(index)?.run {
                text = dictionaries[index].dictionaryName
            }
        }
        // The first tab's news is requested directly, without waiting for a selection event.
        if (dictionaries.isNotEmpty()) {
            queryNews(
                QueryInformationRequest(
                    dictionaries[0].dictionaryCode,
                    ""
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
