/*
 * Builds AppendableParams objects, either empty or seeded with a new mutable list made from the
 * given varargs, nulls included.
 */
package sdk.pendo.io.args

/**
 * Creates [AppendableParams] instances.
 */
object ArgsFactory {

    @JvmStatic
    fun empty(): AppendableParams {
        return AppendableParams()
    }

    @JvmStatic
    fun  ofValues(vararg parameters: Any?): AppendableParams {
        return AppendableParams(parameters.toMutableList())
    }
}
