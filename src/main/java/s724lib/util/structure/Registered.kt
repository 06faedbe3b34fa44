package s724lib.util.structure

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * 特定のオブジェクトに ID を割り振り保持するクラス
 * @param T 保持するオブジェクトの型
 * */
class Registered<T>() : Iterable<T> {

    private val objectsCounter = AtomicLong(0)
    private val objects = ConcurrentHashMap<Long, T>(10)
    override fun iterator() = objects.values.iterator()

    fun clear() = objects.clear()
    /**
     * オブジェクトを登録します
     * @param obj 登録するオブジェクト
     * @return オブジェクトに割り当てられたID
     * */
    fun register(obj: T): Long = objectsCounter.getAndIncrement().also {
        objects[it] = obj
    }

    /**
     * IDを指定してオブジェクトを取得します
     * 指定された ID のオブジェクトが存在しない場合nullが返ります
     * @param id 取得の対象となるオブジェクトの ID
     * */
    fun get(id: Long): T? = objects[id]

    /**
     * ID を指定してオブジェクトを削除します
     * 指定された ID のオブジェクトが存在しない場合 null が返ります
     * @param id 削除したいオブジェクトの ID
     * @return 指定された ID のオブジェクト
     * */
    fun unregister(id: Long): T? = objects.remove(id)

    /** Registered が保持している ID とそれに対応したオブジェクトから成る Map を返します */
    fun values(): Map<Long, T> = objects

}
