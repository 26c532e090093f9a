// Stands in for the bundle library's WebFragment (com.cytavel.bundlelibrary.web): a title bar over a WebView
// that loads the "url" argument; the page reaches HybridManager services through the "hybrid" JS object.
package com.cytavel.bundlelibrary.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.carkey.hybrid.HybridManager
import com.carkey.hybrid.JsCallProto
import com.carkey.hybrid.JsCallbackHandler
import org.json.JSONObject

class WebFragment : Fragment() {
    var webView: WebView? = null
        private set
    val bridge = JsBridge()

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = inflater.context
        val args = arguments
        val titleBar = TextView(ctx)
        titleBar.visibility = if (args?.getInt("style") == STYLE_TOPBAR_GONE) View.GONE else View.VISIBLE
        val web = WebView(ctx)
        web.settings.javaScriptEnabled = true
        web.addJavascriptInterface(bridge, "hybrid")
        webView = web
        args?.getString("url")?.let { web.loadUrl(it) }
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleBar)
            addView(web, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    inner class JsBridge {
        /** Called by the page; the result goes back through window.hybridCallback(callbackId, result). */
        @JavascriptInterface
        fun call(service: String, method: String, model: String?, callbackId: String?) {
            val web = webView ?: return
            val handler = JsCallbackHandler { result, id ->
                val json = if (result is String) JSONObject.quote(result) else result.toString()
                web.post {
                    web.evaluateJavascript(
                        "javascript:window.hybridCallback && window.hybridCallback('$id', $json)", null)
                }
            }
            web.post {
                if (!HybridManager.dispatch(service, method, JsCallProto(model ?: "{}", callbackId ?: ""), handler)) {
                    Log.w("WebFragment", "no hybrid method $service.$method")
                }
            }
        }
    }

    companion object {
        const val STYLE_TOPBAR_GONE = 1

        @JvmStatic
        fun newInstance(bundle: Bundle): WebFragment = WebFragment().apply { arguments = bundle }
    }
}
