/*
 * Yields the caller's CreationExtras when a provider was given, and otherwise the host activity's
 * default extras, looked up only at call time.
 */
package com.veltazo.camera

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasProvider(
	private val extrasProvider: (() -> CreationExtras)?,
	private val fragment: Fragment,
): () -> CreationExtras
{
	override fun invoke() = extrasProvider?.invoke() ?: fragment.requireActivity()
		.defaultViewModelCreationExtras
}
