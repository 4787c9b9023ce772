package com.sellerex.id

import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Each of the app's layouts (src/main/res/layout) inflates in the ID screens' own activity, under its theme and
 *  its inflation interceptors; the libraries' layouts in the merged R need the libraries' own themes. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LayoutsInflateTest {
    @Test
    fun everyLayoutInflates() {
        val activity = IdRig.openId(IdRig.startGame())
        val failed = R.layout::class.java.fields.filter { File("src/main/res/layout/${it.name}.xml").exists() }.mapNotNull { field ->
            val parent = FrameLayout(activity)
            runCatching {
                // A layout whose root is <merge> inflates only into a parent.
                val merge = activity.resources.getLayout(field.getInt(null)).let { parser ->
                    while (parser.next() != org.xmlpull.v1.XmlPullParser.START_TAG) Unit
                    parser.name == "merge"
                }
                activity.layoutInflater.inflate(field.getInt(null), parent, merge)
            }.exceptionOrNull()?.let { "${field.name}: $it" }
        }
        assertEquals("", failed.joinToString("\n"))
    }
}
