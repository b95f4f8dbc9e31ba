/*
 * Fragment base joining FloatingViewLayerFragment and RequestCode, adding no members.
 */
package com.rentevio.android.ui.base

abstract class BaseFragment : FloatingViewLayerFragment(), RequestCode {

}
