/*
 * Renders LaTeX in a transparent WebView by inserting text into an HTML template that loads
 * MathJax from the app's assets. loadLatex substitutes the placeholder and loads the page with the
 * asset folder as base URL, so the relative script path resolves there.
 */
package com.welvorio.welvorio.ui.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView

class MathJaxView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    /**
     * MathJax is configured to treat $...$, \(...\), [math]...[/math] and [[m]]...[[m]] as inline
     * math and $$...$$ as display math, with three text macros defined; {{latex_text}} is the only
     * placeholder.
     */
    private val template: String = "<!DOCTYPE html>\n" +
            "<html>\n" +
            "    <head>\n" +
            "        <title>LaTeX Android Renderer</title>\n" +
            "\n" +
            "        <style>\n" +
            "            #latex-view {\n" +
            "                font-size: 0.8em;\n" +
            "            }\n" +
            "\n" +
            "            li *:empty{\n" +
            "              display: none;\n" +
            "            }\n" +
            "\n" +
            "            .mjx-chtml.MJXc-display{\n" +
            "              margin: 0;\n" +
            "            }\n" +
            "        </style>\n" +
            "\n" +
            "         <script type=\"text/x-mathjax-config\">\n" +
            "            MathJax.Hub.Config({\n" +
            "                messageStyle: \"none\",\n" +
            "                tex2jax: {\n" +
            "                    inlineMath: [ ['\$','\$'],['\\\\(','\\\\)'], ['[math]','[/math]'], ['[[m]]', '[[m]]']],\n" +
            "                    displayMath: [ ['\$\$', '\$\$'] ]\n" +
            "                },\n" +
            "                TeX: {\n" +
            "                    Macros: {\n" +
            "                        textless: \"{<}\",\n" +
            "                        textgreater: \"{>}\",\n" +
            "                        textdegree: \"˚\"\n" +
            "                    }\n" +
            "                }\n" +
            "            });\n" +
            "        </script>\n" +
            "\n" +
            "        <script type=\"text/javascript\" src=\"mathjax/MathJax.js?config=TeX-AMS-MML_HTMLorMML-full.js\"></script>\n" +
            "    </head>\n" +
            "\n" +
            "    <body>\n" +
            "        <div id='latex-view'>\n" +
            "            {{latex_text}}\n" +
            "        </div>\n" +
            "    </body>\n" +
            "</html>"

    init {
        // JavaScript must be on for MathJax to typeset, and with LOAD_NO_CACHE pages are not
        // served from the WebView cache.
        settings.javaScriptEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE

        setBackgroundColor(Color.TRANSPARENT)
    }

    fun loadLatex(text: String) {
        // text is inserted as is, without escaping, so any HTML in it becomes part of the page;
        // for example "a $x^2$" yields a div holding that string, which MathJax then typesets.
        loadDataWithBaseURL("file:///android_asset/",
                template.replace("{{latex_text}}", text),
                "text/html",
                "UTF-8",
                "")
    }
}
