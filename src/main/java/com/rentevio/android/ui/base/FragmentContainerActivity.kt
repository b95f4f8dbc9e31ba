/*
 * An activity base that shows one BaseFragment in a shared container layout. initViewData takes
 * the subclass's fragment(), puts it in the container and keeps it in the fragment field. Back
 * presses call the fragment manager's noteStateNotSaved by reflection before the default handling
 * runs.
 */
package com.rentevio.android.ui.base

import com.rentevio.android.R
import com.rentevio.android.nim.uikit.common.util.sys.ReflectionUtil

abstract class FragmentContainerActivity : BaseActivity() {

    /**
     * Reading this before initViewData has run throws, because it is lateinit.
     */
    protected lateinit var fragment: BaseFragment

    override fun layoutContentResID(): Int {
        return R.layout.activity_fragment_container
    }


    protected fun switchContent(
        fragment: BaseFragment
    ): BaseFragment {

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.layout_fragment_container, fragment)
        try {
            // Committing with state loss allowed means a replace after state is saved does not
            // throw; any other exception is swallowed, and the fragment is still returned.
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
        }
        return fragment
    }

    abstract fun fragment(): BaseFragment

    override fun initViewBindClick() {

    }

    override fun initViewData() {
        fragment = switchContent(fragment())
    }

    override fun onBackPressed() {
        invokeFragmentManagerNoteStateNotSaved()
        super.onBackPressed()
    }

    private fun invokeFragmentManagerNoteStateNotSaved() {
        ReflectionUtil.invokeMethod(supportFragmentManager, "noteStateNotSaved", null)
    }
}
