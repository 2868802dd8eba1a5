/*
 * A shared no-op exception handler that silently drops whatever exception it receives.
 */
package com.veltazo.camera

internal object EmptyErrorHandler: (Exception) -> Unit
{
	override fun invoke(e: Exception) {}
}
