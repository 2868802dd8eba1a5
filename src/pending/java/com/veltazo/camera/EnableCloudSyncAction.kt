/*
 * Follows the disable action's steps, but with the enable option, its own request code and true.
 */
package com.veltazo.camera

import cloud.CloudSyncOptions

internal class EnableCloudSyncAction(private val fragment: VPSettingsFragment): () -> Unit
{
	override fun invoke()
	{
		val dialog = CloudSyncOptions.getInstance().getEnableOption(fragment.preferences)
		fragment.openCloudProviderSheet(8743, dialog, true)
	}
}
