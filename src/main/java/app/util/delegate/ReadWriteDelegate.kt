package app.util.delegate

import kotlin.reflect.KProperty

/**
 * Делегат свойства с чтением и записью.
 *
 * @param T тип владельца свойства
 * @param V тип свойства
 */
interface ReadWriteDelegate<T, V> {

    /**
     * Получить значение свойства с подключённым делегатом.
     *
     * @param thisRef владелец свойства
     * @param property метаданные свойства
     *
     * @return значение типа `V`
     */
    fun getValue(thisRef: T, property: KProperty<*>): V

    /**
     * Задать соответствующее свойству значение.
     *
     * @param thisRef владелец свойства
     * @param property метаданные свойства
     * @param value Новое значение свойства
     */
    fun setValue(thisRef: T, property: KProperty<*>, value: V)
}
