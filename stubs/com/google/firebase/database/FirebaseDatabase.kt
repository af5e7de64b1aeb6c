/*
 * Stand-in for the Firebase Realtime Database, server and client, which no registry here serves:
 * a small working database held in memory. It has paths, child, setValue, updateChildren (a
 * merge), removeValue, single-value reads, orderByChild(..).equalTo(..), and snapshots with
 * value, children and getValue(Class) by field name. Writes apply at once; read callbacks and
 * Task results come later on the main looper, in the order asked, as the real one's do. It starts
 * from firebase-database.json beside it, which holds the Pricing node the app reads.
 */
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.lang.reflect.Modifier
import java.util.TreeMap

/** The node under [node] at [path]. */
internal fun at(node: Any?, path: List<String>): Any? = path.fold(node) { parent, key -> (parent as? Map<*, *>)?.get(key) }

internal fun segments(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

class FirebaseDatabase private constructor() {
    // The tree: a node is a sorted map of its children, a leaf a String, Long, Double or Boolean.
    // Writes replace the maps along their path, so a snapshot keeps the tree as it was read.
    private var root: Any? = null

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    /** The database in memory is always online. */
    fun goOnline() {}

    internal fun read(path: List<String>): Any? = at(root, path)

    internal fun write(path: List<String>, value: Any?) {
        root = put(root, path, toData(value))
    }

    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val map = TreeMap<String, Any?>()
        (node as? Map<*, *>)?.forEach { (k, v) -> map[k.toString()] = v }
        val child = put(map[path[0]], path.drop(1), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return map.ifEmpty { null }
    }

    private fun toData(value: Any?): Any? = when (value) {
        null, is String, is Boolean -> value
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Number -> value.toDouble()
        is Map<*, *> -> TreeMap<String, Any?>().apply {
            value.forEach { (k, v) -> toData(v)?.let { put(k.toString(), it) } }
        }.ifEmpty { null }
        is JSONObject -> toData(value.keys().asSequence().associateWith { value.get(it) })
        else -> toData(value.javaClass.declaredFields
            .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
            .associate { it.isAccessible = true; it.name to it.get(value) })
    }

    internal fun later(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    internal fun done(): Task<Void> = Tasks.forResult(null)

    companion object {
        private val instance = FirebaseDatabase().apply {
            val json = FirebaseDatabase::class.java.getResourceAsStream("/firebase-database.json")!!
                .bufferedReader().use { it.readText() }
            root = toData(JSONObject(json))
        }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

open class Query internal constructor(
    internal val database: FirebaseDatabase,
    internal val path: List<String>,
    private val orderBy: String? = null,
    private val equal: Any? = null
) {
    fun orderByChild(path: String): Query = Query(database, this.path, path)

    fun equalTo(value: String?): Query = Query(database, path, orderBy, value)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        database.later {
            val node = database.read(path)
            val value = if (orderBy == null) node
            else (node as? Map<*, *>)?.filterValues { (it as? Map<*, *>)?.get(orderBy) == equal }?.ifEmpty { null }
            listener.onDataChange(DataSnapshot(value))
        }
    }
}

class DatabaseReference internal constructor(database: FirebaseDatabase, path: List<String>) :
    Query(database, path) {

    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + segments(pathString))

    /**
     * The returned task is already complete, while Firebase completes it only once the server
     * accepts the write.
     */
    fun setValue(value: Any?): Task<Void> {
        database.write(path, value)
        return database.done()
    }

    /** Merges: each key of [update] is written, the node's other children stay. */
    fun updateChildren(update: Map<String, Any>): Task<Void> {
        update.forEach { (key, value) -> child(key).setValue(value) }
        return database.done()
    }

    fun removeValue(): Task<Void> = setValue(null)
}

class DataSnapshot internal constructor(val value: Any?) {
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.values?.map { DataSnapshot(it) } ?: emptyList()

    fun child(path: String): DataSnapshot = DataSnapshot(at(value, segments(path)))

    fun exists(): Boolean = value != null

    /** Fills a new [valueType] through its no-argument constructor, field by field name. */
    fun <T> getValue(valueType: Class<T>): T? {
        if (value !is Map<*, *>) return valueType.cast(value)
        val result = valueType.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        for (field in valueType.declaredFields) {
            if (Modifier.isStatic(field.modifiers) || !value.containsKey(field.name)) continue
            field.isAccessible = true
            // Values go in as stored with no conversion, so a Long into an Int field throws here,
            // while Firebase converts it.
            field.set(result, value[field.name])
        }
        return result
    }
}

/** The database in memory never fails a read, so it makes none of these. */
class DatabaseError internal constructor()

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
