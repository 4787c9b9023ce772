/*
 * Supplies the image pages of the tutorial: each page is a centered ImageView whose image
 * TextLocalizer loads for the key given at creation.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.sellerex.id.ui.cache.TextLocalizer

/**
 * Pages of the tutorial's image pager, one remote image each.
 */
abstract class TutorialImages : Fragment() {

    class TutorialImage : TutorialImages() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return ImageView(inflater.context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The key is set only by newInstance; a page created any other way fails here on the
            // missing argument.
            TextLocalizer.loadImage(view as ImageView, requireArguments().getString("imageKey")!!)
        }

        companion object {
            fun newInstance(imageKey: String): TutorialImage {
                return TutorialImage().apply {
                    // Kept in the arguments so the key survives when the fragment is recreated.
                    arguments = Bundle().apply { putString("imageKey", imageKey) }
                }
            }
        }
    }
}
