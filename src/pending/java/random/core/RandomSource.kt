package random.core

import platform.platformImplementations
import java.io.Serializable

public abstract class RandomSource {
	public abstract fun nextBits(): Int

	// The companion is itself a source that delegates to the platform's default one.
	public companion object DefaultSource : RandomSource(), Serializable {
		private val instance = platformImplementations.defaultRandom()

		override fun nextBits(): Int = instance.nextBits()
	}
}
