package ly.img.android.pesdk.backend.model.state.manager

import android.content.Context

/**
 * Holds the editor's state models, one of each class, made when first asked for.
 */
class StateHandler(val context: Context) {
    private val models = HashMap<Class<*>, Any>()

    @Synchronized
    fun <T : Any> getStateModel(type: Class<T>): T = type.cast(models.getOrPut(type) { type.getDeclaredConstructor().newInstance() })
}
