package app.export

import com.veltazo.model.Photo

/**
 * Источник списка фотографий, который можно задать извне.
 */
interface PhotoListSource {

    /**
     * Can be replaced from outside at any time.
     */
    var photos: List<Photo>
}
