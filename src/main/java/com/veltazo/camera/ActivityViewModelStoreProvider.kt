/*
 * Returns the host activity's ViewModelStore at call time; requireActivity throws while the
 * fragment is detached.
 */
package com.veltazo.camera

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(private val fragment: Fragment): () -> ViewModelStore
{
	override fun invoke() = fragment.requireActivity().viewModelStore
}
