package photos

import com.veltazo.db.HelperFactory
import com.veltazo.model.Photo
import com.veltazo.util.BearingFormatter

object PhotoListUtils {

    /**
     * The selected photos as the database holds them now, in the given order. A photo that is no
     * longer stored is left out. Each gets its compass label ("N", "NE" ...) in bearingDirection,
     * which is neither stored nor parcelled.
     */
    fun preparePhotos(photos: List<Photo>): List<Photo> {
        val photoDao = HelperFactory.getHelper().photoDao
        return photos
            .mapNotNull { photoDao.queryForId(it.id) }
            .onEach { it.bearingDirection = BearingFormatter.format(it.bearing) }
    }
}
