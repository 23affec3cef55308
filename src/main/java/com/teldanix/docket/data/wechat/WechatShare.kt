/*
 * Renders a WebView's whole content into a bitmap, and sends any bitmap to WeChat as an image
 * message through the Tencent open SDK. captureWebView briefly re-measures and re-lays out the
 * view at content size and draws it. It then puts back the old size and scroll. shareImage first
 * checks that WeChat is installed. It builds a full JPEG under 9 MiB with compressJpeg and a
 * thumbnail under 32 KiB with makeThumb, then wraps both in a SendMessageToWX request for chat or
 * timeline.
 */
package com.teldanix.docket.data.wechat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.teldanix.docket.DocketApp
import java.io.ByteArrayOutputStream

object WechatShare {

    /** 截取 WebView 全部内容为 Bitmap。
     *
     *  - 宽度取 820dp × density 与当前宽度中的较大者
     *  - 高度取 contentHeight × density（不大于 0 时用当前高度），且不小于当前高度
     *  - 截图后恢复原来的测量尺寸与滚动位置
     */
    fun captureWebView(wv: WebView): Bitmap {
        val density = wv.resources.displayMetrics.density

        // At density 3, 820 dp gives 2460 px; a view already 2700 px wide keeps 2700.
        val targetWidth = (820f * density)
            .toInt()
            .coerceAtLeast(wv.width)

        // contentHeight is in CSS pixels, so it is scaled by density; a non-positive result falls
        // back to the view's own height.
        val targetHeight = (wv.contentHeight * density)
            .toInt()
            .takeIf { it > 0 }
            ?: wv.height

        // Example: contentHeight 1000 at density 2.5 gives 2500, but a view 2600 tall makes the
        // capture 2600.
        val safeHeight = targetHeight.coerceAtLeast(wv.height)

        // The measured size, not the layout size, is saved so the finally block can re-measure and
        // re-lay out to it.
        val savedW = wv.measuredWidth
        val savedH = wv.measuredHeight
        val savedScrollY = wv.scrollY

        // The bitmap is drawn before finally runs, so restoring the view does not change the
        // returned image; the restore also runs if allocation or drawing throws.
        return try {
            wv.measure(
                View.MeasureSpec.makeMeasureSpec(targetWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(safeHeight, View.MeasureSpec.EXACTLY),
            )
            wv.layout(wv.left, wv.top, wv.left + targetWidth, wv.top + safeHeight)
            // Scrolls to the top so drawing starts at the first line of content.
            wv.scrollTo(0, 0)

            // ARGB_8888 takes 4 bytes per pixel: 2460×8000 is about 78.7 MB.
            val bitmap = Bitmap.createBitmap(targetWidth, safeHeight, Bitmap.Config.ARGB_8888)
            wv.draw(Canvas(bitmap))
            bitmap
        } finally {
            wv.measure(
                View.MeasureSpec.makeMeasureSpec(savedW, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(savedH, View.MeasureSpec.EXACTLY),
            )
            wv.layout(wv.left, wv.top, wv.left + savedW, wv.top + savedH)
            wv.scrollTo(0, savedScrollY)
        }
    }

    /**
     * @param bitmap  要分享的图片
     * @param scene   分享路径：聊天会话 或 朋友圈
     * @param description 可选的消息描述，为空时不设置
     */
    fun shareImage(
        ctx: Context,
        bitmap: Bitmap,
        scene: Scene = Scene.Session,
        description: String = "",
    ): Boolean {
        val api = DocketApp.instance.wxApi
        // When WeChat is missing, a toast is shown and nothing is sent.
        if (!api.isWXAppInstalled) {
            Toast.makeText(ctx, "请先安装微信", Toast.LENGTH_SHORT).show()
            return false
        }

        // 9 × 1024 × 1024 = 9,437,184 bytes.
        val full = compressJpeg(bitmap, maxBytes = 9 * 1024 * 1024)
        val wxImage = WXImageObject(full)

        val thumb = makeThumb(bitmap, maxBytes = 32 * 1024)
        val msg = WXMediaMessage().apply {
            mediaObject = wxImage
            thumbData = thumb
            if (description.isNotEmpty()) this.description = description
        }

        val req = SendMessageToWX.Req().apply {
            // The millisecond time keeps each request's transaction distinct.
            transaction = "docket_img_${System.currentTimeMillis()}"
            message = msg
            this.scene = when (scene) {
                Scene.Session -> SendMessageToWX.Req.WXSceneSession
                Scene.Timeline -> SendMessageToWX.Req.WXSceneTimeline
            }
        }
        // The SDK's Boolean from sendReq is passed straight back.
        return api.sendReq(req)
    }

    enum class Scene { Session, Timeline }

    /** 循环降低质量压缩，仍超出 maxBytes 时缩小一半后重试。 */
    private fun compressJpeg(src: Bitmap, maxBytes: Int): ByteArray {
        // Tries qualities 85, 75, 65, 55, 45, 35. If none fits, it halves both sides (e.g.
        // 4000×3000 → 2000×1500) and starts again at 85.
        var quality = 85
        while (quality >= 30) {
            val bos = ByteArrayOutputStream()
            src.compress(Bitmap.CompressFormat.JPEG, quality, bos)
            if (bos.size() <= maxBytes) return bos.toByteArray()
            quality -= 10
        }
        val scaled = Bitmap.createScaledBitmap(
            src, src.width / 2, src.height / 2, true
        )
        return compressJpeg(scaled, maxBytes)
    }

    /** 逐步缩小宽度与质量生成缩略图；宽度降到 80 以下仍超限时退回 80×80、质量 30。 */
    private fun makeThumb(src: Bitmap, maxBytes: Int): ByteArray {
        // Height follows the aspect ratio: a 1000×3000 source gives 200×600.
        var width = 200
        while (true) {
            val scaled = Bitmap.createScaledBitmap(
                src, width, (width.toFloat() / src.width * src.height).toInt().coerceAtLeast(1), true
            )
            for (quality in 80 downTo 30 step 10) {
                val bos = ByteArrayOutputStream()
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, bos)
                if (bos.size() <= maxBytes) return bos.toByteArray()
            }
            // Widths tried are 200, 160, 128, 102, 81, 64. The fallback is a fixed 80×80 at
            // quality 30, returned without a size check.
            if (width <= 80) {
                val bos = ByteArrayOutputStream()
                val tiny = Bitmap.createScaledBitmap(src, 80, 80, true)
                tiny.compress(Bitmap.CompressFormat.JPEG, 30, bos)
                return bos.toByteArray()
            }
            width = (width * 0.8).toInt()
        }
    }
}
