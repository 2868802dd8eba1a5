/*
 * Builds the cloud-sync disable option from the fragment's preferences and opens the provider
 * sheet with it, a fixed request code and false.
 */
package com.veltazo.camera

import cloud.CloudSyncOptions

internal class DisableCloudSyncAction(private val fragment: VPSettingsFragment): () -> Unit
{
	override fun invoke()
	{
		val dialog = CloudSyncOptions.getInstance().getDisableOption(fragment.preferences)
		fragment.openCloudProviderSheet(8744, dialog, false)
	}
}
