/*
 * A shared no-op action for callers that require a () -> Unit.
 */
package com.veltazo.camera

internal object EmptyUnitAction: () -> Unit
{
	override fun invoke() {}
}
