package com.jallania.android.utils

import android.support.v4.app.Fragment
import android.view.View

/**
 * The support Fragment 28 has no requireView(): the fragment's view, or IllegalStateException
 * before onCreateView has returned one or after it is destroyed.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
