/*
 * Empty marker type that every presenter view type must extend.
 */
package com.rentevio.android.ui.base.mvp

interface IView
