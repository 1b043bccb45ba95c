/*
 * Covers the videos tab and its screens: category tiles and the hot list on the tab, the video
 * list with paging and search, and the details screen with its view count, player, fullscreen and
 * comment box. Tests read what screens start, the rows they show and the stored video rows. Loads
 * that arrive later are awaited with idleUntil.
 */
package com.galrolor.agriculture.ui.taught

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galrolor.agriculture.R
import com.galrolor.agriculture.support.AppTest
import com.galrolor.agriculture.support.idleUntil
import com.galrolor.agriculture.support.page
import com.galrolor.agriculture.support.rows
import com.galrolor.agriculture.support.tap
import com.galrolor.agriculture.support.text
import com.galrolor.agriculture.view.SampleCoverVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class VideoTest : AppTest() {

    @Test
    fun videosTabOpensCategoriesSearchAndVideos() {
        val tab = host(TaughtFragment())
        val view = tab.requireView()
        val navi = rows(view.findViewById(R.id.recycler_navi), 2)
        tap(navi[1])
        // Categories open the video list with a string id and their title.
        started(tab.requireActivity()).let { assertEquals("2", it.getStringExtra("id")); assertEquals("病虫防治", it.getStringExtra("title")) }
        val hot = rows(view.findViewById(R.id.recycler), 2)
        assertEquals("10人浏览", hot[0].text(R.id.looks))
        tap(hot[1])
        assertEquals(VideoDetailsActivity::class.java.name, started(tab.requireActivity()).component!!.className)
        tap(view.findViewById(R.id.tv_more))
        assertEquals("更多视频", started(tab.requireActivity()).getStringExtra("title"))
    }

    @Test
    fun videoListSearchesAndPages() {
        // An empty id lists all videos: 12 in total, loaded as pages of 10 and 2.
        val activity = launch<VideoListActivity>(Intent().putExtra("id", "").putExtra("title", "更多视频"))
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        idleUntil { list.adapter!!.itemCount == 10 }
        list.scrollBy(0, 100000)
        idleUntil { list.adapter!!.itemCount == 12 }
        activity.findViewById<EditText>(R.id.search_et).apply { setText("腐烂病") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The search narrows the list to the one matching video.
        idleUntil { list.adapter!!.itemCount == 1 }
        assertEquals("腐烂病防治", rows(list, 1)[0].text(R.id.video_name))
    }

    @Test
    fun videoDetailsPlayCountAndComment() {
        val activity = launch<VideoDetailsActivity>(Intent().putExtra("id", "3"))
        idleUntil { activity.text(R.id.tv_title) == "苹果树修剪第3课" }
        // Opening the details counts a view, so the shown count and the stored looks both read 31.
        assertEquals("31", activity.text(R.id.tv_liu_lan))
        assertEquals(31, backend.byId("videos", 3)["looks"].asInt)
        val player = activity.findViewById<SampleCoverVideo>(R.id.videoView)
        assertTrue(player.url.endsWith("video/v3.mp4"))
        // Playback of the video's URL starts as soon as the screen opens.
        assertTrue(player.isInPlayingState)
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        val intro = page(pager, 0)
        assertTrue(shadowOf(intro.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data.contains("视频3简介"))

        tap(player.fullscreenButton)
        assertTrue(player.isIfCurrentIsFullscreen)
        // Back in fullscreen only leaves fullscreen and does not finish the activity.
        activity.onBackPressed()
        assertFalse(player.isIfCurrentIsFullscreen)
        assertFalse(activity.isFinishing)

        activity.findViewById<EditText>(R.id.et_comment).setText("讲得清楚")
        tap(activity.findViewById(R.id.img_send))
        // Sending a comment switches the pager to the comments tab, where the new text is first.
        idleUntil { pager.currentItem == 1 }
        val comments = page(pager, 1)
        idleUntil { rows(comments.findViewById(R.id.recycler_issue_reply), 1)[0].text(R.id.content) == "讲得清楚" }
    }
}
