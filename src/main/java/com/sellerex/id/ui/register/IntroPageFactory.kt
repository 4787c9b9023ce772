/*
 * Returns a new IntroPageFragment each time the factory is invoked.
 */
package com.sellerex.id.ui.register

internal object IntroPageFactory : () -> RegisterPageFragment {
    override fun invoke(): RegisterPageFragment {
        return IntroPageFragment()
    }
}
