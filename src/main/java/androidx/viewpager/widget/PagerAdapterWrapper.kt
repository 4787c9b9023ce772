/*
 * Wraps another PagerAdapter and forwards every pager call to it unchanged, so the pager sees the
 * wrapped adapter's count, pages, saved state, titles and widths. The only extra work is in the
 * constructor, where an observer registered on the wrapped adapter turns each change notice into a
 * notification from this wrapper. A ViewPager registers its observer on the adapter it holds,
 * which here is the wrapper. A subclass can override single calls while the rest keep forwarding.
 */
package androidx.viewpager.widget

import android.database.DataSetObserver
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup

/**
 * A PagerAdapter that hands every call to the adapter it wraps. Changes of the wrapped adapter are
 * passed on to whoever observes this one (the pager).
 */
open class PagerAdapterWrapper(val adapter: PagerAdapter) : PagerAdapter() {

    init {
        // Only onChanged is overridden, so an invalidation of the wrapped adapter is not passed
        // on.
        adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                // The call is made on the wrapper rather than on the wrapped adapter, so observers
                // of the wrapper are told. getCount reads through to the wrapped adapter, so the
                // new count is visible at once.
                this@PagerAdapterWrapper.notifyDataSetChanged()
            }
        })
    }

    override fun getCount(): Int = adapter.count

    override fun isViewFromObject(view: View, `object`: Any): Boolean = adapter.isViewFromObject(view, `object`)

    override fun startUpdate(container: ViewGroup) = adapter.startUpdate(container)

    /**
     * The deprecated View overloads are forwarded too, each to the matching overload of the
     * wrapped adapter.
     */
    @Suppress("DEPRECATION")
    override fun startUpdate(container: View) = adapter.startUpdate(container)

    override fun instantiateItem(container: ViewGroup, position: Int): Any = adapter.instantiateItem(container, position)

    @Suppress("DEPRECATION")
    override fun instantiateItem(container: View, position: Int): Any = adapter.instantiateItem(container, position)

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) = adapter.destroyItem(container, position, `object`)

    @Suppress("DEPRECATION")
    override fun destroyItem(container: View, position: Int, `object`: Any) = adapter.destroyItem(container, position, `object`)

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) = adapter.setPrimaryItem(container, position, `object`)

    @Suppress("DEPRECATION")
    override fun setPrimaryItem(container: View, position: Int, `object`: Any) = adapter.setPrimaryItem(container, position, `object`)

    override fun finishUpdate(container: ViewGroup) = adapter.finishUpdate(container)

    @Suppress("DEPRECATION")
    override fun finishUpdate(container: View) = adapter.finishUpdate(container)

    override fun saveState(): Parcelable? = adapter.saveState()

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) = adapter.restoreState(state, loader)

    override fun getItemPosition(`object`: Any): Int = adapter.getItemPosition(`object`)

    override fun getPageTitle(position: Int): CharSequence? = adapter.getPageTitle(position)

    override fun getPageWidth(position: Int): Float = adapter.getPageWidth(position)
}
